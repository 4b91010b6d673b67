/*
 * Exposes two icons as constants, loaded during class initialization. The private helper looks up
 * each path through this class's loader, so both SVGs must ship in the same resources.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class BigdatatoolsGlueIcons {
  public static final Icon AwsGlue = load("icons/awsGlue.svg", 659501822, 0);

  public static final Icon AwsGlueToolwindow = load("icons/awsGlueToolwindow.svg", -887481451, 2);

  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, BigdatatoolsGlueIcons.class.getClassLoader(), cacheKey, flags);
  }
}
