/*
 * Holds one environment variable's name and value with a secure flag; toString renders
 * "key=value", masking a secure value with five asterisks unless it is empty, in which case
 * nothing follows the equals sign.
 */
package jaltenix.ff.common.core.externalprocess;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class EnvironmentKeyValue
{
  private String  mKey;
  private String  mValue;
  /**
   * The default is always overwritten, since the only constructor sets it.
   */
  private boolean mSecure = true;

  public EnvironmentKeyValue(String pKey, String pValue, boolean pSecure)
  {
    mKey = pKey;
    mValue = pValue;
    mSecure = pSecure;
  }

  public String getKey()
  {
    return mKey;
  }

  public String getValue()
  {
    return mValue;
  }

  public boolean isSecure()
  {
    return mSecure;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder(""); //$NON-NLS-1$
    sb.append(mKey);
    sb.append("="); //$NON-NLS-1$
    if (mSecure)
    {
      if (FlexCommonUtils.isEmpty(mValue))
      {
        sb.append(""); //$NON-NLS-1$
      }
      else
      {
        sb.append("*****"); //$NON-NLS-1$
      }
    }
    else
    {
      sb.append(mValue);
    }

    return sb.toString();
  }
}
