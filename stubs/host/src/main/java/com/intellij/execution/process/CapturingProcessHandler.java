// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** Starts the command line and collects its output. */
public class CapturingProcessHandler {
  private final Process process;

  public CapturingProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    this.process = commandLine.createProcess();
  }

  /** Waits up to timeoutMillis for the process to end; a process still running then is killed (exit code -1). */
  public ProcessOutput runProcess(int timeoutMillis) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    Thread outReader = pump(process.getInputStream(), out);
    Thread errReader = pump(process.getErrorStream(), err);
    try {
      boolean ended = process.waitFor(timeoutMillis, TimeUnit.MILLISECONDS);
      if (!ended) process.destroyForcibly();
      outReader.join(1000);
      errReader.join(1000);
      // Both streams are always decoded as UTF-8 here, whereas the IDE's handler decodes with the
      // command line's charset, which defaults to the platform's.
      return new ProcessOutput(out.toString(StandardCharsets.UTF_8), err.toString(StandardCharsets.UTF_8),
                               ended ? process.exitValue() : -1, !ended);
    }
    catch (InterruptedException e) {
      process.destroyForcibly();
      Thread.currentThread().interrupt();
      return new ProcessOutput(out.toString(StandardCharsets.UTF_8), err.toString(StandardCharsets.UTF_8), -1, false);
    }
  }

  private static Thread pump(InputStream in, ByteArrayOutputStream to) {
    Thread thread = new Thread(() -> {
      try (in) {
        in.transferTo(to);
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    });
    thread.setDaemon(true);
    thread.start();
    return thread;
  }
}
