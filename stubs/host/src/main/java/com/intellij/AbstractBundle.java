// Stand-in for the IDE host, written from this project's calls.
package com.intellij;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Messages from messages/*.properties on the classpath; {0}.. are filled by MessageFormat. */
public abstract class AbstractBundle {
  private final String pathToBundle;
  private volatile ResourceBundle bundle;

  protected AbstractBundle(String pathToBundle) {
    this.pathToBundle = pathToBundle;
  }

  public static String message(ResourceBundle bundle, String key, Object... params) {
    String value;
    try {
      value = bundle.getString(key);
    }
    catch (MissingResourceException e) {
      return "!" + key + "!";
    }
    return params.length == 0 && !value.contains("''") ? value : new MessageFormat(value).format(params);
  }

  public ResourceBundle getResourceBundle() {
    ResourceBundle result = bundle;
    if (result == null) {
      // The bundle is always loaded for Locale.ROOT in this stub, unlike the IntelliJ Platform,
      // which picks the user's locale or language pack.
      result = ResourceBundle.getBundle(pathToBundle, java.util.Locale.ROOT, getClass().getClassLoader());
      bundle = result;
    }
    return result;
  }

  public String getMessage(String key, Object... params) {
    return message(getResourceBundle(), key, params);
  }

  public boolean containsKey(String key) {
    return getResourceBundle().containsKey(key);
  }
}
