// Stand-in for the IDE host, written from this project's calls.
package org.jetbrains.plugins.scala.icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

public final class Icons {
  public static final Icon SBT = IconManager.getInstance().getIcon("org/jetbrains/plugins/scala/images/sbt.svg", Icons.class.getClassLoader());
}
