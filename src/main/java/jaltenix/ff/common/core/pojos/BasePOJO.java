/*
 * Abstract serializable base whose toString and protected areEqual helper both delegate to
 * FlexCommonUtils, so subclasses share one debug-string format and one equality helper.
 */
package jaltenix.ff.common.core.pojos;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;

/**
 * Base POJO which all other POJOs should inherit from.
 *
 */
public abstract class BasePOJO implements Serializable
{
  private static final long serialVersionUID = 5916391007091603181L;

  protected boolean areEqual(Object pObject1, Object pObject2)
  {
    return FlexCommonUtils.areEqual(pObject1, pObject2);
  }

  @Override
  public String toString()
  {
    return FlexCommonUtils.toDebugString(this);
  }
}
