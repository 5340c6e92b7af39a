/*
 * Tests the reflective toString of BasePOJO and the equality, hash and text of StringsKeyPOJO. Key
 * and OtherKey differ only by class, which shows that the class takes part in equality.
 */
package jaltenix.ff.common.core.pojos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class POJOTest
{
  static class Key extends StringsKeyPOJO
  {
    private static final long serialVersionUID = 1L;

    Key(String... pKeys)
    {
      super(pKeys);
    }
  }

  static class OtherKey extends StringsKeyPOJO
  {
    private static final long serialVersionUID = 1L;

    OtherKey(String... pKeys)
    {
      super(pKeys);
    }
  }

  static class Holder extends BasePOJO
  {
    private static final long serialVersionUID = 1L;
    private String mName = "n";
    private int mCount = 3;
    private JavaBeanAttribute mAttribute = new JavaBeanAttribute();
  }

  @Test
  public void toStringDumpsFields()
  {
    // The expected text lists the fields in declaration order and dumps the nested
    // JavaBeanAttribute inline with its null fields.
    assertEquals("Holder[mName=n, mCount=3, mAttribute=JavaBeanAttribute[mAttributeName=null, mAttributeType=null]]",
        new Holder().toString());
  }

  @Test
  public void stringsKeyEqualityByClassAndKeys()
  {
    Key key = new Key("a", "b");
    assertTrue(key.equals(new Key("a", "b")));
    assertEquals(key.hashCode(), new Key("a", "b").hashCode());
    // The hash is that of the keys joined by underscores. Equality needs the same class and the
    // same keys in number and value. toString is the simple class name, " - ", then the keys
    // joined by commas.
    assertEquals("a_b".hashCode(), key.hashCode());
    assertFalse(key.equals(new OtherKey("a", "b")));
    assertFalse(key.equals(new Key("a", "c")));
    assertFalse(key.equals(new Key("a")));
    assertFalse(key.equals(null));
    assertEquals("Key - a,b", key.toString());
  }
}
