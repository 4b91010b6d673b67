/*
 * Icons of the Databricks connection and its library kinds, each loaded once when the class
 * initializes.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * The icons of the Databricks connection and of the library kinds its dialogs offer.
 */
public final class BigdatatoolsDatabricksIcons {
  public static final Icon Databricks = load("icons/databricks.svg", 1123581321, 0);

  public static final Icon Maven = load("icons/maven.svg", 345589144, 0);

  public static final Icon Python = load("icons/python.svg", 233377610, 0);

  public static final Icon RPackages = load("icons/rPackages.svg", 987159725, 0);

  /**
   * Loads through IconManager with this class's loader, so the paths resolve against this plugin's
   * resources. The cache key and flags are passed through unchanged.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, BigdatatoolsDatabricksIcons.class.getClassLoader(), cacheKey, flags);
  }
}
