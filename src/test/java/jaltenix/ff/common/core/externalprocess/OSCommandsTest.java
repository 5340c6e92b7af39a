/*
 * Tests the Unix OSCommands: finding a process by command and arguments, and recursive chmod,
 * chown and dos2unix over a folder with a nested file. The tests assume a Unix host, because
 * getInstance must return UnixCommands.
 */
package jaltenix.ff.common.core.externalprocess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OSCommandsTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void isProcessRunning() throws Exception {
        OSCommands commands = OSCommands.getInstance();
        assertTrue(commands instanceof UnixCommands);

        // The unusual sleep argument makes the started process easy to match. isProcessRunning
        // accepts the command and its arguments either as separate strings or as one.
        Process sleep = new ProcessBuilder("sleep", "271828.1828").start();
        try {
            assertTrue(commands.isProcessRunning("sleep", "271828.1828"));
            assertTrue(commands.isProcessRunning("sleep 271828.1828"));
            // A name that matches no running process gives false.
            assertFalse(commands.isProcessRunning("no-process-has-this-3141592"));
        } finally {
            sleep.destroy();
        }
    }

    @Test
    public void chmodChownAndDos2unix() throws Exception {
        UnixCommands commands = new UnixCommands();
        File dir = mFolder.newFolder("files");
        File txt = new File(dir, "a.txt");
        File props = new File(dir, "sub/b.properties");
        props.getParentFile().mkdirs();
        FlexFileUtils.writeBytesToFile(txt, "a\r\nb\r\n".getBytes());
        FlexFileUtils.writeBytesToFile(props, "k=v\r\n".getBytes());

        // Each command is given the directory and must reach the files inside it, including the
        // one in sub.
        commands.chmod(dir, "700");
        assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(txt.toPath())));

        commands.chown(dir, System.getProperty("user.name"));
        assertEquals(System.getProperty("user.name"), Files.getOwner(props.toPath()).getName());

        // CRLF line ends become LF in both the .txt and the .properties file.
        commands.dos2unix(dir);
        assertArrayEquals("a\nb\n".getBytes(), FlexFileUtils.readBytesFromFile(txt));
        assertArrayEquals("k=v\n".getBytes(), FlexFileUtils.readBytesFromFile(props));
    }
}
