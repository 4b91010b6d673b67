// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.content;

import com.intellij.stubhost.ContentImpl;

import javax.swing.JComponent;

public class ContentFactory {
  private static final ContentFactory INSTANCE = new ContentFactory();

  public static ContentFactory getInstance() {
    return INSTANCE;
  }

  public Content createContent(JComponent component, String displayName, boolean isLockable) {
    return new ContentImpl(component, displayName);
  }
}
