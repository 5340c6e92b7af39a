/*
 * Tests FlexCLIOptions in its three argument styles: key=value, -key value pairs, and positional
 * arguments read by a 1-based index. The tests cover typed getters, defaults, required keys and
 * input that is rejected when the options are built.
 */
package jaltenix.ff.common.core.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import jaltenix.ff.common.core.exceptions.FlexInvalidArgumentException;
import jaltenix.ff.common.core.exceptions.FlexMissingArgumentException;

import java.util.Arrays;

import org.junit.Test;

public class FlexCLIOptionsTest
{
  @Test
  public void threeStylesWithTypedGettersAndDefaults()
  {
    FlexCLIOptions keyValue = new FlexCLIOptions(new String[] {"name=x", "n=5"});
    assertEquals("x", keyValue.getString("name"));
    assertEquals(Integer.valueOf(5), keyValue.getInteger("n"));
    assertEquals(Long.valueOf(5L), keyValue.getLong("n"));
    assertEquals(Long.valueOf(9L), keyValue.getLong("missing", 9L));
    assertEquals("d", keyValue.getString("missing", "d"));
    // A key that is missing, has no default and is not required reads as null, not as an
    // exception.
    assertNull(keyValue.getInteger("missing"));

    FlexCLIOptions minus = new FlexCLIOptions(new String[] {"-name", "y", "-n", "7"});
    assertEquals("y", minus.getString("name"));
    assertEquals(Integer.valueOf(7), minus.getInteger("n"));

    // The first argument picks the style, so a later "a=b" stays positional.
    FlexCLIOptions positional = new FlexCLIOptions(new String[] {"z", "8", "a=b"});
    assertEquals("z", positional.getString(1));
    assertEquals(Long.valueOf(8L), positional.getLong(2));
    assertEquals("a=b", positional.getString(3));
    assertEquals(Integer.valueOf(3), positional.getInteger(4, 3));
  }

  @Test
  public void missingRequiredAndBadValues()
  {
    // n=abc is accepted when the options are built; the error only appears when n is read as an
    // integer.
    FlexCLIOptions options = new FlexCLIOptions(new String[] {"n=abc"}, Arrays.asList("url"));
    try
    {
      options.getString("url");
      fail("url is required");
    }
    catch (FlexMissingArgumentException expected)
    {
      // A missing required key's message has the form 'name' is Required.
      assertEquals("'url' is Required.", expected.getMessage());
    }

    try
    {
      options.getInteger("n");
      fail("not a number");
    }
    catch (FlexInvalidArgumentException expected)
    {
    }

    // Each of these fails in the constructor: a second equals sign, an empty value, and a -key
    // followed by another -key instead of a value.
    for (String[] args : new String[][] {{"a=b=c"}, {"a="}, {"-a", "-b"}})
    {
      try
      {
        new FlexCLIOptions(args);
        fail(Arrays.toString(args));
      }
      catch (FlexInvalidArgumentException expected)
      {
      }
    }
  }
}
