package jaltenix.ff.common.core.utils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts names ending with the extension, which may be given with or without its dot ("txt" or
 * ".txt").
 */
public class ExtensionFileFilter implements FilenameFilter {

    private String mExtension;

    public ExtensionFileFilter(String pExtension) {
        // The dot is prepended so "txt" rejects "atxt". A null extension throws
        // NullPointerException.
        mExtension = pExtension.startsWith(".") ? pExtension : "." + pExtension;
    }

    @Override public boolean accept(File pDir, String pName) {
        // Case-sensitive: "txt" does not accept "a.TXT".
        return pName.endsWith(mExtension);
    }
}
