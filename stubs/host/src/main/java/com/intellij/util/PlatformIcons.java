// Stand-in for the host, written from this project's calls.
package com.intellij.util;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public interface PlatformIcons {
  Icon SYMLINK_ICON = IconLoader.getIcon("/nodes/symlink.svg");
}
