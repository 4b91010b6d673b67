// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution.process;

/** Prints the exit code as the last line of the run's output. */
public final class ProcessTerminatedListener {
  public static void attach(ProcessHandler handler) {
    handler.addProcessListener(new ProcessListener() {
      @Override
      public void processTerminated(ProcessEvent event) {
        handler.notifyTextAvailable("\nProcess finished with exit code " + event.getExitCode() + "\n", ProcessOutputTypes.SYSTEM);
      }
    });
  }
}
