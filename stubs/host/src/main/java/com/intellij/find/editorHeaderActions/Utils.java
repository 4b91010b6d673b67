// Stand-in for the IDE host, written from this project's calls.
package com.intellij.find.editorHeaderActions;

import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.ui.popup.PopupState;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class Utils {
  private Utils() {
  }

  /** Shows the list under the component; clicking an entry puts it into the text field. */
  public static void showCompletionPopup(JComponent toolbarComponent, JList<?> list, String title, JTextComponent textField,
                                         String ad, PopupState<JBPopup> popupState) {
    JPopupMenu menu = new JPopupMenu(title);
    menu.add(new JScrollPane(list));
    list.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        Object value = list.getSelectedValue();
        if (value != null) textField.setText(value.toString());
        menu.setVisible(false);
      }
    });
    JComponent owner = toolbarComponent != null ? toolbarComponent : textField;
    menu.show(owner, 0, owner.getHeight());
  }
}
