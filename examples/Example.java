/*
 * Command-line demo that parses key=value arguments with url required. It optionally prints one
 * property from a properties file, with the key defaulting to greeting. It then sends a GET to the
 * url and prints the HTTP status and the response body.
 */
import jaltenix.ff.common.core.cli.FlexCLIOptions;
import jaltenix.ff.common.core.properties.FlexProperties;
import jaltenix.ff.common.core.properties.PropertiesLoaderType;
import jaltenix.ff.common.core.rest.FlexRESTClient;
import jaltenix.ff.common.core.rest.FlexRESTClientResponse;

import java.util.Arrays;

/**
 * Usage: url=URL [props=FILE key=KEY]
 */
public class Example
{
  public static void main(String[] args) throws Exception
  {
    // url is listed as required, so reading it when no url argument was given throws instead of
    // returning null.
    FlexCLIOptions options = new FlexCLIOptions(args, Arrays.asList("url"));
    String url = options.getString("url");

    // props may be absent; the null default is what skips the properties step.
    String props = options.getString("props", null);
    if (props != null)
    {
      FlexProperties properties = new FlexProperties(props, PropertiesLoaderType.FILE);
      String key = options.getString("key", "greeting");
      System.out.println(key + " = " + properties.getString(key));
    }

    FlexRESTClientResponse response = new FlexRESTClient(url).get();
    System.out.println("HTTP " + response.getResponseCode());
    System.out.println(response.getResponseString());
  }
}
