// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.ContentManager;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface ToolWindow {
  String getId();

  Project getProject();

  String getStripeTitle();

  void setStripeTitle(String title);

  String getTitle();

  void setTitle(String title);

  Icon getIcon();

  void setIcon(Icon icon);

  ToolWindowAnchor getAnchor();

  ContentManager getContentManager();

  JComponent getComponent();

  Disposable getDisposable();

  boolean isAvailable();

  void setAvailable(boolean available);

  boolean isVisible();

  void show();

  void show(Runnable runnable);

  void hide();

  void hide(Runnable runnable);

  void activate(Runnable runnable);
}
