/*
 * Static helpers for local file work: creating and deleting directory trees, listing and filtering
 * folders, copying and renaming, reading and writing bytes, lines and key=value maps, zipping and
 * unzipping, turning glob patterns into regular expressions, and hashing a file or a directory
 * tree. Most failures become FlexRuntimeException, while the zip, unzip and hash methods throw the
 * checked FlexCheckedException. The higher-level methods are built on the lower ones: delete
 * dispatches to deleteDirectory, which recurses through listFiles and deleteFile. The readFileAs
 * methods all go through read(InputStream), writeAsMap feeds write, and both hash methods end in
 * hashInputStream and convertByteArrayToHexString. No mutable state is shared; the only fields are
 * the logger and constants set once at class load.
 */
package jaltenix.ff.common.core.utils;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexInvalidArgumentException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.SequenceInputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.file.Paths;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.AgeFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.io.input.BOMInputStream;

public class FlexFileUtils {
    private static final String CLZ_NAM = FlexFileUtils.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * Platform line separator, used only by write between lines; read accepts \n, \r and \r\n
     * alike, so a file written here reads back on any platform.
     */
    private static final String LINE_SEP = System.getProperty("line.separator");

    /**
     * Private so that the class is used only through its static methods.
     */
    private FlexFileUtils() {
    }

    /**
     * Creates the directory and any missing parents, logging at finest level; an existing path is
     * returned from unchanged, even when it is a regular file.
     */
    public static void ensureDirectory(File directory) {
        ensureDirectory(directory, true);
    }

    /**
     * The log flag lets unZip create a directory per entry without a log line each time. A false
     * result from mkdirs for a missing path becomes a RuntimeException, so on a normal return the
     * path exists.
     */
    private static void ensureDirectory(File directory, boolean log) {
        if (!directory.exists()) {
            if (log) {
                LOG.logFinest("ensureDirectory", "Creating " + directory);
            }
            boolean result = directory.mkdirs();
            if (!result) {
                throw new RuntimeException(directory + " does not exist and unable to create.");
            }
        }
    }

    public static void deleteDirectory(File directory) {
        // Checked before anything else, so a link to a directory is neither followed nor removed;
        // on Windows isSymbolicLink always returns false, so this check never stops a delete
        // there.
        if (isSymbolicLink(directory)) {
            LOG.logInfo("deleteDirectory", "Symbolic link found, not deleting " + directory);
            return;
        }
        // A missing directory counts as already deleted: it is logged and the method returns
        // without error.
        if (!directory.exists()) {
            LOG.logFinest("deleteDirectory", "Directory does not exist - " + directory);
            return;
        }
        if (directory.isDirectory()) {
            // Children go first, depth first, because File.delete only removes an empty directory;
            // listFiles throws if the directory cannot be read, which stops before anything in
            // this directory is removed.
            File[] files = listFiles(directory);
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    deleteFile(file);
                }
            }
            // Runs after all children were handled; a false return, for example when an entry is
            // still present, becomes FlexRuntimeException naming this directory.
            if (!directory.delete()) {
                throw new FlexRuntimeException("Unable to delete - " + directory);
            }
        } else {
            // A path that exists but is a plain file is only logged and left in place, not
            // deleted.
            LOG.logInfo("deleteDirectory", directory + "is not directory.");
        }
    }

    /**
     * Same walk as deleteDirectory, but any exception, even one thrown partway through, is logged
     * at finest level and dropped, so part of the tree may still exist when this returns.
     */
    public static void deleteDirectorySafely(File pDirectory) {
        String methodName = "deleteDirectorySafely";
        LOG.logFinestEntering(methodName, pDirectory);
        try {
            deleteDirectory(pDirectory);
        } catch (Exception ex) {
            LOG.logFinest(methodName, "Directory was unable to be deleted. Continuing anyway. " + ex.getMessage());
        }
        LOG.logFinestExiting(methodName);
    }

    /**
     * Directories are rejected up front; for any other path a false result from File.delete, which
     * includes a path that does not exist, is thrown as FlexRuntimeException.
     */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            throw new FlexInvalidArgumentException("file", file);
        }
        if (!file.delete()) {
            throw new FlexRuntimeException("Unable to delete - " + file);
        }
    }
    
    /**
     * Directories are still rejected with an exception. Unlike deleteFile, the boolean from
     * File.delete is not checked, so a file that stays in place gives neither an exception nor a
     * log line; only an exception thrown by delete itself is logged.
     */
    public static void deleteFileSafely(File file) {
        if (file.isDirectory()) {
            throw new FlexInvalidArgumentException("file", file);
        }
        try {
        	file.delete();
        } catch (Exception e) {
        	LOG.logWarning("deleteFileSafely", "Ignoring exception while deleting file {0}. Error - {1}", file.getAbsolutePath(), e.getMessage());
        }
    }

    /**
     * Dispatches on isDirectory; a path that does not exist is not a directory, so it goes to
     * deleteFile and throws.
     */
    public static void delete(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            deleteDirectory(fileOrDirectory);
        } else {
            deleteFile(fileOrDirectory);
        }
    }

    /**
     * Same dispatch as delete, but a missing path reaches deleteFileSafely and returns quietly.
     */
    public static void deleteSafely(File pFileOrDirectory) {
        if (pFileOrDirectory.isDirectory()) {
            deleteDirectorySafely(pFileOrDirectory);
        } else {
            deleteFileSafely(pFileOrDirectory);
        }
    }

    /**
     * This method checks if file passed in is a symbolic link or not
     * @param file
     * @return boolean
     */
    public static boolean isSymbolicLink(File file) {
        // Windows is reported as having no links, so the commons-io check runs only on other
        // platforms.
        if (FlexCommonUtils.isWindows()) {
            return false;
        }

        return FileUtils.isSymlink(file);
    }

    /**
     * Wraps File.listFiles so callers never get null: a null directory or a null listing (not a
     * directory, or an I/O error) becomes FlexRuntimeException, while an empty directory gives an
     * empty array. The result is one level deep and unsorted.
     */
    public static File[] listFiles(File directory) {
        if (directory == null) {
            throw new FlexRuntimeException("listOlderFiles - directory was null. Please set it to a non-null value.");
        }
        File[] files = directory.listFiles();
        if (files == null) {
            throw new FlexRuntimeException("Unable to read directory - " + directory);
        }
        return files;
    }

    /**
     * The timestamp is in milliseconds since the epoch and is compared with each entry's
     * last-modified time.
     */
    public static File[] listFilesOlderThan(File directory, long timestamp) {
        return listOlderOrNewerFiles(directory, timestamp, true);
    }

    public static File[] listFilesNewerThan(File directory, long timestamp) {
        return listOlderOrNewerFiles(directory, timestamp, false);
    }

    /**
     * One level only, and subdirectories are returned too when their own modification time
     * qualifies. With isOlder true, AgeFileFilter accepts entries not newer than the cutoff, so
     * with timestamp 1000 an entry modified at 1000 lands in the older list, and only one at 1001
     * or later in the newer list.
     */
    private static File[] listOlderOrNewerFiles(File directory, long timestamp, boolean isOlder) {
        if (directory == null) {
            throw new FlexRuntimeException("listOlderFiles - directory was null. Please set it to a non-null value.");
        }
        FileFilter ageFilter = new AgeFileFilter(timestamp, isOlder);
        File[] files = directory.listFiles(ageFilter);
        if (files == null) {
            throw new FlexRuntimeException("Unable to read directory - " + directory);
        }
        return files;
    }

    /**
     * Same null handling as listFiles, but returns bare names rather than File objects.
     */
    public static String[] list(File directory) {
        if (directory == null) {
            throw new FlexRuntimeException("listOlderFiles - directory was null. Please set it to a non-null value.");
        }
        String[] files = directory.list();
        if (files == null) {
            throw new FlexRuntimeException("Unable to read directory - " + directory);
        }
        return files;
    }

    /**
     * destFile is the target file itself, not a folder to copy into; an IOException from
     * commons-io is wrapped in FlexRuntimeException naming both paths.
     */
    public static void copyFile(File srcFile, File destFile) {
        try {
            FileUtils.copyFile(srcFile, destFile);
            LOG.logFine("copyFile","Copied File " +  srcFile + " to " + destFile);
        } catch (IOException ioe) {
            throw new FlexRuntimeException("Exception during copy from " + srcFile + " to " + destFile, ioe);
        }
    }

    /**
     * Used by several finally blocks below for readers, writers and zip streams.
     */
    private static void close(Closeable c) {
    	FlexCommonUtils.close(c);
    }

    public static void copyDirectory(File srcDir, File destDir) {
        String method = "copyDirectory";
        LOG.logInfo(method, "Copy contents from " + srcDir + " to " + destDir);
        // Preconditions: the source must be an existing directory, and the destination must be
        // absent or a directory; a destination that is a file is rejected before anything is
        // created.
        if (!srcDir.exists() || !srcDir.isDirectory()) {
            throw new FlexInvalidArgumentException("srcDir", srcDir);
        }
        if (destDir.exists() && !destDir.isDirectory()) {
            throw new FlexInvalidArgumentException("destDir", destDir);
        }
        // The destination is created first so that the emptiness check can list it; a newly
        // created destination is empty and passes, while one holding any entry, even a hidden one,
        // stops the copy before any file is written.
        ensureDirectory(destDir);
        File[] files = listFiles(destDir);
        if (files.length > 0) {
            throw new FlexRuntimeException(destDir + " must be empty for copy.");
        }
        try {
            // commons-io copies the whole tree below srcDir into destDir, and its IOException is
            // wrapped with both paths.
            FileUtils.copyDirectory(srcDir, destDir);
            LOG.logFine(method,"Copied Directory " + srcDir + " to " + destDir);
        } catch (IOException ioe) {
            throw new FlexRuntimeException("Exception during copy from " + srcDir + " to " + destDir, ioe);
        }
    }

    public static void rename(File from, File to) {
        // File.renameTo reports failure only as false, with no reason given, and that false
        // becomes FlexRuntimeException. Whether a move across file systems or onto an existing
        // target succeeds depends on the platform.
        boolean rename = from.renameTo(to);
        if (!rename) {
            throw new FlexRuntimeException("Rename from " + from + " to " + to + " failed.");
        }
    }

    /**
     * Loads the whole file into memory; an empty file gives an empty array. Any exception,
     * including a missing file, is wrapped in FlexRuntimeException.
     */
    public static byte[] readBytesFromFile(File file) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(file);
            IOUtils.copy(fi, output);
        }
        catch (Exception e) {
            throw new FlexRuntimeException("Exception reading file " + file, e);
        }
        finally {
        	FlexCommonUtils.closeInputStream(fi);
        }
        return output.toByteArray();
    }

    /**
     * Copies in 20000-byte chunks until read returns -1, creating or truncating resultsFile. Only
     * the output stream is passed to close; inputStream is not closed here, which
     * unZip(InputStream) relies on to keep reading later entries from the same archive stream.
     */
    public static void writeInputStreamToFile(File resultsFile, InputStream inputStream) {
        OutputStream out = null;
        try {
            byte[] buf = new byte[20000];
            out = new BufferedOutputStream(new FileOutputStream(resultsFile));
            int len;
            while ((len = inputStream.read(buf)) !=(-1)) {
                out.write(buf, 0, len);
            }
            // Flushed inside the try so that a failure writing the last buffered bytes reaches the
            // catch and is wrapped with the file name.
            out.flush();
        }
        catch (IOException e) {
            throw new FlexRuntimeException("Exception writing to file " + resultsFile, e);
        }
        finally {
        	FlexCommonUtils.close(out);
        }
    }

    /**
     * Writes the whole array, replacing any existing content; flushing inside the try makes a
     * failure on the buffered bytes reach the catch.
     */
    public static void writeBytesToFile(File file, byte[] pData) {
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            os.write(pData);
            os.flush();
        } catch (Exception e) {
            throw new FlexRuntimeException("Exception writing to file " + file, e);
        } finally {
        	FlexCommonUtils.closeOutputStream(os);
        }
    }

    /**
     * Read a file, do not preserve line breaks
     *
     * @param file
     * @return - list of lines from the file
     */
    public static List<String> read(File file) {
        List<String> data = new ArrayList<String>();
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(file);
            // Charset detection and line splitting happen in read(InputStream); a
            // FlexRuntimeException from it is wrapped again so that the message names the file,
            // not only the stream.
            data = read(fi);
        }  catch (IOException ioe) {
            throw new FlexRuntimeException("Exception reading file - " + file, ioe);
        } catch (FlexRuntimeException fre) {
            throw new FlexRuntimeException("Exception reading file - " + file, fre);
        } finally {
            close(fi);
        }
        return data;
    }

    public static List<String> read(InputStream is) {
        List<String> data = new ArrayList<String>();
        BufferedReader bfr = null;
        String line;
        try {
        	// BOMInputStream detects and skips a leading UTF-8, UTF-16 or UTF-32 byte order mark,
        	// so the mark never shows up at the start of the first line.
        	BOMInputStream bomis = new BOMInputStream(is,
                    ByteOrderMark.UTF_8,
            	ByteOrderMark.UTF_16BE,
            	ByteOrderMark.UTF_16LE,
            	ByteOrderMark.UTF_32BE,
                ByteOrderMark.UTF_32LE);
            String charsetName = bomis.getBOMCharsetName(); 
    	    // The charset comes from the byte order mark when there is one; without a mark UTF-8
    	    // is assumed, so a file in another encoding and with no mark is still decoded as
    	    // UTF-8.
    	    Charset charset = (charsetName != null)?Charset.forName(bomis.getBOMCharsetName()): Charset.forName("UTF-8");
            bfr = new BufferedReader(new InputStreamReader(bomis, charset));
            // readLine strips \n, \r and \r\n alike, so the lines carry no terminators; an empty
            // stream gives an empty list, and a last line with no terminator is still returned.
            line = bfr.readLine();
            while (line != null) {
                data.add(line);
                line = bfr.readLine();
            }
        } catch (IOException ioe) {
            throw new FlexRuntimeException("Exception reading InputStream - " + is, ioe);
        } finally {
            close(bfr);
        }

        return data;
    }

    /**
     * Remove all platform specific line breaks from the file
     *
     * @param file
     * @return - the file as a string without line breaks
     */
    public static String readFileAsString(File file) {
        // Lines are joined with no separator at all: a file holding a\r\nb becomes ab, so the word
        // at a line end runs into the next line.
        return listStringToString(read(file));
    }

    public static String readFileAsString(InputStream is) {
        return listStringToString(read(is));
    }

    /**
     * Every line gets a trailing "\n", including the last one. A file without a final newline
     * therefore gains one.
     */
    private static String unixMultilineOf(List<String> lines) {
        String newLine = "\n";
        StringBuffer contents = new StringBuffer();
        for (String line : lines) {
            contents.append(line);
            contents.append(newLine);
        }
        return contents.toString();
    }

    /**
     * @param file
     * @return multiline string using \n (regardless of platform specific line breaks)
     */
    public static String readFileAsMultiLineString(File file) {
        // A file holding a\r\nb becomes a\nb\n, with each break normalised to \n.
        return unixMultilineOf(read(file));
    }

    public static String readFileAsMultiLineString(InputStream is) {
        return unixMultilineOf(read(is));
    }

    /**
     * Concatenates without any separator; an empty list gives an empty string.
     */
    public static String listStringToString(List<String> lines) {
        StringBuffer contents = new StringBuffer();
        for (String line : lines) {
            contents.append(line);
        }
        return contents.toString();
    }

    /**
     * Read a file which has key value pairs separated by an equal sign.
     *
     * @param file - The file to load, assumed in the format key=value, one key value pair per line.
     * @return - Map<String, String>
     */
    public static Map<String, String> readAsMap(File file) {
        Map<String, String> m = new HashMap<String, String>();

        List<String> data = read(file);
        for (String s : data) {
            if (FlexCommonUtils.isNotEmpty(s)) {
                // The limit of 2 splits at the first '=' only, so a=b=c gives key a and value b=c.
                // Nothing is trimmed, so key = value gives the key "key " and the value " value",
                // and a repeated key keeps the value from its last line.
                String[] split = s.split("=", 2);
                m.put(split[0], split[1]);
            }
        }
        return m;
    }

    /**
     * UTF-8 with no byte order mark, which read decodes back the same way.
     */
    public static void write(File file, List<String> data) {
    	write(file, data, Charset.forName("UTF-8"));
    }

    /**
     * Lines are separated by LINE_SEP with none after the last, so [a, b] becomes a, separator, b.
     * An empty list leaves a zero-byte file. read returns the same lines if none holds a line
     * break, except that a list of one empty line also writes an empty file, which reads back as
     * no lines.
     */
    public static void write(File file, List<String> data, Charset pCharset) {
        FileOutputStream fo = null;
        OutputStreamWriter osw = null;
        BufferedWriter bfw = null;
        try {
            fo = new FileOutputStream(file);
            osw = new OutputStreamWriter(fo, pCharset);
            bfw = new BufferedWriter(osw);
            boolean firstLine = true;
            for (String line : data) {
                if (!firstLine) {
                	bfw.write(LINE_SEP);
                }
                firstLine = false;
                bfw.write(line);
            }
            // Flushed here, so that a failure to write the buffered text is thrown, not ignored.
            bfw.flush();
        } catch (IOException ioe) {
            throw new FlexRuntimeException("Exception writing file - " + file, ioe);
        } finally {
            // bfw wraps osw, which wraps fo; each is passed to close separately so that a stream
            // opened before a failing constructor is still handled.
            flushAndClose(bfw);
            close(osw);
            close(fo);
        }
    }

    /**
     * Each entry becomes a key=value line in the map's iteration order, which for a HashMap is not
     * defined. Because readAsMap splits at the first '=', a key holding '=' does not read back
     * unchanged: key a=b with value c returns as key a with value b=c.
     */
    public static void writeAsMap(File file, Map<String, String> map) {
        List<String> data = new ArrayList<String>();
        for (Iterator<String> keysIt = map.keySet().iterator(); keysIt.hasNext();) {
            String key = keysIt.next();
            data.add(key + "=" + map.get(key));
        }
        write(file, data);
    }

    /**
     * A flush failure is only logged as a warning, and the finally still passes the writer to
     * close. In write the text was already flushed inside the try, so this flush normally has
     * nothing left to send.
     */
    private static void flushAndClose(BufferedWriter bfw) {
        try {
            if (bfw != null) {
                bfw.flush();
            }
        } catch (IOException e) {
            LOG.logWarning("flushAndClose", "Exception during flush and close, ignore.", e);
        } finally {
            close(bfw);
        }
    }

    /**
     * Unlike listFiles, a folder that cannot be listed or does not exist gives an empty array
     * instead of an exception. ExtensionFileFilter decides the matches, and only the names
     * directly in the folder are returned.
     */
    public static String[] getListOfFilesMatchingExt(String pDirectory, String pExtension) {
        String[] list;

        ExtensionFileFilter fileFilter = new ExtensionFileFilter(pExtension);
        File folder = new File(pDirectory);
        list = folder.list(fileFilter);
        if (list == null) {
            list = new String[0];
        }

        return list;
    }
    
    /**
     * Same as the String variant, but takes the folder as a File and returns File objects.
     */
    public static File[] getListOfFilesMatchingExt(File sourceFolder, String pExtension) {
        File[] list;

        ExtensionFileFilter extensionFilter = new ExtensionFileFilter(pExtension);
        list = sourceFolder.listFiles(extensionFilter);
        if (list == null) {
            list = new File[0];
        }

        return list;
    }

    /**
     * FileUtils.listFiles walks every subdirectory, because the directory filter accepts all of
     * them, and returns only files whose name ends with suffix; the match is case-sensitive, so
     * a.TXT does not match .txt.
     */
    public static Collection<File> getListOfFilesMatchingSuffix(File sourceFolder, String suffix) {
    	IOFileFilter dirTrueFilter = TrueFileFilter.TRUE;
    	IOCase sensitive = IOCase.SENSITIVE;
    	IOFileFilter filter = new SuffixFileFilter(suffix, sensitive);
    	return FileUtils.listFiles(sourceFolder, filter, dirTrueFilter);
    }

    /**
     * Same recursive walk as the case-sensitive variant, but here a.TXT does match .txt.
     */
    public static Collection<File> getListOfFilesMatchingCaseInsensitiveSuffix(File sourceFolder, String suffix) {
    	IOFileFilter dirTrueFilter = TrueFileFilter.TRUE;
    	IOCase sensitive = IOCase.INSENSITIVE;
    	IOFileFilter filter = new SuffixFileFilter(suffix, sensitive);
    	return FileUtils.listFiles(sourceFolder, filter, dirTrueFilter);
    }

    /**
     * Recursive like the suffix variants; the regular expression is matched against each file's
     * name, not its full path.
     */
    public static Collection<File> getListOfFilesMatchingRegex(File sourceFolder, String regex) {
    	IOFileFilter filter = new RegexFileFilter(regex);
    	IOFileFilter dirTrueFilter = TrueFileFilter.TRUE;
    	return FileUtils.listFiles(sourceFolder, filter, dirTrueFilter);
    }

    /**
     * Recursive; the * and ? wildcards are matched against each file's name.
     */
    public static Collection<File> getListOfFilesMatchingWildcard(File sourceFolder, String wildCardExpression) {
    	IOFileFilter filter = new WildcardFileFilter(wildCardExpression);
    	IOFileFilter dirTrueFilter = TrueFileFilter.TRUE;
    	return FileUtils.listFiles(sourceFolder, filter, dirTrueFilter);
    }

    /**
     * Pre-order walk that adds directories as well as files, each directory before its contents;
     * zip skips the directory items, so empty directories get no entry in the archive.
     */
    private static void listAllFiles(File dir, List<File> fileList) throws FlexCheckedException {
        File[] files = dir.listFiles();

        for (File file : files) {
            fileList.add(file);
            if (file.isDirectory()) {
                listAllFiles(file, fileList);
            }
        }
    }

    /**
     * This method zips the directory
     *
     * @param pSourceDirectory - Source directory path
     * @param pTargetFile      - full path of the Target file
     * @return number of files added to the zip
     * @throws FlexCheckedException
     */
    public static int zip(File pSourceDirectory, String pTargetFile) throws FlexCheckedException {
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        FileInputStream fis = null;
        ZipEntry zipentry = null;
        List<File> files = new ArrayList<File>();
        int fileCount = 0;
        try {
            try {
                fos = new FileOutputStream(pTargetFile);
                zos = new ZipOutputStream(fos);
                // A source that is a single file is zipped alone under its bare name, so zipping
                // a/b.txt stores the entry b.txt.
                if (pSourceDirectory.isDirectory()) {
                    listAllFiles(pSourceDirectory, files);
                } else {
                    files.add(pSourceDirectory);
                }

                for (File file : files) {
                    if (!file.isDirectory()) {
                        String zipFilePath;
                        // Identity comparison is enough here: the single-file branch added this
                        // exact File object to the list.
                        if (file == pSourceDirectory) { //source directory is a file
                            zipFilePath = file.getName();
                        } else {
                            // Entry names are relative to the source: with canonical source
                            // /data/in, the file /data/in/sub/x.txt gives sub/x.txt, the +1
                            // skipping the separator after the source path. Both sides use
                            // canonical paths so that the prefix length matches.
                            zipFilePath = file.getCanonicalPath().substring(pSourceDirectory.getCanonicalPath().length() + 1, file.getCanonicalPath().length());
                        }
                        // Zip entry names use '/', so Windows separators are converted: sub\x.txt
                        // becomes sub/x.txt.
                        zipFilePath = zipFilePath.replace("\\", "/");
                        zipentry = new ZipEntry(zipFilePath);
                        zos.putNextEntry(zipentry);
                        fis = new FileInputStream(file);
                        IOUtils.copy(fis, zos);
                        // Closed after each file so that only one input file is open at a time;
                        // the close in finally covers a failure during the copy.
                        close(fis);
                        // Only regular files are counted, so the result can be lower than the size
                        // of files.
                        fileCount++;
                    }
                }
            } catch (Exception ex) {
                throw new FlexCheckedException("Error zipping file : " + pTargetFile, ex);
            } finally {
                // This finally block runs even after a failure. closeEntry or finish may then
                // throw IOException, which the outer catch wraps as a "close" error and which
                // replaces the original exception. The streams are closed either way.
                try {
                    if (null != zos) {
                        zos.closeEntry();
                        zos.finish();
                    }
                } finally {
                    close(zos);
                    close(fis);
                    close(fos);
                }
            }

            return fileCount;
        } catch (FlexCheckedException flex) {
            throw flex;
        } catch (Exception ex) {
            throw new FlexCheckedException("Error zipping file in close : " + pTargetFile, ex);
        }
    }

    /**
     * This method unzips the given zip file to given destination folder
     *
     * @param pFileToUnzip  - zip file to extract
     * @param pOutputFolder - folder at which the zip content will be extracted
     * @throws FlexCheckedException
     */
    public static void unZip(File pFileToUnzip, File pOutputFolder) throws FlexCheckedException {
        final String methodName = "unZip";
        LOG.logFinestEntering(methodName, pFileToUnzip, pOutputFolder);
        // The output folder is created before the archive is opened, so it exists even when the
        // archive cannot be read.
        ensureDirectory(pOutputFolder, true);

        ZipFile zipFile = null;
        try {
            Enumeration<? extends ZipArchiveEntry> entries;

            try {
                // Failing to open or list the archive becomes FlexCheckedException before any file
                // is written.
                zipFile = new ZipFile(pFileToUnzip);
                entries = zipFile.getEntries();
            } catch (IOException e) {
                throw new FlexCheckedException("Unable to read entry.", e);
            }
            while (entries.hasMoreElements()) {
                ZipArchiveEntry ze = entries.nextElement();

                File newFile = new File(pOutputFolder, ze.getName());
                String normalizedNewFilePath = FilenameUtils.normalize(newFile.getAbsolutePath());
        	normalizedNewFilePath = (normalizedNewFilePath==null)?"":normalizedNewFilePath;
        	String outputFilePath = FilenameUtils.normalize(pOutputFolder.getAbsolutePath());
        	// Zip-slip guard: an entry whose normalized absolute path is not inside the normalized
        	// output folder is skipped, not written. A name containing "../" normalizes to a path
        	// outside the folder. If normalize cannot resolve the path it returns null, which
        	// becomes "" here and so never matches. Paths are compared by whole name elements, so
        	// a sibling folder whose name starts with the output folder's name does not pass.
        	if (!Paths.get(normalizedNewFilePath).startsWith(outputFilePath)) {
        	    LOG.logFinest(methodName, "Skipping writing file or folder {0} because it is not inside of output directory {1}", normalizedNewFilePath, outputFilePath);
                    continue;
        	}
                // Parent folders are created for each entry, so a file extracts even when the
                // archive has no entry for its folder or lists that entry later.
                ensureDirectory(new File(newFile.getParent()),false);
                try {
                    if (!ze.isDirectory()) {
                        // try-with-resources closes only this entry's stream; the ZipFile stays
                        // open for the remaining entries. An existing file of the same name is
                        // overwritten.
                        try (InputStream entryStream = zipFile.getInputStream(ze)) {
                            writeInputStreamToFile(newFile, entryStream);
                        }
                    } else { //if it is a directory then create that directory.
                        ensureDirectory(newFile,false);
                    }
                } catch (IOException e) {
                    // The first entry that fails stops the extraction; entries already written
                    // stay on disk.
                    throw new FlexCheckedException("Unable to read entry.", e);
                }
            }
        } finally {
            close(zipFile);
        }

        LOG.logFinestExiting(methodName);
    }

    /**
     * This method unzips the given zip file to given destination folder
     *
     * @param pInputStream  - zip inputstream to extract
     * @param pOutputFolder - folder at which the zip content will be extracted
     * @throws FlexCheckedException
     */
    public static void unZip(InputStream pInputStream, File pOutputFolder) throws FlexCheckedException {
        final String methodName = "unZip";
        LOG.logFinestEntering(methodName, pInputStream, pOutputFolder);
        ensureDirectory(pOutputFolder, true);

        ZipArchiveInputStream zais = null;
        try {
            ArchiveEntry ae;

            try {
                // ZipArchiveInputStream reads entries one at a time in stream order, so this
                // variant needs no random access and works on any InputStream.
                zais = new ZipArchiveInputStream(pInputStream);
                ae = zais.getNextEntry();		
            } catch (IOException e) {
                throw new FlexCheckedException("Unable to read entry.", e);
            }
            while (ae != null) {
                File newFile = new File(pOutputFolder, ae.getName());
                try {
                    String normalizedNewFilePath = FilenameUtils.normalize(newFile.getAbsolutePath());
                    normalizedNewFilePath = (normalizedNewFilePath==null)?"":normalizedNewFilePath;
                    String outputFilePath = FilenameUtils.normalize(pOutputFolder.getAbsolutePath());
                    // Same zip-slip guard as the File variant. When an entry is skipped the next
                    // one has to be fetched before continue, or the loop would test the same entry
                    // again and again.
                    if (!Paths.get(normalizedNewFilePath).startsWith(outputFilePath)) {
                        LOG.logFinest(methodName, "Skipping writing file or folder {0} because it is not inside of output directory {1}", normalizedNewFilePath, outputFilePath);
                        ae = zais.getNextEntry();
                        continue;
                    }
                    ensureDirectory(new File(newFile.getParent()),false);
                    if (!ae.isDirectory()) {
                        // zais returns -1 at the end of the current entry, so only this entry's
                        // bytes are written, and since writeInputStreamToFile does not close zais,
                        // getNextEntry can move on afterwards.
                        writeInputStreamToFile(newFile, zais);
                    } else { //if it is a directory then create that directory.
                        ensureDirectory(newFile,false);
                    }
                    ae = zais.getNextEntry();
                } catch (IOException e) {
                    throw new FlexCheckedException("Unable to read entry.", e);
                }
            }
        } finally {
            close(zais);
        }

        LOG.logFinestExiting(methodName);
    }

    /**
     * Joins folder and name: ("app.jar", "lib", "out") extracts lib/app.jar into out.
     */
    public static void unZipJar(String pJarFile, String pInputFolder, String pOutputFolder) throws FlexCheckedException {
        unZip(new File(pInputFolder, pJarFile), new File(pOutputFolder));
    }

    public static void unZipJar(String pJarFileWithPath, String pOutputFolder) throws FlexCheckedException {
        unZip(new File(pJarFileWithPath), new File(pOutputFolder));
    }

    public static void zipDirectory(String pNamePrefix, File pDirectory, ZipOutputStream pZos) throws IOException {
        final String methodName = "zip";
        LOG.logFinestEntering(methodName, pNamePrefix, pDirectory, pZos);

        // For example zipDirectory("root", dir, zos) writes root/, then root/a.txt for a file, and
        // recurses with root/sub for a subdirectory.
        pNamePrefix += "/"; //directory entries end with a forward slash

        //Add an entry for the directory itself
        pZos.putNextEntry(new ZipEntry(pNamePrefix));
        // The directory entry has no data and is closed at once; this is what keeps empty
        // directories in the archive.
        pZos.closeEntry();

        // A directory that cannot be listed still gets its own entry but no children. The stream
        // is neither finished nor closed here; the caller owns pZos and finishes it after all
        // entries are added.
        File[] files = pDirectory.listFiles();
        if (files == null) { //not a readable directory
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                zipDirectory(pNamePrefix + file.getName(), file, pZos);
            } else {
                zipFile(pNamePrefix, file, pZos);
            }
        }
    }

    /**
     * pNamePrefix is prepended as is, so it has to end with '/' when it is not empty; zipDirectory
     * passes it that way.
     */
    public static void zipFile(String pNamePrefix, File pFile, ZipOutputStream pZipOutputStream) throws IOException {
        final String methodName = "zipFile";
        LOG.logFinestEntering(methodName, pNamePrefix, pFile, pZipOutputStream);
        pZipOutputStream.putNextEntry(new ZipEntry(pNamePrefix + pFile.getName()));
        
        FileInputStream fis = null;
         try {
            fis = new FileInputStream(pFile);
            IOUtils.copy(fis, pZipOutputStream);
        } catch (IOException ioe) {
            throw ioe;
        } finally {
            FlexCommonUtils.close(fis);
        }
        // Ends the entry so that the next putNextEntry starts a new one.
        pZipOutputStream.closeEntry();
        LOG.logFinestExiting(methodName);
    }

    /**
     * This method converts a wildcard to regex expression
     * 
     * @param line wildcard expression to convert
     * @return converted regex expresssion
     */
    public static String convertGlobToRegEx(String line) {
        // Whitespace at both ends is trimmed first. Trace for *.{txt,log}: * gives .*, the dot is
        // escaped to \., { opens a group, the comma inside it becomes |, and } closes it, giving
        // .*\.(txt|log).
        line = line.trim();
        int strLen = line.length();
        StringBuilder sb = new StringBuilder(strLen);
        // escaping is set by a backslash and applies only to the next character; every other case
        // clears it.
        boolean escaping = false;
        int inCurlies = 0;
        for (char currentChar : line.toCharArray()) {
            switch (currentChar) {
                case '*':
                    if (escaping) {
                        sb.append("\\*");
                    } else {
                        sb.append(".*");
                    }
                    escaping = false;
                    break;
                case '?':
                    if (escaping) {
                        sb.append("\\?");
                    } else {
                        sb.append('.');
                    }
                    escaping = false;
                    break;
                case '.':
                case '(':
                case ')':
                case '+':
                case '|':
                case '^':
                case '$':
                case '@':
                case '%':
                    sb.append('\\');
                    sb.append(currentChar);
                    escaping = false;
                    break;
                // A doubled backslash gives an escaped backslash in the regex. A backslash before
                // a character that has no case of its own, as in \a, is dropped and the a is
                // copied as is.
                case '\\':
                    if (escaping) {
                        sb.append("\\\\");
                        escaping = false;
                    } else {
                        escaping = true;
                    }
                    break;
                // inCurlies counts open brace groups, so that commas and closing braces become |
                // and ) only inside a group; outside any group, or when escaped, they stay
                // literal.
                case '{':
                    if (escaping) {
                        sb.append("\\{");
                    } else {
                        sb.append('(');
                        inCurlies++;
                    }
                    escaping = false;
                    break;
                case '}':
                    if (inCurlies > 0 && !escaping) {
                        sb.append(')');
                        inCurlies--;
                    } else if (escaping) {
                        sb.append("\\}");
                    } else {
                        sb.append("}");
                    }
                    escaping = false;
                    break;
                // So {a,b} becomes (a|b), while a,b outside braces stays a,b.
                case ',':
                    if (inCurlies > 0 && !escaping) {
                        sb.append('|');
                    } else if (escaping) {
                        sb.append("\\,");
                    } else {
                    	sb.append(",");
                    }
                    escaping = false;
                    break;
                // Any other character, including [ and ], is copied unchanged and keeps its regex
                // meaning.
                default:
                    escaping = false;
                    sb.append(currentChar);
            }
        }
        return sb.toString();
    }

    /**
     *
     * @param pDirToHash directory to calculate hash on
     * @return SHA hash of the concatenated contents of all contained files
     * @throws FlexCheckedException
     */
    public static String calculateDirectoryHash(File pDirToHash) throws FlexCheckedException {
        final String methodName = "calculateDirectoryHash";
        LOG.logFinestEntering(methodName, pDirToHash);

        String hashValue = "";
        Vector<FileInputStream> fileStreams = new Vector<FileInputStream>();
        SequenceInputStream seqStream = null;
        try {
            // Every file below the directory, hidden ones included, is opened up front in name
            // order, so one input handle per file is held until the finally block.
            collectInputStreams(pDirToHash, fileStreams, true); //use '.' files for hash as well
            // The streams are read back to back as one input, so only file contents enter the
            // hash; names and folder layout matter only through the order they give. An empty
            // directory hashes an empty input.
            seqStream = new SequenceInputStream(fileStreams.elements());
            hashValue = hashInputStream(seqStream, pDirToHash.toString());
        } catch (FlexCheckedException fe) {
            throw fe;
        } catch (Exception ex) {
            throw new FlexCheckedException("Calculate hash failed for " + pDirToHash, ex);
        } finally {
            // Passes every stream to closeInputStream, including those the sequence had not
            // reached when hashing failed.
            for (FileInputStream fis : fileStreams) {
                FlexCommonUtils.closeInputStream(fis);
            }
        }
        LOG.logFinestExiting(methodName, hashValue);
        return hashValue;
    }

    //collect all files in dir into foundStreams list, recursing through sub dirs if found
    private static void collectInputStreams(File dir, List<FileInputStream> foundStreams, boolean includeHiddenFiles) throws FlexCheckedException {
        File[] fileList = dir.listFiles();
        //Sort by name, not full path in case dir names differ
        Arrays.sort(fileList, new Comparator<File>() {
            public int compare(File f1, File f2) {
                return f1.getName().compareTo(f2.getName());
            }
        });

        for (File f : fileList) {
            // Subdirectories are visited where their name falls in the sorted list: for a folder a
            // holding x and a file b, the streams come as x, then b.
            if (includeHiddenFiles || !f.getName().startsWith(".")) {
                if (f.isDirectory()) {
                    collectInputStreams(f, foundStreams, includeHiddenFiles);
                } else {
                    try {
                        foundStreams.add(new FileInputStream(f));
                    } catch (FileNotFoundException e) {
                        // A file just listed that cannot be opened, for example one deleted in the
                        // meantime, stops the hash with FlexCheckedException.
                        throw new FlexCheckedException(e.getMessage() + ": file should never not be found!"); //$NON-NLS-1$
                    }
                }
            }
        }
    }

    /**
     * Hashes only the file's bytes; the name is used only in error messages.
     */
    public static String calculateFileHash(File pFile) throws FlexCheckedException {
        final String methodName = "calculateFileHash";
        LOG.logFinestEntering(methodName, pFile);

        String hashValue = "";
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(pFile);
            hashValue = hashInputStream(inputStream, pFile.getName());
        } catch (FlexCheckedException fe) {
            throw fe;
        } catch (Exception ex) {
            throw new FlexCheckedException("Calculate hash failed for " + pFile, ex);
        } finally {
            FlexCommonUtils.closeInputStream(inputStream);
        }
        LOG.logFinestExiting(methodName, hashValue);
        return hashValue;
    }

    public static String hashInputStream(InputStream inputStream, String pFileName) throws FlexCheckedException {
        String hashValue = "";
        DigestInputStream digestInputStream = null;
        try {
            byte[] bytesBuffer = new byte[4096];

            // "SHA" is the JDK's name for SHA-1, so the digest is 20 bytes and the result 40 hex
            // characters.
            digestInputStream = new DigestInputStream(inputStream, MessageDigest.getInstance("SHA"));

            // DigestInputStream feeds every byte read into the digest, so the loop only has to
            // drain the stream; the buffer contents are thrown away.
            while (digestInputStream.read(bytesBuffer) > -1) {
                // keep reading until no more data
            }

            // get SHA value on digestInputStream
            hashValue = convertByteArrayToHexString(digestInputStream.getMessageDigest().digest());
        } catch (Exception ex) {
            throw new FlexCheckedException("Calculate hash failed for " + pFileName, ex);
        } finally {
            FlexCommonUtils.close(digestInputStream);
        }
        return hashValue;
    }

    /**
     * Take the incoming bytes and convert it to a hex String
     *
     * @param arrayBytes
     * @return
     */
    public static String convertByteArrayToHexString(byte arrayBytes[]) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < arrayBytes.length; i++) {
            // Adding 0x100 forces three hex digits so that substring(1) keeps exactly two, padded
            // with zero: byte 0x0A gives 266, "10a", then "0a"; byte -1 gives 255 + 256 = 511,
            // "1ff", then "ff". Output is lowercase.
            stringBuffer.append(Integer.toString((arrayBytes[i] & 0xff) + 0x100, 16).substring(1));
        }

        return stringBuffer.toString();
    }

    public static String probeContentType(String pFileName) {
    	// The JDK's own content-types table. An unknown extension returns null.
    	FileNameMap fileNameMap = URLConnection.getFileNameMap();
        return fileNameMap.getContentTypeFor(pFileName);
    }

    public static String probeContentType(File pFile) {
    	// Only the name matters; the file need not exist and its content is not read.
    	return probeContentType(pFile.getName());
    }
}
