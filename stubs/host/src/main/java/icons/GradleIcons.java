// Stand-in for the IDE host, written from this project's calls.
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

public final class GradleIcons {
  public static final Icon Gradle = IconManager.getInstance().getIcon("icons/Gradle.svg", GradleIcons.class.getClassLoader());
  public static final Icon GradleFile = IconManager.getInstance().getIcon("icons/GradleFile.svg", GradleIcons.class.getClassLoader());
}
