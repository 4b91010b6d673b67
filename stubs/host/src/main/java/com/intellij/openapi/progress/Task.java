// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
  protected final Project myProject;
  protected String myTitle;
  private final boolean canBeCancelled;

  protected Task(Project project, String title, boolean canBeCancelled) {
    this.myProject = project;
    this.myTitle = title;
    this.canBeCancelled = canBeCancelled;
  }

  public abstract void run(ProgressIndicator indicator);

  public void onSuccess() {
  }

  public void onCancel() {
  }

  public void onThrowable(Throwable error) {
    com.intellij.openapi.diagnostic.Logger.getInstance(Task.class).error("Task failed: " + myTitle, error);
  }

  public void onFinished() {
  }

  public Project getProject() {
    return myProject;
  }

  public String getTitle() {
    return myTitle;
  }

  public Task setTitle(String title) {
    myTitle = title;
    return this;
  }

  public boolean isCancellable() {
    return canBeCancelled;
  }

  public boolean isModal() {
    return false;
  }

  public void queue() {
    ProgressManager.getInstance().run(this);
  }

  public abstract static class Backgroundable extends Task {
    protected Backgroundable(Project project, String title) {
      this(project, title, true);
    }

    protected Backgroundable(Project project, String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }

    protected Backgroundable(Project project, String title, boolean canBeCancelled, PerformInBackgroundOption option) {
      super(project, title, canBeCancelled);
    }
  }

  public abstract static class Modal extends Task {
    protected Modal(Project project, String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }

    @Override
    public boolean isModal() {
      return true;
    }
  }
}
