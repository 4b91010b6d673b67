// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;

public class BackgroundableProcessIndicator extends ProgressIndicatorBase {
  private final Project project;
  private final String title;
  private final boolean cancellable;

  /**
   * Option, cancel text and tooltip are ignored; IntelliJ's indicator uses them to show progress.
   */
  public BackgroundableProcessIndicator(Project project, String title, PerformInBackgroundOption option,
                                        String cancelButtonText, String backgroundStopTooltip, boolean cancellable) {
    this.project = project;
    this.title = title;
    this.cancellable = cancellable;
    setText(title);
  }

  public Project getProject() {
    return project;
  }

  public String getTitle() {
    return title;
  }

  public boolean isCancellable() {
    return cancellable;
  }
}
