// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.Icon;

public interface IconReplacer {
  <T extends Icon> T replaceIcon(T icon);
}
