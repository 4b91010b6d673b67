// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.dataSource;

/** An open connection to a data source. */
public interface DatabaseConnectionCore {
  DatabaseConnectionPoint getConnectionPoint();
}
