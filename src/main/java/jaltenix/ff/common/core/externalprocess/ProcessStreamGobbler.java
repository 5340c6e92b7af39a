/*
 * Copies one process stream to an output stream on a daemon thread that starts itself in the
 * constructor. It decodes the input as UTF-8 and writes UTF-8, falling back to the platform
 * charset if that encoding is refused.
 */
package jaltenix.ff.common.core.externalprocess;

import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

class ProcessStreamGobbler extends Thread {
    private static final String CLZ_NAM = ProcessStreamGobbler.class.getName();

    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private InputStreamReader mReader;
    private OutputStreamWriter mWriter;
    /**
     * Cleared from another thread when a timed-out process is killed, so the read error that
     * follows is not logged; volatile makes that change visible here.
     */
    volatile boolean mPrintException = true;

    public ProcessStreamGobbler(InputStream processStream, OutputStream writeToStream) {
        try {
            mReader = new InputStreamReader(processStream, "UTF-8");
        } catch(UnsupportedEncodingException ueex){
            mReader = new InputStreamReader(processStream);
        }

        try {
            mWriter = new OutputStreamWriter(writeToStream, "UTF-8");
        } catch(UnsupportedEncodingException ueex){
            mWriter = new OutputStreamWriter(writeToStream);
        }
        
        setDaemon(true);
        start();
    }

    public void run() {
        final String methodName = "run";
        
        try {
            // Copies one char at a time and flushes after each, so output appears as soon as the
            // process writes it. The writer is never closed, which leaves the target stream, such
            // as System.out, open.
            char[] buffer = new char[1];

            int n = mReader.read(buffer);

            while (n != -1) {
                mWriter.write(buffer, 0, n);
                mWriter.flush();
                n = mReader.read(buffer);
            }
            
            mWriter.flush();
        }
        catch (IOException ioe) {
            // A read failure just ends the copy; what was copied before it stays in the target.
            if(mPrintException) LOG.logWarning(methodName, "Unexpected exception", ioe);
        }
    }
}
