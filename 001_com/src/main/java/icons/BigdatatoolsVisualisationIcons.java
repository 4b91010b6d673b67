/*
 * Holds fold, unfold and table-pagination icons as constants, each loaded at class initialization
 * through one shared helper that passes path, cache key and flags to the platform icon manager.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class BigdatatoolsVisualisationIcons {
  public static final @NotNull Icon Fold = load("icons/fold.svg", 962552983, 2);

  /**
   * The nested class initializes separately, on first access to its field, and its initializer
   * reaches the outer private loader.
   */
  public static final class Table {
    public static final @NotNull Icon Pagination = load("icons/table/pagination.svg", 928956973, 2);
  }

  public static final @NotNull Icon Unfold = load("icons/unfold.svg", -1347957, 2);

  /**
   * Every constant here passes flags 2, and the icon manager interprets that value.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, BigdatatoolsVisualisationIcons.class.getClassLoader(), cacheKey, flags);
  }
}
