// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.util;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnectionCore;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.introspection.DBIntrospector;
import com.intellij.database.model.ModelFactory;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

/** Synchronizes a data source: the registered Spark introspector reads its model on a pooled thread. */
public final class DataSourceUtil {
  private static final ExtensionPointName<DBIntrospector.Factory> INTROSPECTORS = ExtensionPointName.create("com.intellij.database.introspector");
  private static final Map<LocalDataSource, BasicElement> ourModels = new ConcurrentHashMap<>();

  private DataSourceUtil() {
  }

  public static Future<?> performAutoSyncTask(Project project, LocalDataSource dataSource) {
    return ApplicationManager.getApplication().executeOnPooledThread(() -> {
      DatabaseConnectionCore connection = () -> () -> dataSource;
      for (DBIntrospector.Factory factory : INTROSPECTORS.getExtensionList()) {
        ourModels.put(dataSource, factory.createIntrospector(Dbms.SPARK, project, new ModelFactory()).introspect(connection));
      }
    });
  }

  /** The model the last synchronization read, or null. */
  public static BasicElement getModel(LocalDataSource dataSource) {
    return ourModels.get(dataSource);
  }
}
