/*
 * Exposes four icons as static constants, two of them for bookmarks, each loaded once during class
 * initialization. The private helper resolves every path through this class's own class loader, so
 * the SVGs must sit in this class's resources.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class BigdatatoolsKafkaIcons {
  public static final Icon Kafka = load("icons/kafka.svg", 530310811, 0);

  public static final Icon KafkaToolWindow = load("icons/kafkaToolWindow.svg", 2045665598, 2);

  public static final Icon Bookmark_off = load("icons/bookmark_off.svg", 2071958187, 0);

  public static final Icon Bookmark_on = load("icons/bookmark_on.svg", 1739320840, 0);

  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, BigdatatoolsKafkaIcons.class.getClassLoader(), cacheKey, flags);
  }
}
