/*
 * Round-trip test for JarTool. A folder holding a file and a nested file is jarred, then unjarred
 * into another folder. The result must have the same top-level names and the same FlexFileUtils
 * directory hash as the source.
 */
package jaltenix.ff.common.core.externalprocess;

import static org.junit.Assert.assertEquals;

import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarToolTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void jarAndUnjarGiveTheSameFiles() throws Exception {
        File dir = mFolder.newFolder("in");
        new File(dir, "sub").mkdirs();
        FlexFileUtils.write(new File(dir, "a.txt"), Arrays.asList("alpha"));
        FlexFileUtils.write(new File(dir, "sub/b.txt"), Arrays.asList("beta"));
        File jar = new File(mFolder.getRoot(), "in.jar");
        File out = mFolder.newFolder("out");

        JarTool tool = new JarTool();
        // jar packs what is inside dir, not dir itself, since out ends up with a.txt and sub at
        // its top.
        tool.jar(jar, dir);
        tool.unjar(jar, out);

        String[] names = out.list();
        Arrays.sort(names);
        assertEquals(Arrays.asList("a.txt", "sub"), Arrays.asList(names));
        assertEquals(FlexFileUtils.calculateDirectoryHash(dir), FlexFileUtils.calculateDirectoryHash(out));
    }
}
