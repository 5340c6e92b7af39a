/*
 * Tests FlexProperties with the FILE loader. The tests cover reading strings, integers and comma
 * lists from a file, defaults, the error for a missing key, reloading after the file changes,
 * lookup on the class path, and a file that does not exist.
 */
package jaltenix.ff.common.core.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.MissingResourceException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FlexPropertiesTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  @Test
  public void fileValuesDefaultsAndReload() throws Exception
  {
    File file = mFolder.newFile("app.properties");
    FlexFileUtils.write(file, Arrays.asList("s=v", "n=5", "l=a, b ,c", "e="));

    FlexProperties properties = new FlexProperties(file.getAbsolutePath(), PropertiesLoaderType.FILE);
    assertEquals("v", properties.getString("s"));
    assertEquals(5, properties.getInteger("n"));
    // List values are split on commas, with the spaces around each item trimmed.
    assertEquals(Arrays.asList("a", "b", "c"), properties.getList("l"));
    assertEquals("d", properties.getString("missing", "d"));
    assertEquals(3, properties.getInteger("missing", 3));
    assertEquals(Arrays.asList("x", "y"), properties.getList("missing", Arrays.asList("x", "y")));
    // An empty value falls back to the default, like a missing one.
    assertEquals("d", properties.getString("e", "d"));

    try
    {
      // Without a default, a missing key throws MissingResourceException, whose getKey names that
      // key.
      properties.getString("missing");
      fail("missing key");
    }
    catch (MissingResourceException expected)
    {
      assertEquals("missing", expected.getKey());
    }

    // Rewriting the file changes nothing until forceReload is called.
    FlexFileUtils.write(file, Arrays.asList("s=changed"));
    assertEquals("v", properties.getString("s"));
    properties.forceReload();
    assertEquals("changed", properties.getString("s"));
  }

  @Test
  public void classpathAndMissingFile()
  {
    // This name is not an existing file path, yet its value is found on the class path.
    FlexProperties properties = new FlexProperties("flextest.properties", PropertiesLoaderType.FILE);
    assertEquals("from the class path", properties.getString("source"));

    // A name found nowhere gives an empty set of properties rather than an exception, so defaults
    // still apply.
    FlexProperties missing = new FlexProperties("no/such/file.properties", PropertiesLoaderType.FILE);
    assertEquals(0, missing.getAll().size());
    assertEquals("d", missing.getString("source", "d"));
  }
}
