/*
 * Picks the process check for the current OS: getInstance returns a new WindowsCommands on Windows
 * and a new UnixCommands elsewhere, on every call.
 */
package jaltenix.ff.common.core.externalprocess;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

public abstract class OSCommands {
    public synchronized static OSCommands getInstance() {
        if(FlexCommonUtils.isWindows()) {
            return new WindowsCommands();
        } else {
            // Every non-Windows system, Mac included, uses UnixCommands
            return new UnixCommands();
        }
    }

    public abstract boolean isProcessRunning(String... matchStrings);
}
