/*
 * Holds a single icon, loaded once during class initialization by a private helper that resolves
 * its path through this class's own class loader.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class BigdatatoolsJupyterIcons {
  public static final Icon ClearOutputs = load("icons/clearOutputs.svg", 1204293107, 2);

  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, BigdatatoolsJupyterIcons.class.getClassLoader(), cacheKey, flags);
  }
}
