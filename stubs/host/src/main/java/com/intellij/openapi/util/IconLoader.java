// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.util;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

/** Any path gives a blank 16x16 icon, so no image files are needed. */
public final class IconLoader {
  private IconLoader() {
  }

  public static Icon getIcon(String path) {
    return IconManager.getInstance().getIcon(path, IconLoader.class.getClassLoader());
  }

  public static Icon getIcon(String path, Class<?> aClass) {
    return IconManager.getInstance().getIcon(path, aClass.getClassLoader());
  }

  public static Icon getIcon(String path, ClassLoader classLoader) {
    return IconManager.getInstance().getIcon(path, classLoader);
  }
}
