package jaltenix.ff.common.core.properties;

import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * Reads properties and provides them based on key lookup..
 */
public class FlexProperties
{
  private static final String CLZ_NAM = FlexProperties.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

  private String mName;

  /**
   * Kept for reference. Lookups use only mLoader.
   */
  private PropertiesLoaderType mPropertiesLoaderType;

  // Implementation of the property loader. Default implementation is FlexPropertiesFileLoader;
  // the DATABASE loader type uses DBPropertiesLoader instead.
  private FlexPropertiesLoader mLoader;

  /**
   * Constructor to initialize properties object for the given properties file name.
   * 
   * @param pName name of properties file.
   * @param pPropertiesLoaderType type of repository to load properties from.
   */
  public FlexProperties(String pName, PropertiesLoaderType pPropertiesLoaderType)
  {
    mName = pName;
    mPropertiesLoaderType = pPropertiesLoaderType;

    // Loaders are shared per name and type, so every FlexProperties for the same file reads one
    // cache.
    mLoader = FlexPropertiesLoader.getInstance(pName, pPropertiesLoaderType);
    LOG.logFiner("init()", "Using Loader {0} for {1}.", mLoader, mName);
  }

  /**
   * Internal method to read properties from the file.
   * 
   * @param pKey property key
   * @return found property.
   * @throws MissingResourceException if the property is not found.
   */
  private String getInternal(String pKey)
  {
    return getInternal(pKey, null);
  }

  /**
   * Grabs the property value for the given key without concerning about how it's being cached and
   * read.
   * 
   * @param pKey property key for which value is being requested.
   * @param pDefault default value if value of this key is not found.
   * @return returns the property value read from the file, or default value if not found.
   * @throws MissingResourceException if neither a value nor a default is found.
   */
  private String getInternal(String pKey, String pDefault)
  {
    // Missing and empty values are treated alike. An empty string in the data falls back to the
    // default.
    String value = null;

    Map<String, String> data = mLoader.getData();

    if(data != null)
    {
      value = data.get(pKey);
    }

    if(FlexCommonUtils.isEmpty(value))
    {
      value = pDefault;
    }

    // At this point, if the value is still empty throw a missing resource exception.
    if(FlexCommonUtils.isEmpty(value))
    {
      throw new MissingResourceException("Can't find property for " + mName + ", key " + pKey,
          this.getClass()
          .getName(), pKey);
    }

    return value;
  }

  /**
   * Retrieves all the properties in this files
   * 
   * @return key-value pair of properties.
   */
  public Map<String, String> getAll()
  {
    // May return null when the loader has no data. This is not a copy.
    return mLoader.getData();
  }

  /**
   * Reads a string property value for the given key.
   * 
   * @param pKey property key
   * @return string property value.
   * @throws MissingResourceException if the property is not found.
   */
  public String getString(String pKey)
  {
    // Throws MissingResourceException when the key is absent or empty.
    return getInternal(pKey);
  }

  /**
   * Grabs the property value for the given key.
   * 
   * @param pKey property key for which value is being requested.
   * @param pDefault default value if value of this key is not found.
   * @return returns the property value read from the file, or default value if not found.
   */
  public String getString(String pKey, String pDefault)
  {
    return getInternal(pKey, pDefault);
  }

  /**
   * Reads an integer property.
   * 
   * @param pKey property key
   * @return integer property value.
   */
  public int getInteger(String pKey)
  {
    // A present but non-numeric value throws NumberFormatException, not MissingResourceException.
    return Integer.parseInt(getInternal(pKey));
  }

  /**
   * Grabs the property value for the given key as an integer.
   * 
   * @param pKey property key for which value is being requested.
   * @param pDefault default value if value of this key is not found.
   * @return returns the property value read from the file, or default value if not found.
   */
  public int getInteger(String pKey, Integer pDefault)
  {
    String defaultStr = null;

    // A null default means the key is required.
    if(pDefault != null)
    {
      defaultStr = pDefault.toString();
    }

    // The default goes through its string form, so a stored value and a default are parsed the
    // same way.
    return Integer.parseInt(getInternal(pKey, defaultStr));
  }

  /**
   * Reads a property and transforms it into a list.
   * 
   * @param pKey property key
   * @return property value as a list of Strings.
   */
  public List<String> getList(String pKey)
  {
    return FlexCommonUtils.toList(getInternal(pKey));
  }

  /**
   * Grabs the property value for the given key as a list.
   * 
   * @param pKey property key for which value is being requested.
   * @param pDefault default value if value of this key is not found.
   * @return returns the property value read from the file, or default value if not found.
   */
  public List<String> getList(String pKey, List<String> pDefault)
  {
    String defaultStr = null;

    if(pDefault != null)
    {
      // The default list is turned into a string and parsed back by toList, so it round-trips
      // through the same format as stored values.
      defaultStr = FlexCommonUtils.toString(pDefault);
    }

    return FlexCommonUtils.toList(getInternal(pKey, defaultStr));
  }

  /**
   * Sets a flag to indicate that properties for this file need to be reloaded.
   */
  public void forceReload()
  {
    String methodName = "forceReload";
    LOG.logInfo(methodName, "Force reload {0}, loader implementation {1}", mName, mLoader);

    // Resets the shared loader, so every FlexProperties using this name and type reloads on its
    // next read.
    mLoader.forceReload();
  }
}
