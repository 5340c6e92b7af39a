package jaltenix.ff.common.core.properties;

import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for properties loader implementations. This class stores the properties loaded as well
 * as re-read the property file at a set interval.
 */
public abstract class FlexPropertiesLoader
{
  private static final String CLZ_NAM = FlexPropertiesLoader.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

  /**
   * Reload interval in milliseconds: 5 × 60 × 1000 = 300000.
   */
  private static final long FIVE_MINS = 5 * 60 * 1000L;
  private static Map<PropertiesCacheKey, FlexPropertiesLoader> sLoaderInstances = 
      new HashMap<PropertiesCacheKey, FlexPropertiesLoader>();

  // Properties File Name
  private String mName;
  
  private PropertiesLoaderType mPropertiesLoaderType;

  // Timestamp last checked.
  private long mLastCheckedOn = -1;

  // Cached properties data.
  private PropertiesDataHolder mData;

  protected FlexPropertiesLoader()
  {
    // Empty
  }

  /**
   * Synchronized on the class so that concurrent callers never create two loaders for one key.
   */
  synchronized static FlexPropertiesLoader getInstance(String pName, PropertiesLoaderType pPropertiesLoaderType)
  {
    PropertiesCacheKey key = new PropertiesCacheKey(pName, pPropertiesLoaderType);
    FlexPropertiesLoader loader = sLoaderInstances.get(key);

    if(loader == null)
    {
      // File loader by default; the DATABASE type uses the DBPropertiesLoader class.
      String loaderClazzName = FlexPropertiesFileLoader.class.getName();
      
      // Throws NullPointerException when the type is null.
      if(pPropertiesLoaderType.equals(PropertiesLoaderType.DATABASE))
      {
        // Loaded by name through reflection, so this module needs no compile-time dependency on
        // that class.
        loaderClazzName = "jaltenix.ff.model2.services.DBPropertiesLoader";
      }

      loader = (FlexPropertiesLoader) FlexCommonUtils.createInstance(loaderClazzName);
      // Set directly after reflective creation, because the no-argument constructor cannot take
      // them.
      loader.mName = pName;
      loader.mPropertiesLoaderType = pPropertiesLoaderType;
      
      sLoaderInstances.put(key, loader);
    }

    return loader;
  }

  /**
   * @return the propertiesDataHolder
   */
  protected PropertiesDataHolder getPropertiesDataHolder()
  {
    return mData;
  }

  /**
   * @return the name
   */
  protected String getName()
  {
    return mName;
  }

  /**
   * @return true if the properties were never loaded or the reload interval has passed.
   */
  private boolean checkTimerExpired()
  {
    boolean expired = false;

    // Properties have not yet been loaded. Time to load them.
    if(mLastCheckedOn < 0)
    {
      expired = true;
    }
    else if(mLastCheckedOn >= 0)
    {
      // A backwards clock change makes the elapsed time negative, which delays the reload until
      // the clock catches up.
      long elapsedTime = System.currentTimeMillis() - mLastCheckedOn;

      if(elapsedTime >= FIVE_MINS)
      {
        expired = true;
      }
    }

    return expired;
  }

  /**
   * Sets a flag to indicate that properties for this file need to be reloaded.
   */
  public synchronized void forceReload()
  {
    // Minus one makes the next getData call reload no matter how much time has passed.
    mLastCheckedOn = -1;
  }

  /**
   * Retrieves the properties data from cache. This method will look at the cache, and will reload
   * the properties if cache is expired.
   * 
   * @return property data as key-value pair.
   */
  public synchronized Map<String, String> getData()
  {
    boolean load = checkTimerExpired();

    if(load)
    {
      // The load runs while holding the lock, so other readers wait for a slow file or database
      // read.
      internalLoad();
    }

    Map<String, String> propertiesData = null;

    if(mData != null)
    {
      propertiesData = mData.getData();
    }

    return propertiesData;
  }

  /**
   * Loads the properties through the implementation and replaces the cached data with the result.
   */
  private void internalLoad()
  {
    String methodName = "internalLoad";

    // Now update the last checked on so next time the same request come in, we can get
    // away from reloading the properties.
    mLastCheckedOn = System.currentTimeMillis();

    PropertiesDataHolder data = null;

    try
    {
      data = checkAndLoad();
    }
    catch (Exception e)
    {
      LOG.logWarning(methodName, "Properties load failure.", e);
    }

    // An exception from checkAndLoad leaves mData null, and getData then returns null.
    mData = data;
  }

  /**
   * Checks for properties and loads the property data to cache if needed.
   * 
   * @return return property loaded.
   */
  protected abstract PropertiesDataHolder checkAndLoad();
}
