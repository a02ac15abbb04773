/*
 * Wraps one JDBC connection, opened in the constructor, and runs SQL on it. The inner Query class
 * builds SELECT text step by step, and its run method passes that text to the private query
 * method, which returns each row as a map from column name to value. The execute method runs any
 * other statement. For MySQL URLs, each call first switches to the schema named by the URL's last
 * path segment. Statement and result live in shared fields that are closed after each call, so
 * overlapping calls on one instance would overwrite each other's handles; close releases the
 * connection.
 */
package com.renlavex.devplugins.utils;

import com.renlavex.devplugins.constant.DatabaseType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DatabaseExecutor implements AutoCloseable
{

   private String url;
   private String username;
   private String password;
   private DatabaseType databaseType;

   private Connection connection;
   private PreparedStatement statement;
   private ResultSet result;

   public DatabaseExecutor(String url, String dbUserName, String dbUserPass) throws ClassNotFoundException, SQLException
   {
      this.url = url;
      this.username = dbUserName;
      this.password = dbUserPass;

      // Any URL containing mysql, in any letter case, counts as MySQL; every other URL, e.g. a
      // jdbc:postgresql one, is treated as Oracle.
      databaseType = url.toLowerCase().contains("mysql") ? DatabaseType.MY_SQL : DatabaseType.ORACLE;

      createConnection();
   }

   /**
    * Loads the driver class by name before DriverManager is asked; a driver missing from the
    * classpath surfaces as ClassNotFoundException from the constructor.
    */
   private void createConnection() throws ClassNotFoundException, SQLException
   {
      switch (databaseType)
      {
         case ORACLE:
            Class.forName("oracle.jdbc.driver.OracleDriver");
            break;
         case MY_SQL:
            Class.forName("com.mysql.jdbc.Driver");
            break;
         default:
            throw new UnsupportedOperationException("Database type " + databaseType + " is not supported!");
      }

      connection = DriverManager.getConnection(url, username, password);
   }

   /**
    * Columns are joined with commas and no spaces, e.g. select("a", "b") starts SELECT a,b; chain
    * from and where, then call run.
    */
   public Query select(String... columns)
   {
      return new Query("SELECT " + StringUtils.join(columns, ","));
   }

   public <T extends Iterable<String>> Query select(T columns)
   {
      return new Query("SELECT " + StringUtils.join(columns, ","));
   }

   private List<Map<String, Object>> query(Query query) throws Exception
   {
      return this.query(query.toString());
   }

   /**
    * On MySQL, a USE statement runs first on the same connection and a missing trailing semicolon
    * is added; a URL without a schema fails before any SQL is sent.
    */
   private List<Map<String, Object>> query(String sql) throws Exception
   {
      String modifiedSql = null;
      if (DatabaseType.MY_SQL.equals(databaseType))
      {
         String schema = getSchemaFromUrl(url);
         if (StringUtils.isBlank(schema))
         {
            throw new Exception("Database URL does not include a schema name!");
         }

         this.executeWithoutSchemaSetting("USE " + schema + ";");
         modifiedSql = sql.endsWith(";") ? sql : sql + ";";
      }
      else
      {
         modifiedSql = sql;
      }

      try
      {
         statement = connection.prepareStatement(modifiedSql);

         result = statement.executeQuery();

         List<String> fieldList = new ArrayList<String>();
         // Column names are read once from the metadata using JDBC's 1-based index, then reused as
         // the map keys for every row.
         for (int colIndx = 1; colIndx <= result.getMetaData().getColumnCount(); ++colIndx)
            fieldList.add(result.getMetaData().getColumnName(colIndx));

         List<Map<String, Object>> resultMapList = new ArrayList<Map<String, Object>>();
         while (result.next())
         {
            Map<String, Object> resultMap = new HashMap<String, Object>();
            resultMapList.add(resultMap);
            for (String fieldName : fieldList)
               resultMap.put(fieldName, result.getObject(fieldName));
         }

         return resultMapList;
      }
      finally
      {
         // Runs whether the query succeeds or throws; the rows have already been copied into maps,
         // so they stay readable after the close.
         closeStatementAndResult();
      }
   }

   private String getSchemaFromUrl(String url)
   {
      String[] split = url.split("\\/");
      return split.length == 0 ? null : StringUtils.substringBefore(split[split.length - 1], "?");
   }

   private boolean safeUpdatesExecuted = false;

   /**
    * On MySQL, sets SQL_SAFE_UPDATES to 0 so UPDATE or DELETE without a key-based WHERE is
    * accepted, then selects the schema. Returns JDBC's execute result, which is true when the
    * statement produced a result set.
    */
   public boolean execute(String sql) throws Exception
   {
      String modifiedSql = null;
      if (DatabaseType.MY_SQL.equals(databaseType))
      {
         String schema = this.getSchemaFromUrl(url);
         if (StringUtils.isBlank(schema))
         {
            throw new Exception("Database URL does not include a schema name!");
         }

         this.executeWithoutSchemaSetting("SET SQL_SAFE_UPDATES = 0;");
         this.executeWithoutSchemaSetting("USE " + schema + ";");
         modifiedSql = sql.endsWith(";") ? sql : sql + ";";
      }
      else
      {
         modifiedSql = sql;
      }

      safeUpdatesExecuted = false;
      return this.executeWithoutSchemaSetting(modifiedSql);
   }

   /**
    * Runs sql as given, with no schema switch or semicolon handling; the statement is closed
    * whether the execution succeeds or throws.
    */
   private boolean executeWithoutSchemaSetting(String sql) throws Exception
   {
      try
      {
         statement = connection.prepareStatement(sql);
         return statement.execute();
      }
      finally
      {
         closeStatementAndResult();
      }
   }

   private void closeStatementAndResult() throws SQLException
   {
      if (statement != null)
      {
         statement.close();
      }
      if (result != null)
      {
         result.close();
      }
   }

   /**
    * Each step has its own try, so a failure while closing the statement still lets the connection
    * close; errors in either step are swallowed.
    */
   @Override
   public void close() throws Exception
   {
      try
      {
         closeStatementAndResult();
      }
      catch (Exception e)
      {
         // ignore error
      }
      try
      {
         if (connection != null)
            connection.close();
      }
      catch (Exception e)
      {
         // ignore error
      }
   }

   /**
    * Non-static, so run can reach the executor whose select created this query.
    */
   public class Query
   {

      private StringBuilder query;

      Query(String fromStatement)
      {
         query = new StringBuilder(fromStatement);
      }

      /**
       * Each clause wraps its argument in parentheses. E.g.
       * select("a").from("T").where("id").in("1,2") yields SELECT a FROM (T) WHERE (id) IN (1,2),
       * so a where used before in must end with the column being tested.
       */
      public Query from(String table)
      {
         return appendStatement("FROM (" + table + ")");
      }

      public Query where(String whereClause)
      {
         return appendStatement("WHERE (" + whereClause + ")");
      }

      public Query in(String inClause)
      {
         return appendStatement("IN (" + inClause + ")");
      }

      /**
       * Separates clauses with one space and returns this so that calls can be chained.
       */
      private Query appendStatement(String statement)
      {
         if (query.length() > 0)
         {
            query.append(" ");
         }
         query.append(statement);
         return this;
      }

      public List<Map<String, Object>> run() throws Exception
      {
         return DatabaseExecutor.this.query(this);
      }

      @Override
      public String toString()
      {
         return query.toString();
      }
   }
}
