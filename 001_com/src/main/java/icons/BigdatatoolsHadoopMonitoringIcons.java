/*
 * Holds a single tool window icon, loaded once when the class is first initialized. The private
 * helper resolves its path through this class's own class loader.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class BigdatatoolsHadoopMonitoringIcons {
  public static final Icon ToolWindowHadoop = load("icons/toolWindowHadoop.svg", 1487788669, 2);

  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, BigdatatoolsHadoopMonitoringIcons.class.getClassLoader(), cacheKey, flags);
  }
}
