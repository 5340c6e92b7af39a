/*
 * Packs a directory into a jar file, or unpacks a jar file into a directory, by running the JDK's
 * jar program through ExternalProcess. ExternalProcess throws when jar exits with a nonzero code.
 */
package jaltenix.ff.common.core.externalprocess;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;
import java.util.ArrayList;

public class JarTool {
    /**
     * Looks for jar under java.home/bin first and then under java.home/../bin, which covers a
     * java.home that points at a JRE nested inside a JDK. It throws when neither path exists.
     */
    private File getJarExecutable() {
        String exeName = "jar";

        if(FlexCommonUtils.isWindows()) {
            exeName = "jar.exe";
        }

        String javaHome = System.getProperty("java.home");
        File jarExecutable = new File(javaHome, "/bin/" + exeName);

        if(!jarExecutable.exists()) {
            jarExecutable = new File(javaHome, "/../bin/" + exeName);
        }

        if(!jarExecutable.exists()) {
            throw new RuntimeException("Jar command not found in " + javaHome + ". You must execute these commands using JDK and not JRE." );
        }

        return jarExecutable;
    }

    public void jar(File jarFile, File directory) {
        ExternalProcess p = new ExternalProcess();
        p.setWorkDir(directory);

        File jarExecutable = getJarExecutable();

        ArrayList<String> jarCommand = new ArrayList<String>();

        jarCommand.add(jarExecutable.getAbsolutePath());
        // Create, verbose, write to the named file, no manifest; the final "." packs the contents
        // of the working directory.
        jarCommand.add("-cvfM");
        jarCommand.add(jarFile.getAbsolutePath());
        jarCommand.add(".");
        p.setCommands(jarCommand);
        p.execute();
    }

    public void unjar(File jarFile, File directory) {
        ExternalProcess p = new ExternalProcess();
        p.setWorkDir(directory);
        File jarExecutable = getJarExecutable();

        ArrayList<String> jarCommand = new ArrayList<String>();

        jarCommand.add(jarExecutable.getAbsolutePath());
        // Extracts verbosely from the named file; the entries land in the working directory set
        // above.
        jarCommand.add("-xvfM");
        jarCommand.add(jarFile.getAbsolutePath());
        p.setCommands(jarCommand);
        p.execute();
    }
}
