/*
 * Unix file and process commands, each run through ExternalProcess with a wait, so a nonzero exit
 * raises an exception. The file commands do nothing when the directory does not exist.
 */
package jaltenix.ff.common.core.externalprocess;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UnixCommands extends OSCommands {
    public void dos2unix(File directory) {
        if (directory.exists()) {
            ExternalProcess p = new ExternalProcess();
            p.setWorkDir(directory);
            ArrayList<String> command = new ArrayList<String>();
            command.add("bash");
            command.add("-c");
            // Runs in the given directory, one find per pattern, converting each matching file in
            // place. The first glob matches three-letter extensions drawn from the bracket sets,
            // such as .xml, .css and .txt, and a comma in a bracket set is itself a member.
            command.add("find . -type f -name \"*.[c,t,x][s,x,m][s,t,l]\" -exec dos2unix {} \\;" + "; find . -type f -name \"*.properties\" -exec dos2unix {} \\;" + "; find . -type f -name \"*.js\" -exec dos2unix {} \\;" + "; find . -type f -name \"*.sh\" -exec dos2unix {} \\;");
            p.setCommands(command);
            p.execute();
        }
    }

    /**
     * Applies the mode recursively to the directory's absolute path, so the result does not depend
     * on the working directory.
     */
    public void chmod(File directory, String octalNumber) {
        if (directory.exists()) {
            ExternalProcess p = new ExternalProcess();
            ArrayList<String> command = new ArrayList<String>();
            // Each argument separately, since the command is run without a shell
            command.add("chmod");
            command.add("-R");
            command.add(octalNumber);
            command.add(directory.getAbsolutePath());
            p.setCommands(command);
            p.execute();
        }
    }

    public void chown(File directory, String owner) {
        if (directory.exists()) {
            ExternalProcess p = new ExternalProcess();
            ArrayList<String> command = new ArrayList<String>();
            // Each argument separately, since the command is run without a shell
            command.add("chown");
            command.add("-R");
            command.add(owner);
            command.add(directory.getAbsolutePath());
            p.setCommands(command);
            p.execute();
        }
    }

    /**
     * Counts the processes in ps -ef whose lines contain every match string, ignoring case, and
     * reports whether any remain.
     */
    @Override
    public boolean isProcessRunning(String... matchStrings) {
        ExternalProcess p = new ExternalProcess();
        ArrayList<String> command = new ArrayList<String>();
        // The pipeline is one string run by bash, so that the shell handles the pipes. The match
        // strings follow it as bash's positional parameters, so each reaches grep as one argument.
        StringBuilder pipeline = new StringBuilder("ps -ef");

        // The strings java and server give: ps -ef | grep -i -- "${1}" | grep -i -- "${2}" | grep
        // -v grep | wc -l. With no strings, every process line except grep lines is counted.
        for (int i = 1; i <= matchStrings.length; i++) {
            pipeline.append(" | grep -i -- \"${" + i + "}\"");
        }

        pipeline.append(" | grep -v grep | wc -l");
        command.add("bash");
        command.add("-c");
        command.add(pipeline.toString());
        // This word becomes $0, so the first match string lands in $1.
        command.add("bash");
        command.addAll(Arrays.asList(matchStrings));
        p.setCommands(command);
        p.execute();

        final int numOfMatchingProcesses;

        List<String> returnData = p.getProcessOutput();

        try {
            // The pipeline's exit code is wc's, so finding no match still succeeds, and the count
            // sits on the first output line.
            numOfMatchingProcesses = Integer.parseInt(returnData.get(0).trim());
            return numOfMatchingProcesses > 0;
        } catch (Exception e) {
            throw new FlexRuntimeException("Unknown response from ps command. " + returnData);
        }
    }
}
