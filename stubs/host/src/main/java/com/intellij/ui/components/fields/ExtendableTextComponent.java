// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.components.fields;

import javax.swing.Icon;

public interface ExtendableTextComponent {
  void addExtension(Extension extension);

  interface Extension {
    Icon getIcon(boolean hovered);

    default boolean isIconBeforeText() {
      return false;
    }

    default int getIconGap() {
      return 0;
    }
  }
}
