// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.MenuItemPresentationFactory;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.stubhost.ActionUi;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import java.awt.Component;
import java.awt.event.InputEvent;

public class PopupFactoryImpl {
  public static class ActionGroupPopup implements JBPopup {
    private final ActionGroup group;
    private final String place;
    private final JPopupMenu menu = new JPopupMenu();
    private boolean showSubmenuOnHover;

    public ActionGroupPopup(String title, ActionGroup group, DataContext dataContext, boolean showNumbers, boolean useAlphaAsNumbers,
                            boolean showDisabledActions, boolean honorActionMnemonics, Runnable disposeCallback, int maxRowCount,
                            Object preselectCondition, String place, MenuItemPresentationFactory presentationFactory,
                            boolean autoSelection) {
      this.group = group;
      this.place = place;
    }

    public void setShowSubmenuOnHover(boolean value) {
      showSubmenuOnHover = value;
    }

    @Override
    public void show(RelativePoint point) {
      Component component = point.getComponent();
      ActionUi.INSTANCE.fillMenu(menu, group, place, component);
      if (component != null) menu.show(component, point.getPoint().x, point.getPoint().y);
    }

    @Override
    public void showUnderneathOf(Component owner) {
      show(new RelativePoint(owner, new java.awt.Point(0, owner.getHeight())));
    }

    @Override
    public void closeOk(InputEvent e) {
      menu.setVisible(false);
    }

    @Override
    public void cancel() {
      menu.setVisible(false);
    }
  }
}
