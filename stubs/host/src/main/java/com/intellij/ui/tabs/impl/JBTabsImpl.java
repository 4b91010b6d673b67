// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.tabs.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.tabs.TabInfo;
import com.intellij.ui.tabs.TabsListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

/** Tabs as a component: a Swing tab pane, with the selected tab's side component above it on the right. */
public class JBTabsImpl extends JPanel {
  private final JTabbedPane pane = new JTabbedPane();
  private final JPanel side = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
  private final List<TabInfo> tabs = new ArrayList<>();
  private final List<TabsListener> listeners = new ArrayList<>();
  private TabInfo selected;

  public JBTabsImpl(Project project, IdeFocusManager focusManager, Disposable parent) {
    super(new BorderLayout());
    side.setOpaque(false);
    add(side, BorderLayout.NORTH);
    add(pane, BorderLayout.CENTER);
    pane.addChangeListener(e -> {
      int index = pane.getSelectedIndex();
      TabInfo newSelection = index >= 0 && index < tabs.size() ? tabs.get(index) : null;
      TabInfo old = selected;
      if (old == newSelection) return;
      selected = newSelection;
      showSide();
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
    if (selected == null) {
      selected = info;
      showSide();
    }
    return info;
  }

  private void showSide() {
    side.removeAll();
    if (selected != null && selected.getSideComponent() != null) side.add(selected.getSideComponent());
    side.revalidate();
    side.repaint();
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
    return this;
  }

  /** The height of the tab row and the side components above the pages. */
  public int getHeaderHeight() {
    int pages = 0;
    for (TabInfo tab : tabs) pages = Math.max(pages, tab.getComponent().getPreferredSize().height);
    return Math.max(0, pane.getPreferredSize().height - pages) + side.getPreferredSize().height;
  }
}
