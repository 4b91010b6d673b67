// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.components.fields;

import javax.swing.JLabel;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class ExpandableSupport {
  /** A label showing the extension's icon; a click runs the extension's action. */
  public static JLabel createLabel(ExtendableTextComponent.Extension extension) {
    JLabel label = new JLabel(extension.getIcon(false));
    label.setToolTipText(extension.getTooltip());
    label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    label.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        Runnable action = extension.getActionOnClick();
        if (action != null) action.run();
      }

      @Override
      public void mouseEntered(MouseEvent e) {
        label.setIcon(extension.getIcon(true));
      }

      @Override
      public void mouseExited(MouseEvent e) {
        label.setIcon(extension.getIcon(false));
      }
    });
    return label;
  }
}
