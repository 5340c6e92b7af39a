/*
 * Waits for a process on its own thread and records the outcome for another thread to poll: the
 * return code, or the Throwable if waitFor failed, plus a completed flag. Every accessor is
 * synchronized, so values written here are visible to the polling thread.
 */
package jaltenix.ff.common.core.externalprocess;

class ProcessExecuteThread extends Thread {
    private Process mProcess;

    private Throwable mProcessFailureReason;
    private Integer mReturnCode;
    private Boolean mProcessCompleted = Boolean.FALSE;

    ProcessExecuteThread(Process pProc) {
        mProcess = pProc;
    }

    public void run() {
        try {
            setReturnCode(mProcess.waitFor());
        }
        catch(Throwable t) {
            setProcessFailureReason(t);
        }
        finally {
            // Set in finally, so the poller sees completion after a failure too. It is set only
            // after the code or failure has been stored, so a poller that sees true can read
            // either one.
            setProcessCompleted(Boolean.TRUE);
        }
    }

    synchronized void setProcessCompleted(Boolean pProcessCompleted) {
        this.mProcessCompleted = pProcessCompleted;
    }

    synchronized Boolean getProcessCompleted() {
        return mProcessCompleted;
    }

    synchronized void setReturnCode(Integer pReturnCode) {
        this.mReturnCode = pReturnCode;
    }

    synchronized Integer getReturnCode() {
        return mReturnCode;
    }

    synchronized void setProcessFailureReason(Throwable pProcessFailureReason) {
        this.mProcessFailureReason = pProcessFailureReason;
    }

    synchronized Throwable getProcessFailureReason() {
        return mProcessFailureReason;
    }
}
