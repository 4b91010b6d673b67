// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.dataSource;

public interface DatabaseConnectionPoint {
  LocalDataSource getDataSource();
}
