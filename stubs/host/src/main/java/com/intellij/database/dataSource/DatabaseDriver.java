// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.dataSource;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.ui.classpath.SingleRootClasspathElement;

import java.util.List;

/** A JDBC driver definition of the Database plug-in. */
public interface DatabaseDriver extends UserDataHolder {
  Key<Boolean> CAN_LOAD_TABLES = Key.create("DatabaseDriver.CAN_LOAD_TABLES");

  String getId();

  String getName();

  List<SingleRootClasspathElement> getAdditionalClasspathElements();

  void setAdditionalClasspathElements(List<SingleRootClasspathElement> elements);

  LocalDataSource createDataSource(String name);
}
