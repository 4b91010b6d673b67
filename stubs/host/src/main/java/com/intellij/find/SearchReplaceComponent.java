// Stand-in for the IDE host, written from this project's calls.
package com.intellij.find;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The find bar: a search field, the primary and extra search actions, and a status label. */
public class SearchReplaceComponent extends JPanel implements DataProvider {
  public interface Listener {
    void searchFieldDocumentChanged();

    void replaceFieldDocumentChanged();

    void multilineStateChanged();
  }

  private final JTextField searchField = new JTextField(24);
  private final JLabel status = new JLabel();
  private final List<Listener> listeners = new CopyOnWriteArrayList<>();
  private final List<String> recent = new ArrayList<>();
  private final DataProvider dataProvider;
  private final Color regularBackground = searchField.getBackground();

  private SearchReplaceComponent(Project project, JComponent target, List<AnAction> primary, List<AnAction> extra, DataProvider dataProvider) {
    super(new BorderLayout());
    this.dataProvider = dataProvider;
    JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
    left.add(searchField);
    DefaultActionGroup primaryGroup = new DefaultActionGroup(primary);
    DefaultActionGroup extraGroup = new DefaultActionGroup(extra);
    left.add(ActionManager.getInstance().createActionToolbar("SearchBar", primaryGroup, true).getComponent());
    left.add(ActionManager.getInstance().createActionToolbar("SearchBar", extraGroup, true).getComponent());
    left.add(status);
    add(left, BorderLayout.CENTER);
    searchField.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        fire();
      }

      public void removeUpdate(DocumentEvent e) {
        fire();
      }

      public void changedUpdate(DocumentEvent e) {
        fire();
      }
    });
    for (AnAction action : primary) {
      if (action instanceof com.intellij.find.editorHeaderActions.NextOccurrenceAction) {
        searchField.registerKeyboardAction(e -> performSearch(true), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
      }
    }
  }

  private void performSearch(boolean forward) {
    Object session = getData(SearchSession.KEY.getName());
    if (session instanceof SearchSession) {
      if (forward) ((SearchSession)session).searchForward();
      else ((SearchSession)session).searchBackward();
    }
  }

  private void fire() {
    for (Listener listener : listeners) listener.searchFieldDocumentChanged();
  }

  public static Builder buildFor(Project project, JComponent target) {
    return new Builder(project, target);
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  public JTextComponent getSearchTextComponent() {
    return searchField;
  }

  public void addTextToRecent(JTextComponent component) {
    String text = component.getText();
    if (text != null && !text.isEmpty()) {
      recent.remove(text);
      recent.add(text);
    }
  }

  /**
   * Only the search text is applied here. The IDE's component also sets the replace field's text,
   * shows the replace row when replaceMode is true and switches to a multi-line field when
   * multiline is true, so replaceFieldDocumentChanged and multilineStateChanged are never fired by
   * this stub.
   */
  public void update(String findText, String replaceText, boolean replaceMode, boolean multiline) {
    if (!searchField.getText().equals(findText)) searchField.setText(findText);
  }

  public String getStatusText() {
    return status.getText();
  }

  public void setStatusText(String text) {
    status.setText(text);
  }

  public void setNotFoundBackground() {
    searchField.setBackground(new Color(0xFFCCCC));
  }

  public void setRegularBackground() {
    searchField.setBackground(regularBackground != null ? regularBackground : UIManager.getColor("TextField.background"));
  }

  @Override
  public Object getData(String dataId) {
    return dataProvider == null ? null : dataProvider.getData(dataId);
  }

  public static final class Builder {
    private final Project project;
    private final JComponent target;
    private final List<AnAction> primary = new ArrayList<>();
    private final List<AnAction> extra = new ArrayList<>();
    private DataProvider dataProvider;

    private Builder(Project project, JComponent target) {
      this.project = project;
      this.target = target;
    }

    public Builder addPrimarySearchActions(AnAction... actions) {
      primary.addAll(List.of(actions));
      return this;
    }

    public Builder addExtraSearchActions(AnAction... actions) {
      extra.addAll(List.of(actions));
      return this;
    }

    public Builder withDataProvider(DataProvider provider) {
      dataProvider = provider;
      return this;
    }

    public SearchReplaceComponent build() {
      return new SearchReplaceComponent(project, target, primary, extra, dataProvider);
    }
  }
}
