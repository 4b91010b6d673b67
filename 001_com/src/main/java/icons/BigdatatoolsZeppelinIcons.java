/*
 * Holds six icon constants, loaded in declaration order when the class initializes, each by
 * passing its SVG path, cache key and flags to the platform icon manager.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class BigdatatoolsZeppelinIcons {
  /**
   * Constants here pass flags 2 or 0 unchanged, and the icon manager alone interprets them.
   */
  public static final @NotNull Icon InsertRowAbove = load("icons/insertRowAbove.svg", -261810356, 2);

  public static final @NotNull Icon InsertRowBelow = load("icons/insertRowBelow.svg", -1954672926, 2);

  public static final @NotNull Icon InteractiveNote = load("icons/interactiveNote.svg", 1933525301, 0);

  public static final @NotNull Icon Zeppelin = load("icons/zeppelin.svg", -1629600425, 0);

  public static final @NotNull Icon ZeppelinFile = load("icons/zeppelinFile.svg", -1494369792, 0);

  public static final @NotNull Icon ZeppelinToolWindow = load("icons/zeppelinToolWindow.svg", -1300977659, 2);

  /**
   * The paths are looked up through this class's own class loader, so the SVG files must be
   * resources visible to it.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, BigdatatoolsZeppelinIcons.class.getClassLoader(), cacheKey, flags);
  }
}
