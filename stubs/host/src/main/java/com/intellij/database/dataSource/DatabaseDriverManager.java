// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.dataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The drivers of the application, kept in memory. */
public final class DatabaseDriverManager {
  private static final DatabaseDriverManager ourInstance = new DatabaseDriverManager();
  private final List<DatabaseDriver> myDrivers = new CopyOnWriteArrayList<>();

  public static DatabaseDriverManager getInstance() {
    return ourInstance;
  }

  public List<DatabaseDriver> getDrivers() {
    return List.copyOf(myDrivers);
  }

  public DatabaseDriver getDriver(String id) {
    return myDrivers.stream().filter(d -> d.getId().equals(id)).findFirst().orElse(null);
  }

  public DatabaseDriver createDriver(String name, String driverClass, String templateId) {
    DatabaseDriverImpl driver = new DatabaseDriverImpl(name, driverClass);
    myDrivers.add(driver);
    return driver;
  }

  /** Keeps the driver's changes: it replaces the stored driver of the same id. */
  public void updateDriver(DatabaseDriver driver) {
    myDrivers.removeIf(d -> d.getId().equals(driver.getId()));
    myDrivers.add(driver);
  }

  public void removeDriver(DatabaseDriver driver) {
    myDrivers.remove(driver);
  }
}
