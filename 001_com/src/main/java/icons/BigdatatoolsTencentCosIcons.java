/*
 * Holds one icon constant, built once at class initialization by passing its SVG path, cache key
 * and flags to the platform icon manager.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class BigdatatoolsTencentCosIcons {
  public static final @NotNull Icon Tencent = load("icons/tencent.svg", 713925004, 0);

  /**
   * Uses this class's class loader, so the relative path resolves among the resources visible to
   * that loader.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, BigdatatoolsTencentCosIcons.class.getClassLoader(), cacheKey, flags);
  }
}
