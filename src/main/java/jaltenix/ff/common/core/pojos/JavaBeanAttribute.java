/*
 * Serializable holder pairing an attribute name with a Class through plain accessors. It inherits
 * toString from BasePOJO and keeps Object's identity-based equals and hashCode.
 */
package jaltenix.ff.common.core.pojos;

public class JavaBeanAttribute extends BasePOJO
{
  private static final long serialVersionUID = -3055217860425053192L;

  private String mAttributeName;
  private Class mAttributeType;

  public void setAttributeName(String pAttributeName)
  {
    mAttributeName = pAttributeName;
  }

  public String getAttributeName()
  {
    return mAttributeName;
  }

  public void setAttributeType(Class pAttributeType)
  {
    mAttributeType = pAttributeType;
  }

  public Class getAttributeType()
  {
    return mAttributeType;
  }
}
