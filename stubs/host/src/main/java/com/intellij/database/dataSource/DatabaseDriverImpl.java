// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.dataSource;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.ui.classpath.SingleRootClasspathElement;

import javax.swing.Icon;
import java.util.List;
import java.util.UUID;

public class DatabaseDriverImpl extends UserDataHolderBase implements DatabaseDriver {
  private final String myId = UUID.randomUUID().toString();
  private final String myName;
  private final String myDriverClass;
  private List<SingleRootClasspathElement> myClasspath = List.of();
  private Icon myIcon;

  public DatabaseDriverImpl(String name, String driverClass) {
    myName = name;
    myDriverClass = driverClass;
  }

  @Override
  public String getId() {
    return myId;
  }

  @Override
  public String getName() {
    return myName;
  }

  public String getDriverClass() {
    return myDriverClass;
  }

  @Override
  public List<SingleRootClasspathElement> getAdditionalClasspathElements() {
    return myClasspath;
  }

  @Override
  public void setAdditionalClasspathElements(List<SingleRootClasspathElement> elements) {
    myClasspath = List.copyOf(elements);
  }

  public Icon getIcon() {
    return myIcon;
  }

  public void setIcon(Icon icon) {
    myIcon = icon;
  }

  @Override
  public LocalDataSource createDataSource(String name) {
    LocalDataSource dataSource = new LocalDataSource();
    dataSource.setName(name);
    dataSource.setDatabaseDriver(this);
    return dataSource;
  }
}
