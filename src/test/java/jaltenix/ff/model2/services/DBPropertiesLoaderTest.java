/*
 * Reads FlexProperties from an in-memory H2 database, whose FLEX_PROPERTIES table is created by
 * the flex_properties.sql script stored next to DBPropertiesLoader. The tests check typed reads,
 * defaults, caching until forceReload, and that a database that cannot be opened leaves every
 * lookup missing.
 */
package jaltenix.ff.model2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import jaltenix.ff.common.core.properties.FlexProperties;
import jaltenix.ff.common.core.properties.PropertiesLoaderType;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.MissingResourceException;

import org.junit.Test;

public class DBPropertiesLoaderTest
{
  /**
   * Each value is bound as a string to the placeholders in order, starting at 1, and then one
   * update is run.
   */
  private static void execute(Connection pConnection, String pSql, String... pValues) throws Exception
  {
    PreparedStatement statement = pConnection.prepareStatement(pSql);
    for (int i = 0; i < pValues.length; i++)
    {
      statement.setString(i + 1, pValues[i]);
    }
    statement.executeUpdate();
    statement.close();
  }

  @Test
  public void rowsReadBackAndReload() throws Exception
  {
    // DB_CLOSE_DELAY=-1 keeps the in-memory database alive while connections close, so
    // FlexProperties, which opens its own connection from this URL, sees the same rows.
    String url = "jdbc:h2:mem:flexprops;DB_CLOSE_DELAY=-1";
    Connection connection = DriverManager.getConnection(url);
    execute(connection, FlexFileUtils.readFileAsString(
        DBPropertiesLoader.class.getResourceAsStream("flex_properties.sql")));
    String insert = "INSERT INTO FLEX_PROPERTIES (PROPERTY_KEY, PROPERTY_VALUE) VALUES (?, ?)";
    execute(connection, insert, "s", "v");
    execute(connection, insert, "n", "5");
    // The list value has uneven spacing, and getList still gives trimmed items.
    execute(connection, insert, "l", "a, b,c");

    FlexProperties properties = new FlexProperties(url, PropertiesLoaderType.DATABASE);
    assertEquals("v", properties.getString("s"));
    assertEquals(5, properties.getInteger("n"));
    assertEquals(Arrays.asList("a", "b", "c"), properties.getList("l"));
    assertEquals("d", properties.getString("missing", "d"));

    execute(connection, "UPDATE FLEX_PROPERTIES SET PROPERTY_VALUE = ? WHERE PROPERTY_KEY = ?", "changed", "s");
    // Values are cached after the first load, so the update stays invisible until forceReload
    // reads the table again.
    assertEquals("v", properties.getString("s"));
    properties.forceReload();
    assertEquals("changed", properties.getString("s"));
    connection.close();
  }

  @Test
  public void unreachableDatabaseLeavesNoData()
  {
    // IFEXISTS=TRUE makes H2 refuse to create the missing database. Construction still succeeds,
    // but every lookup then throws MissingResourceException.
    FlexProperties properties = new FlexProperties("jdbc:h2:mem:nosuchdb;IFEXISTS=TRUE", PropertiesLoaderType.DATABASE);
    try
    {
      properties.getString("s");
      fail("no data");
    }
    catch (MissingResourceException expected)
    {
    }
  }
}
