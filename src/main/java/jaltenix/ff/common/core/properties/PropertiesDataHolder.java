package jaltenix.ff.common.core.properties;

import jaltenix.ff.common.core.pojos.BasePOJO;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * POJO to hold the load time and the property values for a property file for the FlexPropertiesFileLoader.
 */
public class PropertiesDataHolder extends BasePOJO
{
  private static final long serialVersionUID = 747926049544396415L;

  // Name of the properties file or database instance name
  private String mName;

  // Timestamp properties file was last refreshed.
  private long mLastRefreshedOn = -1;

  // Key-value pair data.
  private Map<String, String> mData = new HashMap<String, String>();

  /**
   * @param pName the name to set
   */
  public void setName(String pName)
  {
    mName = pName;
  }

  /**
   * @return the name
   */
  public String getName()
  {
    return mName;
  }

  /**
   * @param pLastRefreshedOn the lastRefreshedOn to set
   */
  public void setLastRefreshedOn(long pLastRefreshedOn)
  {
    mLastRefreshedOn = pLastRefreshedOn;
  }

  /**
   * @return the lastRefreshedOn
   */
  public long getLastRefreshedOn()
  {
    return mLastRefreshedOn;
  }

  /**
   * @param pData the data to set
   */
  public void setData(Map<String, String> pData)
  {
    mData = pData;
  }

  /**
   * @return the data
   */
  public Map<String, String> getData()
  {
    // Never returns null. A null set by a failed load becomes an empty map.
    if(mData == null)
    {
      mData = new HashMap<String, String>();
    }

    return mData;
  }
  
  @Override 
  public String toString() 
  {
    StringBuilder sb = new StringBuilder(getClass().getName());
    sb.append(", ");
    sb.append(mName);
    sb.append(" [");
    
    if(mData != null)
    {
      boolean first = true;
      Set<Map.Entry<String, String>> entrySet = mData.entrySet();
      for(Map.Entry<String, String> entry : entrySet)
      {
        String key = entry.getKey();
        if(first == false)
        {
          sb.append(", ");
        }
        first = false;
        sb.append(key);
        sb.append("=");
        String value = entry.getValue();
        // Values whose key contains PASSWORD in any letter case are masked so they stay out of
        // logs.
        if( key != null  &&  
            key.toUpperCase().contains("PASSWORD")) 
        {
          sb.append("****");
        }
        else 
        {
          sb.append(value);
        }
      }
    }

    sb.append("]");
    
    return sb.toString();
  }
}
