/*
 * Exposes two icons as constants, each loaded once at class initialization by a private helper
 * that resolves the SVG path through this class's own class loader.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class BigdatatoolsFlinkIcons {
  public static final Icon Flink = load("icons/flink.svg", 293657646, 0);

  public static final Icon ToolwindowFlink = load("icons/toolwindowFlink.svg", 1706644981, 2);

  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, BigdatatoolsFlinkIcons.class.getClassLoader(), cacheKey, flags);
  }
}
