// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public interface ContentManager extends Disposable {
  void addContent(Content content);

  void addContent(Content content, int order);

  boolean removeContent(Content content, boolean dispose);

  void removeAllContents(boolean dispose);

  Content[] getContents();

  int getContentCount();

  Content getContent(int index);

  Content getContent(JComponent component);

  Content getSelectedContent();

  void setSelectedContent(Content content);

  void setSelectedContent(Content content, boolean requestFocus);

  JComponent getComponent();

  void requestFocus(Content content, boolean forced);

  ContentFactory getFactory();
}
