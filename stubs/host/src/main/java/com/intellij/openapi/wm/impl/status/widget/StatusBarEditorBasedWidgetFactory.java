// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.wm.impl.status.widget;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.StatusBarWidget;
import kotlinx.coroutines.CoroutineScope;

/** Makes a status bar widget that follows the selected editor. */
public abstract class StatusBarEditorBasedWidgetFactory {
  public abstract String getId();

  public abstract String getDisplayName();

  public abstract StatusBarWidget createWidget(Project project, CoroutineScope scope);

  public boolean isAvailable(Project project) {
    return true;
  }
}
