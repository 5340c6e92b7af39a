package jaltenix.ff.common.core.properties;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.Map;

/**
 * Loads properties from the file for the FlexProperties implementation.
 */
public class FlexPropertiesFileLoader extends FlexPropertiesLoader
{
  private static final String CLZ_NAM = FlexPropertiesFileLoader.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

  /**
   * Loads the properties from the properties file named by this loader.
   * 
   * @return the data holder with the loaded properties.
   */
  @Override
  protected PropertiesDataHolder checkAndLoad()
  {
    String methodName = "checkAndLoad";
    LOG.logFinerEntering(methodName);

    PropertiesDataHolder currentData = getPropertiesDataHolder();

    // The load happens whether or not a holder already exists.
    if(currentData == null)
    {
      currentData = new PropertiesDataHolder();
    }

    Map<String, String> newData = null;

    try
    {
      currentData.setName(getName());

      LOG.logInfo(methodName, "Loading {0}", getName());
      // A failure leaves newData null. The holder then turns that into an empty map when read.
      newData = FlexCommonUtils.loadProperties(getName());
    }
    catch(FlexRuntimeException e)
    {
      LOG.logWarning(methodName, "Properties file load exception - " + e);
    }
    catch (Exception e)
    {
      LOG.logWarning(methodName, "Properties file load exception.", e);
    }

    // This replaces the data even after a failed load, so a broken file clears the earlier values
    // and does not keep them.
    currentData.setData(newData);

    LOG.logFinerExiting(methodName, currentData);

    return currentData;
  }
}
