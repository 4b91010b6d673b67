// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.tabs;

import javax.swing.JComponent;

/** One tab of a tab pane: its component and title. */
public class TabInfo {
  private final JComponent component;
  private String text = "";
  private Runnable onChange = () -> {};

  public TabInfo(JComponent component) {
    this.component = component;
  }

  public JComponent getComponent() {
    return component;
  }

  public String getText() {
    return text;
  }

  public TabInfo setText(String text) {
    this.text = text;
    onChange.run();
    return this;
  }

  private JComponent sideComponent;

  /** Components shown beside the tabs while this tab is selected. */
  public JComponent getSideComponent() {
    return sideComponent;
  }

  public TabInfo setSideComponent(JComponent sideComponent) {
    this.sideComponent = sideComponent;
    onChange.run();
    return this;
  }

  /** The tab's own actions; the stand-in shows none. */
  public TabInfo setActions(com.intellij.openapi.actionSystem.ActionGroup group, String place) {
    return this;
  }

  public void setOnChange(Runnable onChange) {
    this.onChange = onChange;
  }
}
