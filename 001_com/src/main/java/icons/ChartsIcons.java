/*
 * Holds eight chart-type icon constants, all loaded from SVG files in one chart folder when the
 * class initializes, through one helper that hands path, cache key and flags to the platform icon
 * manager.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class ChartsIcons {
  /**
   * Each initializer runs in textual order during class initialization, and none depends on
   * another.
   */
  public static final @NotNull Icon ChartArea = load("icons/chart/chartArea.svg", -1654052607, 2);

  public static final @NotNull Icon ChartAreaRange = load("icons/chart/chartAreaRange.svg", -2033459997, 2);

  public static final @NotNull Icon ChartBar = load("icons/chart/chartBar.svg", 903618347, 2);

  public static final @NotNull Icon ChartBubble = load("icons/chart/chartBubble.svg", -1470103434, 2);

  public static final @NotNull Icon ChartLine = load("icons/chart/chartLine.svg", 1605269728, 2);

  public static final @NotNull Icon ChartPie = load("icons/chart/chartPie.svg", 667702312, 2);

  public static final @NotNull Icon ChartScatter = load("icons/chart/chartScatter.svg", 757533403, 2);

  public static final @NotNull Icon ChartStock = load("icons/chart/chartStock.svg", -1964843464, 2);

  /**
   * The class's own class loader is passed, so each path resolves among that loader's resources;
   * all eight constants use flags 2.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, ChartsIcons.class.getClassLoader(), cacheKey, flags);
  }
}
