package jaltenix.ff.common.core.userprofile;

import jaltenix.ff.common.core.pojos.BasePOJO;

/**
 * Profile of the user of the current thread, kept in the foundation context by FlexContext.
 */
public class FlexUserProfile extends BasePOJO
{
  /**
   * An explicit value keeps the serialized form's version from being computed from the class
   * shape.
   */
  private static final long serialVersionUID = 1L;
}
