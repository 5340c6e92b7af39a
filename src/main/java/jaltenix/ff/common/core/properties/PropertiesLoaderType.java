package jaltenix.ff.common.core.properties;

/**
 * Source of where to load the properties from. 
 */
public enum PropertiesLoaderType 
{
  /**
   * Chooses the file loader.
   */
  FILE,
  /**
   * Chooses the database loader, which is created by class name.
   */
  DATABASE;

}
