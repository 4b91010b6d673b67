// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.actions;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.fields.ExtendableTextField;
import com.intellij.util.ui.components.BorderLayoutPanel;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * A search popup's content: a search field over a result list. Subclasses build the layout in init() and give the list
 * and its renderer.
 */
public abstract class BigPopupUI extends BorderLayoutPanel implements Disposable {
  public enum ViewType { FULL, SHORT }

  protected final Project myProject;
  protected ExtendableTextField mySearchField;
  protected JBList<Object> myResultsList;
  protected JPanel suggestionsPanel;
  protected Runnable searchFinishedHandler = () -> { };
  private ViewType myViewType = ViewType.SHORT;

  public BigPopupUI(Project project) {
    myProject = project;
    getAccessibleContext();
  }

  public abstract JBList<Object> createList();

  protected abstract ListCellRenderer<Object> createCellRenderer();

  public abstract String getInitialHint();

  public abstract String getAccessibleName();

  public void init() {
    if (mySearchField == null) mySearchField = createSearchField();
    if (myResultsList == null) {
      myResultsList = createList();
      installScrollingActions();
    }
    myResultsList.setCellRenderer(createCellRenderer());
    addToTop(mySearchField);
    // The list is added directly, without the scroll pane that the platform's init wraps around
    // the results.
    addToCenter(myResultsList);
  }

  protected ExtendableTextField createSearchField() {
    ExtendableTextField field = new ExtendableTextField("", 0);
    field.getEmptyText().setText(getInitialHint());
    return field;
  }

  /** Up and Down in the search field move the list selection. */
  protected void installScrollingActions() {
    bind(KeyEvent.VK_UP, "bigPopup.up", -1);
    bind(KeyEvent.VK_DOWN, "bigPopup.down", 1);
  }

  private void bind(int key, String name, int delta) {
    mySearchField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(key, 0), name);
    mySearchField.getActionMap().put(name, new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        int size = myResultsList.getModel().getSize();
        if (size == 0) return;
        int index = Math.floorMod(myResultsList.getSelectedIndex() + delta, size);
        myResultsList.setSelectedIndex(index);
        myResultsList.ensureIndexIsVisible(index);
      }
    });
  }

  public void updateViewType(ViewType viewType) {
    myViewType = viewType;
    if (suggestionsPanel != null) suggestionsPanel.setVisible(viewType == ViewType.FULL);
  }

  public void setSearchFinishedHandler(Runnable handler) {
    searchFinishedHandler = handler;
  }

  @Override
  public void dispose() {
  }
}
