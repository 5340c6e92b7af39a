package jaltenix.ff.common.core.properties;

import jaltenix.ff.common.core.pojos.StringsKeyPOJO;

/**
 * POJO to hold the properties file name with the loader type.
 */
class PropertiesCacheKey extends StringsKeyPOJO
{
  private static final long serialVersionUID = 8310911259457564223L;

  /**
   * Constructor with properties file name and the loader type.
   * 
   * @param pName properties file name.
   * @param pType type of repository the properties are loaded from.
   */
  public PropertiesCacheKey(String pName, PropertiesLoaderType pType)
  {
    // The enum name is used as a string key, so the name and type together pick the cached loader.
    super(pName, pType.name());
  }
}
