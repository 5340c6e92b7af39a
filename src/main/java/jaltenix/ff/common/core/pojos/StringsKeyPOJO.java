/*
 * Base for value keys built from a varargs list of strings. Two keys are equal only when their
 * runtime classes match and FlexCommonUtils.areEqual accepts their key arrays. The hash is the
 * String hash of the keys joined with underscores, so keys ("a", "b") hash as "a_b", and it is
 * cached after first use.
 */
package jaltenix.ff.common.core.pojos;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

public abstract class StringsKeyPOJO extends BasePOJO
{
  private static final long serialVersionUID = 6018728842498268876L;

  private String[] mKeys;
  /**
   * -1 marks the hash as not yet computed, so a joined string whose own hash is -1 gets recomputed
   * on every call.
   */
  private int mHashCode = -1;

  public StringsKeyPOJO(String... pKeys)
  {
    mKeys = pKeys;
  }

  @Override
  public final boolean equals(Object pObj)
  {
    if(pObj != null && this.getClass().equals(pObj.getClass()))
    {
      String[] otherKeys = ((StringsKeyPOJO)pObj).mKeys;

      return FlexCommonUtils.areEqual(mKeys, otherKeys);
    }

    return false;
  }

  @Override
  public final int hashCode()
  {
    if(mHashCode == -1)
    {
      StringBuilder sb = new StringBuilder("");

      boolean first = true;

      for(String key : mKeys)
      {
        if(first)
        {
          first = false;
        }
        else
        {
          sb.append('_');
        }

        sb.append(key);
      }

      mHashCode = sb.toString().hashCode();
    }

    return mHashCode;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder("");
    sb.append(getClass().getSimpleName());
    sb.append(" - ");
    if(mKeys != null)
    {
      boolean first = true;

      for(String key : mKeys)
      {
        if(first)
        {
          first = false;
        }
        else
        {
          sb.append(',');
        }

        sb.append(key);
      }
    }

    return sb.toString();
  }
}
