/*
 * Holds one icon constant that is loaded once, when the class initializes, by passing its SVG
 * resource path, cache key and flags to the platform icon manager.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class BigdatatoolsSftpIcons {
  public static final @NotNull Icon Sftp = load("icons/sftp.svg", -440995753, 0);

  /**
   * Resolves the resource through the loader that loaded this class, so the path is relative to
   * that loader's resources.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, BigdatatoolsSftpIcons.class.getClassLoader(), cacheKey, flags);
  }
}
