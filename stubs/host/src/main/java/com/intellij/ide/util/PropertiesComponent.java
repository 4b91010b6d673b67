// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;
import com.intellij.stubhost.PropertiesStore;

import java.util.Properties;

/** Simple key-value settings, kept as a properties file in the config folder (one for the application, one a project). */
public class PropertiesComponent {
  private final Properties properties;
  private final Runnable save;

  public PropertiesComponent(Properties properties, Runnable save) {
    this.properties = properties;
    this.save = save;
  }

  public static PropertiesComponent getInstance() {
    return PropertiesStore.INSTANCE.forProject(null);
  }

  public static PropertiesComponent getInstance(Project project) {
    return PropertiesStore.INSTANCE.forProject(project);
  }

  public String getValue(String name) {
    synchronized (properties) {
      return properties.getProperty(name);
    }
  }

  public String getValue(String name, String defaultValue) {
    String value = getValue(name);
    return value == null ? defaultValue : value;
  }

  public boolean isValueSet(String name) {
    return getValue(name) != null;
  }

  public boolean getBoolean(String name) {
    return getBoolean(name, false);
  }

  public boolean getBoolean(String name, boolean defaultValue) {
    String value = getValue(name);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public int getInt(String name, int defaultValue) {
    String value = getValue(name);
    try {
      return value == null ? defaultValue : Integer.parseInt(value);
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public long getLong(String name, long defaultValue) {
    String value = getValue(name);
    try {
      return value == null ? defaultValue : Long.parseLong(value);
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public void setValue(String name, String value) {
    synchronized (properties) {
      if (value == null) properties.remove(name);
      else properties.setProperty(name, value);
    }
    // Every change writes the file at once, where the platform keeps values in memory until its
    // settings are saved.
    save.run();
  }

  public void setValue(String name, String value, String defaultValue) {
    setValue(name, value == null || value.equals(defaultValue) ? null : value);
  }

  public void setValue(String name, boolean value) {
    setValue(name, String.valueOf(value));
  }

  public void setValue(String name, boolean value, boolean defaultValue) {
    setValue(name, value == defaultValue ? null : String.valueOf(value));
  }

  public void setValue(String name, int value, int defaultValue) {
    setValue(name, value == defaultValue ? null : String.valueOf(value));
  }

  public void unsetValue(String name) {
    setValue(name, null);
  }
}
