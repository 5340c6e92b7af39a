/*
 * Holds one process-wide set of connect and read timeouts, chosen by matching a URL against
 * ordered regular-expression rules. Each rule set is parsed from newline-separated
 * pattern=milliseconds text and replaces the previous list as a whole. The constructor installs
 * catch-all defaults of 30000 ms for read and 10000 ms for connect. Lookups walk the list in order
 * and return the first entry whose pattern is found in the URL, or null when none matches.
 */
package jaltenix.ff.common.core.rest;

import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlexRESTSettings
{
  private static final String CLZ_NAM = FlexRESTSettings.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

  /**
   * Created eagerly when the class loads, so the defaults are in place before the first
   * singleton() call.
   */
  private static FlexRESTSettings sSingleton = new FlexRESTSettings();

  private List<TimeoutConfig> mConnectTimeoutConfig;
  private List<TimeoutConfig> mReadTimeoutConfig;

  private class TimeoutConfig
  {
    private Pattern mPattern;
    private Integer mTimeOut;

    public TimeoutConfig()
    {
    }
    
    /**
     * @param pPattern the pattern to set
     */
    public void setPattern(Pattern pPattern)
    {
      mPattern = pPattern;
    }

    /**
     * @return the pattern
     */
    public Pattern getPattern()
    {
      return mPattern;
    }

    /**
     * @param pTimeOut the timeOut to set
     */
    public void setTimeOut(Integer pTimeOut)
    {
      mTimeOut = pTimeOut;
    }

    /**
     * @return the timeOut
     */
    public Integer getTimeOut()
    {
      return mTimeOut;
    }
    
    @Override
    public String toString()
    {
      return super.toString() + " (" + mPattern + "=" + mTimeOut + ")";
    }
  }

  private FlexRESTSettings()
  {
    // Default read timeout - 30 seconds
    setReadTimeoutConfig(".*=30000");

    // Default connect timeout - 10 seconds
    setConnectTimeoutConfig(".*=10000");
  }

  public static FlexRESTSettings singleton()
  {
    return sSingleton;
  }

  public Integer getConnectTimeout(String url)
  {
    return getTimeOut(url, mConnectTimeoutConfig);
  }

  public Integer getReadTimeout(String url)
  {
    return getTimeOut(url, mReadTimeoutConfig);
  }

  private Integer getTimeOut(String pUrl, List<TimeoutConfig> pConfig)
  {
    String methodName = "getTimeOut";

    Integer timeOut = null;

    // Order decides precedence. With the rules "slow=60000" then ".*=5000", a URL containing
    // "slow" gets 60000 and any other URL gets 5000.
    for (TimeoutConfig config : pConfig)
    {
      try
      {
        Matcher matcher = config.getPattern().matcher(pUrl);

        // find() succeeds on a match anywhere in the URL, so a pattern matches part of it unless
        // it is anchored with ^ and $.
        if (matcher.find())
        {
          LOG.logInfo(methodName, "Pattern {0} matched, using timeout value {1} milliseconds.",
              config.getPattern(),  config.getTimeOut());
          timeOut = config.getTimeOut();
          break;
        }
      }
      catch (Exception e)
      {
        LOG.logWarning(methodName, e, "Invalid regular expression used. {0}", config.getPattern());
      }
    }

    return timeOut;
  }

  /**
   * @param pConnectTimeoutConfig the config to set
   */
  public void setConnectTimeoutConfig(String pConnectTimeoutConfig)
  {
    mConnectTimeoutConfig = parseConfig(pConnectTimeoutConfig);
  }

  /**
   * @param pReadTimeoutConfig the config to set
   */
  public void setReadTimeoutConfig(String pReadTimeoutConfig)
  {
    mReadTimeoutConfig = parseConfig(pReadTimeoutConfig);
  }

  private List<TimeoutConfig> parseConfig(String pConfig)
  {
    String methodName = "parseConfig";

    List<String> configList = FlexCommonUtils.toList(pConfig, "\n");
    List<TimeoutConfig> timeoutConfigs = new ArrayList<TimeoutConfig>();
    for (String config : configList)
    {
      if (!config.startsWith("#"))
      {
        // Only the text before the first '=' and the piece after it are used. For example, "x=y=5"
        // takes the pattern x and then fails to parse y as the timeout.
        String[] configProperty = config.split("=");

        // A line with no '=' splits into one piece and is skipped without a warning.
        if (configProperty.length > 1)
        {
          String regularExpression = configProperty[0].trim();
          try
          {
            TimeoutConfig timeoutConfig = new TimeoutConfig();

            Pattern pattern = Pattern.compile(regularExpression);
            timeoutConfig.setPattern(pattern);
            timeoutConfig.setTimeOut(Integer.parseInt(configProperty[1].trim()));
            timeoutConfigs.add(timeoutConfig);
          }
          catch (Exception e)
          {
            // A bad pattern or a non-numeric timeout drops only this entry, because the add comes
            // after both parse steps. The other entries are still kept.
            LOG.logWarning(methodName, e, "Ignoring invalid config entry {0}", config);
          }
        }
      }
    }

    return timeoutConfigs;
  }
}
