/*
 * Exposes two icons as constants, each loaded once during class initialization by a private helper
 * that resolves the SVG path through this class's own class loader.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class BigdatatoolsHiveMetastoreIcons {
  public static final Icon Apache_hive = load("icons/apache_hive.svg", -1771372288, 0);

  public static final Icon HiveToolWindow = load("icons/hiveToolWindow.svg", 1254301675, 2);

  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, BigdatatoolsHiveMetastoreIcons.class.getClassLoader(), cacheKey, flags);
  }
}
