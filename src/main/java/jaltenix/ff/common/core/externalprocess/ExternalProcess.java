/*
 * Runs an operating-system process from a list of command words, with an optional environment and
 * working directory, and reports its exit code and output. A caller sets an instance up through
 * the setters and then calls execute. execute launches the process with Runtime.exec and starts
 * two ProcessStreamGobbler threads that copy stdout and stderr to the console, to in-memory
 * buffers or to both. It then waits for the process, polls it under a timeout through
 * ProcessExecuteThread, or returns at once. After a wait, the buffers are split into lines for
 * getProcessOutput and getProcessError, and a nonzero exit code raises
 * FlexExternalProcessFailedException unless that has been switched off.
 */
package jaltenix.ff.common.core.externalprocess;

import jaltenix.ff.common.core.exceptions.FlexExternalProcessFailedException;
import jaltenix.ff.common.core.exceptions.FlexExternalProcessTimedoutException;
import jaltenix.ff.common.core.exceptions.FlexInternalException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.output.TeeOutputStream;

/**
 * This class is used for executing external processes i.e. operating system processes.
 * @see EnvironmentKeyValue
 */
public class ExternalProcess {
    private static final String CLZ_NAM = ExternalProcess.class.getName();

    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Matters only when logs are captured: then output is also teed to System.out and System.err.
     * Without capture, output goes straight to the console whatever this flag says.
     */
    private boolean mPrintOutput = true;

    /**
     * Replaces secure environment values wherever they appear inside printed command words.
     */
    private static final CharSequence MASK = "*****";

    /**
     * Evaluated once, when the class loads; when true, the 100 ms pause after a finished wait is
     * skipped.
     */
    private static final Boolean RUNNING_ON_SERVER =
                                    FlexCommonUtils.isWebLogic() ||
                                    FlexCommonUtils.isGlassfish() ||
                                    FlexCommonUtils.isTomcat();

    /**
     * The first entry is the program and the rest are its arguments; they reach Runtime.exec as
     * separate words, so no shell splits or expands them.
     */
    List<String> mCommands = new ArrayList<String>();
    /**
     * When non-empty, this becomes the child's whole environment as KEY=value strings; when empty,
     * the child inherits this JVM's environment.
     */
    List<EnvironmentKeyValue> mEnvironment = new ArrayList<EnvironmentKeyValue>();
    /**
     * A null value is replaced by the user.dir directory when execute runs, and that directory is
     * kept here afterwards.
     */
    File mWorkDir = null;
    private boolean mCaptureLogs = true;
    private boolean mWaitForProcess = true;
    private boolean mPrintCommand = true;
    private boolean mPrintEnvVariables = true;
    /**
     * Keys listed here are left out of the environment log only; the variables are still passed to
     * the process.
     */
    private List<String> mDoNotPrintKeys = new ArrayList<String>();
    private boolean mThrowExceptionOnProcessFailure = true;
    private boolean mSilentMode = false;
    /**
     * In milliseconds; null means an unlimited wait. It is read only when mWaitForProcess is true.
     */
    private Long mTimeout;
    /**
     * Set by execute; while it is non-null, a second execute throws. destroyProcess clears it.
     */
    Process mProcess = null;
    /**
     * Stays -1 until a wait completes, so it is still -1 after a launch without waiting.
     */
    int mReturnCode = -1;
    /**
     * Null until an execute that waits with capture on parses the buffers.
     */
    List<String> mProcessOutput = null;
    List<String> mProcessError = null;

    public ExternalProcess() {
        this(null);
    }

    public ExternalProcess(File workdir) {
        mWorkDir = workdir;
    }

    public ExternalProcess(File workdir, String command) {
        mWorkDir = workdir;
        mCommands.add(command);
    }

    public void setThrowExceptionOnProcessFailure(boolean pThrowExceptionOnProcessFailure) {
        mThrowExceptionOnProcessFailure = pThrowExceptionOnProcessFailure;
    }

    public void setTimeout(Long pTimeout) {
        mTimeout = pTimeout;
    }

    public Long getTimeout() {
        return mTimeout;
    }

    public File getWorkDir() {
        return mWorkDir;
    }

    public void setWorkDir(File workDir) {
        mWorkDir = workDir;
    }

    public List<String> getCommands() {
        return mCommands;
    }

    public void setCommands(List<String> commands) {
        // Copies the given list, so later changes to the caller's list do not reach this instance.
        mCommands = new ArrayList<String>();
        mCommands.addAll(commands);
    }

    public void setWaitForProcess(boolean pWaitForProcess) {
        mWaitForProcess = pWaitForProcess;
    }

    public void setCaptureLogs(boolean pCaptureLogs) {
        mCaptureLogs = pCaptureLogs;
    }

    public Process getProcess() {
        return mProcess;
    }

    public int getReturnCode() {
        return mReturnCode;
    }

    /**
     * Returns null before execute has run or when execute did not wait; it throws only when
     * capture is off.
     */
    public List<String> getProcessOutput() {
        if(mCaptureLogs) {
            return mProcessOutput;
        }

        throw new RuntimeException("Not setup to capture logs.");
    }

    public List<String> getProcessError() {
        if(mCaptureLogs) {
            return mProcessError;
        }

        throw new RuntimeException("Not setup to capture logs.");
    }

    /**
     * Joins the captured stderr lines, each followed by a newline, for the failure exception; the
     * lines a and b give "a\nb\n". When nothing was captured the result is an empty string.
     */
    private String getProcessErrorString() {
        StringBuilder sb = new StringBuilder("");

        if(null != mProcessError) {
            for(String e : mProcessError) {
                sb.append(e);
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    public void addEnvironment(List<EnvironmentKeyValue> environmentList) {
        mEnvironment.addAll(environmentList);
    }

    public void addEnvironment(String key, String value, boolean secure) {
        mEnvironment.add(new EnvironmentKeyValue(key, value, secure));
    }

    /**
     * Copies each command word with every non-empty secure environment value replaced by MASK;
     * with secure value abc, the word --pass=abc becomes --pass=*****. A word whose masking throws
     * is shown as ???? so that the rest of the list still prints.
     */
    public List<String> getPrintableCommands() {
        List<String> printableCommands = new ArrayList<String>();

        for(String cmd : mCommands) {
            try {
                if(mEnvironment.size() > 0) {
                    Iterator<EnvironmentKeyValue> envKeyValues = mEnvironment.iterator();

                    while (envKeyValues.hasNext()) {
                        EnvironmentKeyValue envKeyValue = envKeyValues.next();

                        if (envKeyValue.isSecure() && FlexCommonUtils.isNotEmpty(envKeyValue.getValue())) {
                            cmd = cmd.replace(envKeyValue.getValue(), MASK);
                        }
                    }
                }

                printableCommands.add(cmd);
            }
            catch(Exception e) {
                printableCommands.add("????");
            }
        }

        return printableCommands;
    }

    public void execute() {
        if (mProcess != null) {
            throw new FlexInternalException("Invalid operation - Cannot reuse ExternalProcess instance.");
        }

        ProcessStreamGobbler outStreamGobbler = null;
        ProcessStreamGobbler errStreamGobbler = null;
        OutputStream out = System.out;
        OutputStream err = System.err;
        ByteArrayOutputStream boutStream = null;
        ByteArrayOutputStream berrStream = null;

        // With capture on, each stream gets its own byte buffer, teed to the console when
        // mPrintOutput is set. With capture off, out and err stay System.out and System.err.
        if (mCaptureLogs) {
            boutStream = new ByteArrayOutputStream();
            berrStream = new ByteArrayOutputStream();

            if(mPrintOutput) {
                out = new TeeOutputStream(out, boutStream);
                err = new TeeOutputStream(err, berrStream);
            }else{
                out = boutStream;
                err = berrStream;
            }
        }

        try {
            if (mWorkDir == null) {
                mWorkDir = new File(System.getProperty("user.dir"));
            }

            if(!mSilentMode) LOG.logFine("execute", "Using Working Directory - " + mWorkDir);
            FlexFileUtils.ensureDirectory(mWorkDir);

            try {
                // On non-Windows systems, a lone command ending in .sh whose file name starts with
                // fdgit is handed to bash, so the script runs without needing its own execute bit;
                // ["/tmp/fdgitx.sh"] becomes ["bash", "/tmp/fdgitx.sh"]. Any error in this check
                // leaves the command unchanged.
                if(!FlexCommonUtils.isWindows() && mCommands.size() == 1 && mCommands.get(0).endsWith(".sh") && new File(mCommands.get(0)).getName().startsWith("fdgit")) {
                    List<String> modifiedCommands = new ArrayList<String>();

                    modifiedCommands.add("bash");
                    modifiedCommands.addAll(mCommands);
                    mCommands = modifiedCommands;
                }
            }
            catch(Exception e) {
                // Ignore
            }

            // Taken after the possible bash rewrite, so the launch and the log both see the final
            // words.
            String command[] = mCommands.toArray(new String[]{ });

            if (mPrintCommand && !mSilentMode) {
                LOG.logInfo("execute",  "Launching process using commands - \n    " + FlexCommonUtils.toString(getPrintableCommands(), " "));
            }

            if (mPrintEnvVariables && !mSilentMode) {
                if (mEnvironment == null || mEnvironment.isEmpty()) {
                    LOG.logFine("execute",  "Environment variables not specified.");
                }
                else {
                    StringBuilder sb = new StringBuilder("\n");

                    // Each pair is printed in EnvironmentKeyValue's own string form; keys listed
                    // in mDoNotPrintKeys are skipped.
                    for (EnvironmentKeyValue kv : mEnvironment) {
                        if (!mDoNotPrintKeys.contains(kv.getKey())) {
                            sb.append(kv);
                            sb.append("\n");
                        }
                    }

                    LOG.logInfo("execute",  "Printing environment variables {0}", sb.toString());
                }
            }

            String env[] = null;

            if(mEnvironment.size() > 0) {
                env = new String[ mEnvironment.size() ];
                int envCounter = 0;
                Iterator<EnvironmentKeyValue> envKeyValues = mEnvironment.iterator();

                while (envKeyValues.hasNext()) {
                    EnvironmentKeyValue envKeyValue = envKeyValues.next();
                    // A key A with value 1 gives the entry A=1.
                    env[envCounter++] = envKeyValue.getKey() + "=" + envKeyValue.getValue();
                }
            }

            mProcess = Runtime.getRuntime().exec(command, env, mWorkDir);

            // The gobblers start themselves as daemon threads when they are built, so both pipes
            // are drained while the process runs and it cannot stall on a full pipe.
            outStreamGobbler = new ProcessStreamGobbler(mProcess.getInputStream(), out);
            errStreamGobbler = new ProcessStreamGobbler(mProcess.getErrorStream(), err);

            if(mWaitForProcess) {
                if(null != mTimeout) {
                    if(!mSilentMode) LOG.logFine("execute", "Waiting for process with timeout {0}\n", mTimeout);
                    waitForProcessWithTimeout(outStreamGobbler, errStreamGobbler);
                } else {
                    if(!mSilentMode) LOG.logFine("execute", "Waiting for process.\n");
                    mReturnCode = mProcess.waitFor();

                    // With capture on, the gobblers copy their streams to the end before the
                    // buffers are read.
                    if (mCaptureLogs) {
                        outStreamGobbler.join();
                        errStreamGobbler.join();
                    }

                    // The 100 ms pause and the blank line below match the completion path of
                    // waitForProcessWithTimeout.
                    if(!RUNNING_ON_SERVER) FlexCommonUtils.sleep(100);

                    if(!mCaptureLogs || mPrintOutput) {
                        System.out.println("");
                    }
                }
            } else {
                if(!mSilentMode) LOG.logInfo("execute",  "Not waiting for launched process to complete.");
            }
        } catch (FlexExternalProcessTimedoutException te) {
            throw te;
        } catch (Exception ie) {
            throw new FlexRuntimeException("Exception while process launch", ie);
        } finally {
            // A completed wait has joined the gobblers, so the buffers hold all the output; after a
            // timeout the pause gives them time to flush the tail. Without a wait there is nothing
            // complete to read.
            if (mWaitForProcess && mCaptureLogs) {
                FlexCommonUtils.sleep(100);

                // Also reached while a timeout exception is propagating, so a caller can still
                // read the captured output after catching it.
                String outData = boutStream.toString();

                if (outData != null) {
                    mProcessOutput = parseStreamData(outData);
                }

                String errData = berrStream.toString();

                if (errData != null) {
                    mProcessError = parseStreamData(errData);
                }
            }
        }

        if(mWaitForProcess && !mSilentMode) LOG.logInfo("execute",  "Process Return Code - {0}", mReturnCode);

        // The exit code is checked only after a wait. With capture on, the stderr text is attached
        // to the exception.
        if(mWaitForProcess && (mReturnCode != 0) && mThrowExceptionOnProcessFailure) {
            if(mCaptureLogs) {
                throw new FlexExternalProcessFailedException(mReturnCode, getPrintableCommands(), getProcessErrorString());
            } else {
                throw new FlexExternalProcessFailedException(mReturnCode, getPrintableCommands());
            }
        }
    }

    /**
     * Waits for the process on a ProcessExecuteThread while this thread polls in slices of at most
     * one second, so an exit is noticed only at the end of a slice. With mTimeout 2500 it sleeps
     * 1000, 1000 and then 500 ms, and a process that ends at 300 ms is seen after the first slice.
     * A timeout of zero or less skips the loop and times out at once.
     */
    private void waitForProcessWithTimeout(ProcessStreamGobbler pOutGobbler, ProcessStreamGobbler pErrGobbler) throws InterruptedException {
        final String methodName = "waitForProcessWithTimeout";

        long waitTime = mTimeout.longValue();

        final ProcessExecuteThread execThread = new ProcessExecuteThread(mProcess);

        execThread.start();

        while(waitTime > 0) {
            long sleepTime = 1000;

            if(sleepTime > waitTime) {
                sleepTime = waitTime;
            }

            sleep(sleepTime);

            waitTime -= sleepTime;

            if(execThread.getProcessCompleted()) {
                // waitFor itself failed on the wait thread; execute wraps this exception again.
                if(null != execThread.getProcessFailureReason()) {
                    throw new FlexRuntimeException("\n\nProcess execution failed.", execThread.getProcessFailureReason());
                }

                mReturnCode = execThread.getReturnCode();

                // As on the untimed path, the joins make the buffers complete before they are
                // parsed.
                if (mCaptureLogs) {
                    pOutGobbler.join();
                    pErrGobbler.join();
                }

                if(!RUNNING_ON_SERVER) FlexCommonUtils.sleep(100);

                if(!mCaptureLogs || mPrintOutput) {
                    System.out.println("\n");
                }

                if(!mSilentMode) LOG.logInfo(methodName, "Returning from wait.");
                return;
            }
        }

        if(!RUNNING_ON_SERVER) FlexCommonUtils.sleep(100);

        if(!mCaptureLogs || mPrintOutput) {
            System.out.println("\n");
        }

        // Stops the gobblers from logging the read errors that can follow once the process below
        // is destroyed and its pipes close.
        if(null != pOutGobbler) pOutGobbler.mPrintException = false;
        if(null != pErrGobbler) pErrGobbler.mPrintException = false;

        if(!mSilentMode) LOG.logWarning(methodName, "Process timed out, so destroying process");
        // Also clears mProcess. The exception that follows carries the masked command words.
        destroyProcess();
        if(!mSilentMode) LOG.logWarning(methodName, "Process timed out, so throwing exception");
        throw new FlexExternalProcessTimedoutException(getPrintableCommands());
    }

    /**
     * Swallows interruption, so a timed wait keeps polling until it completes or times out.
     */
    private void sleep(long millis) {
        final String methodName = "sleep";

        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Ignore
            LOG.logFine(methodName, "Ignoring interrupted exception in sleep");
        }
    }

    /**
     * Splits captured text into lines with BufferedReader.readLine, which accepts \n, \r\n and \r
     * endings and drops them. "a\r\nb\n" gives [a, b]: a trailing newline adds no empty line, and
     * empty text gives an empty list.
     */
    private List<String> parseStreamData(String data) {
        List<String> streamData = new ArrayList<String>();

        byte b[] = data.getBytes();
        if (b != null && b.length > 0) {
            BufferedReader br = null;

            try {
                br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(b)));
                String line = br.readLine();

                while (line != null) {
                    streamData.add(line);
                    line = br.readLine();
                }
            } catch (IOException ie) {
                throw new FlexRuntimeException("Exception reading process stream", ie);
            } finally {
                FlexCommonUtils.close(br);
            }
        }

        return streamData;
    }

    /**
     * Does nothing when no process is recorded.
     */
    public void destroyProcess() {
        if(null != mProcess) {
            mProcess.destroy();
            mProcess = null;
        }
    }

    public void setPrintEnvVariables(boolean pPrintEnvVariables) {
        mPrintEnvVariables = pPrintEnvVariables;
    }

    public boolean isPrintEnvVariables() {
        return mPrintEnvVariables;
    }

    public void setPrintCommand(boolean pPrintCommand) {
        mPrintCommand = pPrintCommand;
    }

    public boolean isPrintCommand() {
        return mPrintCommand;
    }

    /**
     * Runs the program arguments as one command and prints any failure instead of letting it
     * escape.
     */
    public static void main(String args[]) throws Exception {
        ExternalProcess p = new ExternalProcess();

        if(null != args && args.length > 0) {
            try {
                List<String> commands = new ArrayList<String>();

                for(String arg : args) {
                    commands.add(arg);
                }

                p.setCommands(commands);
                p.execute();
            }
            catch(Exception e) {
                System.out.println("ERROR : Process execution failed...");
                e.printStackTrace();
            }
        }
        else {
            System.out.println("Provide commands to run...");
        }

        Thread.sleep(2000);
    }

    /**
     * Hides a key from the environment log only; its value is not masked in the printed commands.
     */
    public void addToDoNotPrintKeys(String pKey) {
        mDoNotPrintKeys.add(pKey);
    }

    public void setPrintOutput(boolean pPrintOutput) {
        mPrintOutput = pPrintOutput;
    }

    public boolean isPrintOutput() {
        return mPrintOutput;
    }

    public void setSilentMode(boolean pSilentMode) {
        mSilentMode = pSilentMode;
    }
}
