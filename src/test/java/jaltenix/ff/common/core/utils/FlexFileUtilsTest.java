/*
 * Tests FlexFileUtils on files inside a per-test TemporaryFolder. It covers line, map and byte
 * I/O, copying, and listing by extension, suffix, regex, wildcard and age. It also covers
 * deletion, zipping and unzipping, glob conversion and content types. Directory hashes compare
 * whole trees, so equal hashes after a copy or unzip show that the content came through intact.
 * The tree helper builds the same two-level set of four files for each test that calls it.
 */
package jaltenix.ff.common.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FlexFileUtilsTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * The tree holds a.txt, b.TXT with an upper-case extension, sub/c.txt with two lines, and
     * sub/d.bin with non-text bytes.
     */
    private File tree() throws Exception {
        File dir = mFolder.newFolder("tree");
        new File(dir, "sub").mkdirs();
        FlexFileUtils.write(new File(dir, "a.txt"), Arrays.asList("alpha"));
        FlexFileUtils.write(new File(dir, "b.TXT"), Arrays.asList("beta"));
        FlexFileUtils.write(new File(dir, "sub/c.txt"), Arrays.asList("gamma", "delta"));
        FlexFileUtils.writeBytesToFile(new File(dir, "sub/d.bin"), new byte[] {0, 1, 2, (byte) 255});
        return dir;
    }

    /**
     * Sorting the names makes results comparable regardless of listing order; the paths are
     * dropped.
     */
    private static List<String> names(Collection<File> pFiles) {
        TreeSet<String> names = new TreeSet<String>();
        for (File f : pFiles) {
            names.add(f.getName());
        }
        return new ArrayList<String>(names);
    }

    @Test
    public void writeAndReadLinesAndMaps() throws Exception {
        File file = mFolder.newFile("lines.txt");
        FlexFileUtils.write(file, Arrays.asList("one", "tw\u00f6"));
        assertEquals(Arrays.asList("one", "tw\u00f6"), FlexFileUtils.read(file));
        // readFileAsMultiLineString ends every line with "\n", the last one included, while
        // readFileAsString joins the lines with no separator.
        assertEquals("one\ntw\u00f6\n", FlexFileUtils.readFileAsMultiLineString(file));
        assertEquals("onetw\u00f6", FlexFileUtils.readFileAsString(file));

        File bom = mFolder.newFile("bom.txt");
        // The file begins with a byte order mark and ends its first line with CR LF; neither may
        // show up in the lines read back.
        FlexFileUtils.writeBytesToFile(bom, new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'x', '\r', '\n', 'y'});
        assertEquals(Arrays.asList("x", "y"), FlexFileUtils.read(bom));

        Map<String, String> map = new HashMap<String, String>();
        // The value contains "=", so the map format has to split each line only at the first "="
        // for "v=w" to come back whole.
        map.put("k", "v=w");
        map.put("n", "1");
        File mapFile = mFolder.newFile("map.txt");
        FlexFileUtils.writeAsMap(mapFile, map);
        assertEquals(map, FlexFileUtils.readAsMap(mapFile));
    }

    @Test
    public void copyDeleteAndList() throws Exception {
        File dir = tree();
        File copy = new File(mFolder.getRoot(), "copy");
        FlexFileUtils.copyDirectory(dir, copy);
        assertEquals(FlexFileUtils.calculateDirectoryHash(dir), FlexFileUtils.calculateDirectoryHash(copy));
        try {
            // copyDirectory refuses a destination that already has content, with
            // FlexRuntimeException.
            FlexFileUtils.copyDirectory(dir, copy);
            fail("destination not empty");
        } catch (FlexRuntimeException expected) {
        }
        FlexFileUtils.copyFile(new File(dir, "a.txt"), new File(copy, "e.txt"));
        assertEquals("alpha", FlexFileUtils.readFileAsString(new File(copy, "e.txt")));

        // Only the top level is searched and the extension matches case-sensitively, with or
        // without the leading dot, so b.TXT and the files in sub are left out.
        assertEquals(Arrays.asList("a.txt"), Arrays.asList(FlexFileUtils.getListOfFilesMatchingExt(dir.getPath(), "txt")));
        assertEquals(1, FlexFileUtils.getListOfFilesMatchingExt(dir, ".txt").length);
        // A directory that does not exist gives an empty array rather than an error.
        assertEquals(0, FlexFileUtils.getListOfFilesMatchingExt(new File(dir, "none"), "txt").length);
        // Suffix listing descends into sub, so c.txt is found, but it is case-sensitive; the
        // case-insensitive form below adds b.TXT.
        assertEquals(Arrays.asList("a.txt", "c.txt"), names(FlexFileUtils.getListOfFilesMatchingSuffix(dir, ".txt")));
        assertEquals(Arrays.asList("a.txt", "b.TXT", "c.txt"), names(FlexFileUtils.getListOfFilesMatchingCaseInsensitiveSuffix(dir, ".txt")));
        // The regex is matched against the file name alone, at any depth.
        assertEquals(Arrays.asList("c.txt", "d.bin"), names(FlexFileUtils.getListOfFilesMatchingRegex(dir, "[cd]\\..*")));
        // "?" stands for exactly one character, so a.txt and c.txt match, while b.TXT fails
        // because of its case.
        assertEquals(Arrays.asList("a.txt", "c.txt"), names(FlexFileUtils.getListOfFilesMatchingWildcard(dir, "?.t?t")));

        File old = new File(dir, "a.txt");
        // 1000000 ms after the epoch is far older than the other entries, which were just created.
        old.setLastModified(1000000L);
        assertEquals(Arrays.asList(old), Arrays.asList(FlexFileUtils.listFilesOlderThan(dir, 2000000L)));
        // The age listings cover only the top level and include folders, so the two newer entries
        // are b.TXT and sub.
        assertEquals(2, FlexFileUtils.listFilesNewerThan(dir, 2000000L).length);

        // delete also removes a folder that still has content.
        FlexFileUtils.delete(copy);
        assertFalse(copy.exists());
        try {
            // Listing a folder that no longer exists throws FlexRuntimeException.
            FlexFileUtils.listFiles(copy);
            fail("no such directory");
        } catch (FlexRuntimeException expected) {
        }
    }

    @Test
    public void zipAndUnzipGiveTheSameHash() throws Exception {
        File dir = tree();
        File zip = new File(mFolder.getRoot(), "tree.zip");
        // zip returns the number of files it stored: the four files, with folders not counted.
        assertEquals(4, FlexFileUtils.zip(dir, zip.getPath()));

        File fromFile = new File(mFolder.getRoot(), "fromFile");
        FlexFileUtils.unZip(zip, fromFile);
        File fromStream = new File(mFolder.getRoot(), "fromStream");
        // unZip also reads from a stream, which the caller closes afterwards.
        InputStream in = new FileInputStream(zip);
        FlexFileUtils.unZip(in, fromStream);
        in.close();

        String hash = FlexFileUtils.calculateDirectoryHash(dir);
        assertEquals(hash, FlexFileUtils.calculateDirectoryHash(fromFile));
        assertEquals(hash, FlexFileUtils.calculateDirectoryHash(fromStream));
        assertArrayEquals(new byte[] {0, 1, 2, (byte) 255}, FlexFileUtils.readBytesFromFile(new File(fromStream, "sub/d.bin")));
        assertEquals(FlexFileUtils.calculateFileHash(new File(dir, "a.txt")), FlexFileUtils.calculateFileHash(new File(fromFile, "a.txt")));
    }

    @Test
    public void unzipSkipsEntriesOutsideTheFolder() throws Exception {
        File zip = new File(mFolder.getRoot(), "slip.zip");
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
        // "../x" points above the target, and "../out2x/y" points to a sibling whose name begins
        // with "out", so the containment check must compare whole path segments rather than a
        // string prefix.
        for (String name : new String[] {"../x", "../out2x/y", "ok.txt"}) {
            zos.putNextEntry(new ZipEntry(name));
            zos.write(name.getBytes());
            zos.closeEntry();
        }
        zos.close();

        File out = new File(mFolder.getRoot(), "out");
        // Entries that would land outside the target are skipped without error, and ok.txt is
        // still written.
        FlexFileUtils.unZip(zip, out);
        assertTrue(new File(out, "ok.txt").exists());
        assertFalse(new File(mFolder.getRoot(), "x").exists());
        assertFalse(new File(mFolder.getRoot(), "out2x").exists());

        File out2 = new File(mFolder.getRoot(), "out2");
        InputStream in = new FileInputStream(zip);
        // The stream form applies the same rule.
        FlexFileUtils.unZip(in, out2);
        in.close();
        assertEquals("ok.txt", FlexFileUtils.readFileAsString(new File(out2, "ok.txt")));
        assertFalse(new File(mFolder.getRoot(), "x").exists());
        assertFalse(new File(mFolder.getRoot(), "out2x").exists());
    }

    @Test
    public void globToRegexAndContentType() {
        // Surrounding spaces are trimmed, "*" becomes ".*", "." is escaped, and braces become a
        // group of alternatives.
        assertEquals(".*\\.(java|txt)", FlexFileUtils.convertGlobToRegEx(" *.{java,txt} "));
        // A backslash keeps "*" literal, "?" becomes ".", and a comma outside braces stays a plain
        // comma.
        assertEquals("a\\*b.,c", FlexFileUtils.convertGlobToRegEx("a\\*b?,c"));
        assertTrue("x.txt".matches(FlexFileUtils.convertGlobToRegEx("?.{txt,md}")));
        // The content type is looked up from the name's extension, and an unknown extension gives
        // null.
        assertEquals("text/html", FlexFileUtils.probeContentType("index.html"));
        assertEquals("image/png", FlexFileUtils.probeContentType(new File("a.png")));
        assertNull(FlexFileUtils.probeContentType("a.nosuchext"));
    }
}
