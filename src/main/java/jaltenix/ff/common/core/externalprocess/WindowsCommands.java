/*
 * Checks for a running process on Windows by listing every process command line with wmic and
 * filtering the listing by each match string in turn.
 */
package jaltenix.ff.common.core.externalprocess;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;

public class WindowsCommands extends OSCommands {
    @Override
    public boolean isProcessRunning(String... matchStrings) {
        ExternalProcess p = new ExternalProcess();
        ArrayList<String> command = new ArrayList<String>();
        command.add("wmic.exe process get commandline");
        p.setCommands(command);
        p.execute();

        List<String> output = p.getProcessOutput();

        // An empty listing is treated as a failed wmic call rather than as no match.
        if ((output != null) && output.isEmpty()) {
            throw new FlexRuntimeException("Unknown response from wmic command. " + output);
        }

        for (String matchString : matchStrings) {
            // Each pass runs FlexCommonUtils.grep on the previous pass's result, so the strings
            // are applied one after another; the method returns true when lines remain.
            output = FlexCommonUtils.grep(output, matchString, true);
        }

        return !output.isEmpty();
    }
}
