/*
 * Holds one icon constant that is loaded once at class initialization by passing its SVG path,
 * cache key and flags to the platform icon manager.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class DataprocIcons {
  public static final @NotNull Icon Dataproc = load("icons/dataproc.svg", -2047236138, 0);

  /**
   * Resolves the path through the loader that loaded this class.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, DataprocIcons.class.getClassLoader(), cacheKey, flags);
  }
}
