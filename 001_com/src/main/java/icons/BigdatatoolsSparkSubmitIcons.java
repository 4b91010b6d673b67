/*
 * Holds one icon constant that is created during class initialization by handing its SVG path,
 * cache key and flags to the shared icon loader below.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class BigdatatoolsSparkSubmitIcons {
  public static final @NotNull Icon Spark = load("icons/spark.svg", -1761121034, 0);

  /**
   * The class's own class loader is passed so the path resolves against the resources bundled with
   * this class.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, BigdatatoolsSparkSubmitIcons.class.getClassLoader(), cacheKey, flags);
  }
}
