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

    default String getTooltip() {
      return null;
    }

    default Runnable getActionOnClick() {
      return null;
    }

    default Runnable getActionOnClick(java.awt.event.InputEvent inputEvent) {
      return getActionOnClick();
    }

    static Extension create(Icon icon, Icon hoverIcon, String tooltip, Runnable action) {
      return new Extension() {
        @Override
        public Icon getIcon(boolean hovered) {
          return hovered && hoverIcon != null ? hoverIcon : icon;
        }

        @Override
        public String getTooltip() {
          return tooltip;
        }

        @Override
        public Runnable getActionOnClick() {
          return action;
        }
      };
    }
  }
}
