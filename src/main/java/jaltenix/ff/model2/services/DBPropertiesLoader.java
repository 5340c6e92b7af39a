package jaltenix.ff.model2.services;

import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.properties.FlexPropertiesLoader;
import jaltenix.ff.common.core.properties.PropertiesDataHolder;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads properties from the FLEX_PROPERTIES table (see flex_properties.sql beside this class) for
 * the FlexProperties implementation. The name of a DATABASE FlexProperties is the JDBC URL of the
 * database instance.
 */
public class DBPropertiesLoader extends FlexPropertiesLoader
{
  private static final String CLZ_NAM = DBPropertiesLoader.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

  /**
   * Every row is read. For a duplicate key, the last row the result set returns wins.
   */
  private static final String SELECT_PROPERTIES = "SELECT PROPERTY_KEY, PROPERTY_VALUE FROM FLEX_PROPERTIES";

  public DBPropertiesLoader()
  {
    // Empty
  }

  /**
   * Loads the properties from the database named by this loader.
   * 
   * @return the data holder with the loaded properties.
   */
  @Override
  protected PropertiesDataHolder checkAndLoad()
  {
    String methodName = "checkAndLoad";
    LOG.logFinerEntering(methodName);

    // An existing holder is updated in place, so a reload changes the same object that earlier
    // callers hold.
    PropertiesDataHolder currentData = getPropertiesDataHolder();

    if(currentData == null)
    {
      currentData = new PropertiesDataHolder();
    }

    Map<String, String> newData = null;
    Connection connection = null;
    Statement statement = null;
    ResultSet resultSet = null;

    try
    {
      // Set before connecting so the holder carries its name even when the load fails.
      currentData.setName(getName());

      LOG.logInfo(methodName, "Loading properties from the database");
      // The loader name is the JDBC URL. No user or password is passed separately, so the URL must
      // carry any credentials it needs.
      connection = DriverManager.getConnection(getName());
      statement = connection.createStatement();
      resultSet = statement.executeQuery(SELECT_PROPERTIES);

      Map<String, String> data = new HashMap<String, String>();

      while(resultSet.next())
      {
        // A NULL column value is stored as null.
        data.put(resultSet.getString(1), resultSet.getString(2));
      }

      // Assigned only after the whole result is read, so a failure partway leaves newData null
      // rather than partial.
      newData = data;
    }
    catch (Exception e)
    {
      // The lone exception parameter is logged as the record's thrown. The failure is not
      // rethrown.
      LOG.logWarning(methodName, "Properties database load exception.", e);
    }
    finally
    {
      // Resources are closed in reverse order of opening, on both success and failure.
      FlexCommonUtils.closeJDBCResource(resultSet);
      FlexCommonUtils.closeJDBCResource(statement);
      FlexCommonUtils.closeJDBCResource(connection);
    }

    // A failed load leaves the holder with no data.
    currentData.setData(newData);

    LOG.logFinerExiting(methodName, currentData);

    return currentData;
  }
}
