// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.progress.TaskInfo;
import com.intellij.openapi.project.Project;

/** A progress indicator of a task; the host shows no progress dialog, a backgrounded one goes to the status bar if any. */
public class ProgressWindow extends ProgressIndicatorBase implements Disposable {
  protected boolean myBackgrounded;
  private final boolean cancellable;
  private final Project project;
  private TaskInfo ownerTask;
  private String title;

  public ProgressWindow(boolean shouldShowCancel, boolean shouldShowBackground, Project project, String cancelText) {
    this.cancellable = shouldShowCancel;
    this.project = project;
  }

  public void setOwnerTask(TaskInfo task) {
    ownerTask = task;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  public Project getProject() {
    return project;
  }

  public boolean isCancellable() {
    return cancellable;
  }

  protected void showDialog() {
  }

  public void background() {
    myBackgrounded = true;
  }

  public boolean isShowing() {
    return false;
  }

  @Override
  public void dispose() {
  }
}
