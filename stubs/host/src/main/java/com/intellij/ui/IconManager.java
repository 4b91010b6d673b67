// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

/** Every icon is a blank 16x16 icon that remembers its path, so no image files are needed. */
public class IconManager {
  private static final IconManager INSTANCE = new IconManager();

  public static IconManager getInstance() {
    return INSTANCE;
  }

  public Icon loadRasterizedIcon(String path, ClassLoader classLoader, int cacheKey, int flags) {
    return new BlankIcon(path);
  }

  public Icon getIcon(String path, ClassLoader classLoader) {
    return new BlankIcon(path);
  }

  public Icon getIcon(String path, Class<?> aClass) {
    return new BlankIcon(path);
  }

  public static final class BlankIcon implements Icon {
    private final String path;

    BlankIcon(String path) {
      this.path = path;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
      return 16;
    }

    @Override
    public int getIconHeight() {
      return 16;
    }

    @Override
    public String toString() {
      return path;
    }
  }
}
