// Stand-in for the IDE host, written from this project's calls.
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

public final class MavenIcons {
  public static final Icon MavenProject = IconManager.getInstance().getIcon("icons/MavenProject.svg", MavenIcons.class.getClassLoader());
}
