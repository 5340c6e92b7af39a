/*
 * Tests ExternalProcess by running small /bin/sh -c scripts. The tests cover captured stdout and
 * stderr, environment and masking of secure values, failure and timeout exceptions, output printed
 * to a slow console, turning capture off, and main. The shell helper turns console printing off,
 * so only the captured lines are checked.
 */
package jaltenix.ff.common.core.externalprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jaltenix.ff.common.core.exceptions.FlexExternalProcessFailedException;
import jaltenix.ff.common.core.exceptions.FlexExternalProcessTimedoutException;
import jaltenix.ff.common.core.exceptions.FlexInternalException;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class ExternalProcessTest {

    private static ExternalProcess shell(String pScript) {
        ExternalProcess p = new ExternalProcess();
        // Running the script through sh -c lets one string use redirection and ; separators.
        p.setCommands(Arrays.asList("/bin/sh", "-c", pScript));
        p.setPrintOutput(false);
        return p;
    }

    @Test
    public void outputAndErrorCaptured() {
        ExternalProcess p = shell("echo out; echo err 1>&2");
        p.execute();
        assertEquals(0, p.getReturnCode());
        assertEquals(Arrays.asList("out"), p.getProcessOutput());
        assertEquals(Arrays.asList("err"), p.getProcessError());

        // An instance runs only once; a second execute throws FlexInternalException.
        try {
            p.execute();
            fail("an instance runs once");
        } catch (FlexInternalException expected) {
        }
    }

    @Test
    public void environmentListReplacesTheChildsAndSecureValuesAreMasked() {
        // HOME prints as none, which shows that added variables replace the inherited environment
        // instead of extending it.
        ExternalProcess p = shell("echo $FOO; echo ${HOME:-none}");
        p.addEnvironment("FOO", "bar", false);
        p.addEnvironment("PW", "s3cret", true);
        p.execute();
        assertEquals(Arrays.asList("bar", "none"), p.getProcessOutput());

        // A secure value is masked wherever it appears in the printable commands, even inside a
        // larger argument such as user:s3cret.
        p.setCommands(Arrays.asList("login", "user:s3cret", "bar"));
        assertEquals(Arrays.asList("login", "user:*****", "bar"), p.getPrintableCommands());
        assertEquals("PW=*****", new EnvironmentKeyValue("PW", "s3cret", true).toString());
    }

    @Test
    public void failureThrowsUnlessTurnedOff() {
        try {
            // A non-zero exit throws FlexExternalProcessFailedException carrying the exit code and
            // the stderr text with its trailing newline.
            shell("echo boom 1>&2; exit 3").execute();
            fail("exit 3");
        } catch (FlexExternalProcessFailedException expected) {
            assertEquals(3, expected.getReturnCode());
            assertEquals("boom\n", expected.getErrors());
        }

        ExternalProcess p = shell("exit 4");
        p.setThrowExceptionOnProcessFailure(false);
        p.execute();
        assertEquals(4, p.getReturnCode());
    }

    @Test
    public void timeoutDestroysTheProcess() {
        ExternalProcess p = shell("sleep 5");
        // The 300 ms timeout must end the 5 s sleep; the 4 s bound checks that the process was
        // destroyed rather than waited for.
        p.setTimeout(300L);
        long start = System.currentTimeMillis();
        try {
            p.execute();
            fail("timed out");
        } catch (FlexExternalProcessTimedoutException expected) {
            assertTrue(System.currentTimeMillis() - start < 4000);
        }

        // A timeout longer than the run leaves the result and the captured output as usual.
        ExternalProcess quick = shell("echo done");
        quick.setTimeout(3000L);
        quick.execute();
        assertEquals(Arrays.asList("done"), quick.getProcessOutput());
    }

    @Test
    public void outputIsCopiedToItsEndBeforeItIsRead() {
        // A slow console: copying the output outlasts the process.
        PrintStream original = System.out;
        // Each byte written to System.out takes 1 ms, so printing outlasts the process. The full
        // line counts check that execute waits until all output has been copied, both with and
        // without a timeout.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int pByte) {
                FlexCommonUtils.sleep(1);
            }
        }));
        try {
            ExternalProcess p = shell("seq 1 100");
            p.setPrintOutput(true);
            p.execute();
            assertEquals(100, p.getProcessOutput().size());

            ExternalProcess timed = shell("seq 1 400");
            timed.setPrintOutput(true);
            timed.setTimeout(10000L);
            timed.execute();
            assertEquals(400, timed.getProcessOutput().size());
        } finally {
            System.setOut(original);
        }
    }

    @Test
    public void outputNotCaptured() {
        ExternalProcess p = shell("true");
        // With capture off, reading the output throws a RuntimeException with this exact message.
        p.setCaptureLogs(false);
        p.execute();
        try {
            p.getProcessOutput();
            fail("capture is off");
        } catch (RuntimeException expected) {
            assertEquals("Not setup to capture logs.", expected.getMessage());
        }
    }

    @Test
    public void mainRunsItsArgumentsAsOneCommand() throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            // main runs its arguments as one command and the command's output reaches System.out.
            ExternalProcess.main(new String[] {"echo", "hello", "main"});
        } finally {
            System.setOut(original);
        }
        assertTrue(out.toString(), out.toString().contains("hello main"));
    }
}
