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

    /**
     * The option is ignored here; in IntelliJ it decides whether the task starts in the background
     * or in a dialog.
     */
    protected Backgroundable(Project project, String title, boolean canBeCancelled, PerformInBackgroundOption option) {
      super(project, title, canBeCancelled);
    }
  }

  /** A modal task whose compute gives a result; ProgressManager.run(task) returns it or throws its exception. */
  public abstract static class WithResult<T, E extends Exception> extends Modal {
    private T result;
    private Exception error;

    protected WithResult(Project project, String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }

    protected abstract T compute(ProgressIndicator indicator) throws E;

    @Override
    public final void run(ProgressIndicator indicator) {
      try {
        result = compute(indicator);
      }
      catch (Exception e) {
        error = e;
      }
    }

    @SuppressWarnings("unchecked")
    public T getResult() throws E {
      if (error instanceof RuntimeException) throw (RuntimeException)error;
      if (error != null) throw (E)error;
      return result;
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
