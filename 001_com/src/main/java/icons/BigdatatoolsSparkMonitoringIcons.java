package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Icons of Spark monitoring; each loads once, when this class is first initialized.
 */
public final class BigdatatoolsSparkMonitoringIcons {
  public static final Icon Spark = load("icons/spark.svg", 0, 2);

  public static final class States {
    public static final Icon Pending = load("icons/states/pending.svg", 0, 2);
  }

  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, BigdatatoolsSparkMonitoringIcons.class.getClassLoader(), cacheKey, flags);
  }
}
