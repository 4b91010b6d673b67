// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.dataSource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A data source of a project: its driver, URL, settings and additional properties. */
public class LocalDataSource {
  private final Map<String, String> myAdditionalProperties = new ConcurrentHashMap<>();
  private String myName;
  private DatabaseDriver myDatabaseDriver;
  private String myAuthProviderId;
  private boolean myUseJdbcIntrospector = true;
  private boolean myReadOnly;
  private String myUrl;
  private String myComment;
  private DataSourceSchemaMapping mySchemaMapping = new DataSourceSchemaMapping();

  public String getName() { return myName; }

  public void setName(String name) { myName = name; }

  public DatabaseDriver getDatabaseDriver() { return myDatabaseDriver; }

  public void setDatabaseDriver(DatabaseDriver driver) { myDatabaseDriver = driver; }

  public String getAuthProviderId() { return myAuthProviderId; }

  public void setAuthProviderId(String id) { myAuthProviderId = id; }

  public boolean getUseJdbcIntrospector() { return myUseJdbcIntrospector; }

  public void setUseJdbcIntrospector(boolean value) { myUseJdbcIntrospector = value; }

  public boolean getReadOnly() { return myReadOnly; }

  public void setReadOnly(boolean value) { myReadOnly = value; }

  public String getUrl() { return myUrl; }

  public void setUrl(String url) { myUrl = url; }

  public String getComment() { return myComment; }

  public void setComment(String comment) { myComment = comment; }

  public DataSourceSchemaMapping getSchemaMapping() { return mySchemaMapping; }

  public void setSchemaMapping(DataSourceSchemaMapping mapping) { mySchemaMapping = mapping; }

  public String getAdditionalProperty(String key) { return myAdditionalProperties.get(key); }

  public void setAdditionalProperty(String key, String value) {
    if (value == null) myAdditionalProperties.remove(key);
    else myAdditionalProperties.put(key, value);
  }
}
