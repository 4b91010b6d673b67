// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.progress;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.awt.BorderLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Background tasks run on pooled threads with their indicator bound to the thread; their callbacks run on the EDT.
 * Modal tasks started on the EDT show a modal progress dialog while they run on a pooled thread.
 */
public class ProgressManager {
  private static final Logger LOG = Logger.getInstance(ProgressManager.class);
  private static final ProgressManager INSTANCE = new ProgressManager();
  private static final ThreadLocal<ProgressIndicator> CURRENT = new ThreadLocal<>();
  private final List<ProgressIndicator> running = new CopyOnWriteArrayList<>();
  private final List<Consumer<ProgressIndicator>> startListeners = new CopyOnWriteArrayList<>();

  public static ProgressManager getInstance() {
    return INSTANCE;
  }

  public static void checkCanceled() {
    ProgressIndicator indicator = CURRENT.get();
    if (indicator != null) indicator.checkCanceled();
  }

  /** Indicators of the tasks running now (the project window shows them). */
  public List<ProgressIndicator> getRunningIndicators() {
    return List.copyOf(running);
  }

  /**
   * Not part of IntelliJ's ProgressManager; each listener runs on the thread that runs the task,
   * just before the task starts.
   */
  public void addStartListener(Consumer<ProgressIndicator> listener) {
    startListeners.add(listener);
  }

  public ProgressIndicator getProgressIndicator() {
    return CURRENT.get();
  }

  public void run(Task task) {
    if (task.isModal()) {
      runModal(task, new ProgressIndicatorBase());
    }
    else {
      runProcessWithProgressAsynchronously((Task.Backgroundable)task,
                                           new BackgroundableProcessIndicator(task.getProject(), task.getTitle(), null, null, null,
                                                                              task.isCancellable()));
    }
  }

  public <T, E extends Exception> T run(Task.WithResult<T, E> task) throws E {
    run((Task)task);
    return task.getResult();
  }

  public void runProcessWithProgressAsynchronously(Task.Backgroundable task, ProgressIndicator indicator) {
    AppExecutorUtil.getAppExecutorService().execute(() -> {
      Throwable error = runWithIndicator(task, indicator);
      SwingUtilities.invokeLater(() -> finish(task, indicator, error));
    });
  }

  public void runProcess(Runnable process, ProgressIndicator indicator) {
    runProcess(() -> {
      process.run();
      return null;
    }, indicator);
  }

  public <T> T runProcess(Computable<T> process, ProgressIndicator indicator) {
    ProgressIndicator old = CURRENT.get();
    ProgressIndicator used = indicator != null ? indicator : old;
    CURRENT.set(used);
    try {
      return process.compute();
    }
    finally {
      CURRENT.set(old);
    }
  }

  public boolean runProcessWithProgressSynchronously(Runnable process, String title, boolean canBeCanceled, Project project) {
    ProgressIndicatorBase indicator = new ProgressIndicatorBase();
    Throwable[] failure = new Throwable[1];
    Task.Modal task = new Task.Modal(project, title, canBeCanceled) {
      @Override
      public void run(ProgressIndicator indicator) {
        process.run();
      }

      @Override
      public void onThrowable(Throwable error) {
        failure[0] = error;
      }
    };
    runModal(task, indicator);
    if (failure[0] instanceof RuntimeException) throw (RuntimeException)failure[0];
    if (failure[0] instanceof Error) throw (Error)failure[0];
    if (failure[0] != null) throw new RuntimeException(failure[0]);
    return !indicator.isCanceled();
  }

  private void runModal(Task task, ProgressIndicatorBase indicator) {
    if (!SwingUtilities.isEventDispatchThread() || GraphicsEnvironment.isHeadless()) {
      Throwable error = runWithIndicator(task, indicator);
      finish(task, indicator, error);
      return;
    }
    JDialog dialog = new JDialog((Dialog)null, task.getTitle(), Dialog.ModalityType.APPLICATION_MODAL);
    JProgressBar bar = new JProgressBar(0, 1000);
    JLabel label = new JLabel(task.getTitle());
    JPanel panel = new JPanel(new BorderLayout(8, 8));
    panel.setBorder(new EmptyBorder(12, 12, 12, 12));
    panel.add(label, BorderLayout.NORTH);
    panel.add(bar, BorderLayout.CENTER);
    if (task.isCancellable()) {
      JButton cancel = new JButton("Cancel");
      cancel.addActionListener(e -> indicator.cancel());
      panel.add(cancel, BorderLayout.EAST);
    }
    dialog.setContentPane(panel);
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    dialog.pack();
    dialog.setSize(Math.max(dialog.getWidth(), 400), dialog.getHeight());
    dialog.setLocationRelativeTo(null);
    Timer timer = new Timer(100, e -> {
      bar.setIndeterminate(indicator.isIndeterminate());
      bar.setValue((int)(indicator.getFraction() * 1000));
      String text = indicator.getText();
      label.setText(text == null || text.isEmpty() ? task.getTitle() : text);
    });
    Throwable[] error = new Throwable[1];
    boolean[] done = {false};
    AppExecutorUtil.getAppExecutorService().execute(() -> {
      error[0] = runWithIndicator(task, indicator);
      SwingUtilities.invokeLater(() -> {
        done[0] = true;
        dialog.dispose();
      });
    });
    timer.start();
    SwingUtilities.invokeLater(() -> {
      if (done[0]) dialog.dispose();
    });
    dialog.setVisible(true);
    timer.stop();
    finish(task, indicator, error[0]);
  }

  private Throwable runWithIndicator(Task task, ProgressIndicator indicator) {
    running.add(indicator);
    for (Consumer<ProgressIndicator> listener : startListeners) listener.accept(indicator);
    ProgressIndicator old = CURRENT.get();
    CURRENT.set(indicator);
    try {
      indicator.start();
      task.run(indicator);
      return null;
    }
    catch (Throwable t) {
      return t;
    }
    finally {
      CURRENT.set(old);
      indicator.stop();
      running.remove(indicator);
    }
  }

  private static void finish(Task task, ProgressIndicator indicator, Throwable error) {
    try {
      if (error instanceof ProcessCanceledException || (error == null && indicator.isCanceled())) {
        task.onCancel();
      }
      else if (error != null) {
        task.onThrowable(error);
      }
      else {
        task.onSuccess();
      }
    }
    catch (Throwable t) {
      LOG.error("Task callback failed: " + task.getTitle(), t);
    }
    finally {
      task.onFinished();
    }
  }
}
