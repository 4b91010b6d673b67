// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.tabs;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import java.util.ArrayList;
import java.util.List;

/** Tabs over a Swing tab pane. */
public class JBTabsImpl {
  private final JTabbedPane pane = new JTabbedPane();
  private final List<TabInfo> tabs = new ArrayList<>();
  private final List<TabsListener> listeners = new ArrayList<>();
  private TabInfo selected;

  public JBTabsImpl(Disposable parent) {
    pane.addChangeListener(e -> {
      int index = pane.getSelectedIndex();
      TabInfo newSelection = index >= 0 && index < tabs.size() ? tabs.get(index) : null;
      TabInfo old = selected;
      if (old == newSelection) return;
      selected = newSelection;
      for (TabsListener listener : new ArrayList<>(listeners)) listener.selectionChanged(old, newSelection);
    });
  }

  public TabInfo addTab(TabInfo info) {
    tabs.add(info);
    pane.addTab(info.getText(), info.getComponent());
    info.setOnChange(() -> {
      int index = tabs.indexOf(info);
      if (index >= 0) pane.setTitleAt(index, info.getText());
    });
    if (selected == null) selected = info;
    return info;
  }

  public List<TabInfo> getTabs() {
    return new ArrayList<>(tabs);
  }

  public TabInfo getSelectedInfo() {
    return selected;
  }

  public Object select(TabInfo info, boolean requestFocus) {
    int index = tabs.indexOf(info);
    if (index >= 0) pane.setSelectedIndex(index);
    return null;
  }

  public void addListener(TabsListener listener) {
    listeners.add(listener);
  }

  public JComponent getComponent() {
    return pane;
  }
}
