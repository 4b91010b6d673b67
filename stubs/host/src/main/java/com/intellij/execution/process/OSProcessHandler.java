// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/** A handler over a real process: its stdout and stderr are read line by line on their own threads. */
public class OSProcessHandler extends ProcessHandler {
  private final Process process;
  private final String commandLine;

  public OSProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    this(commandLine.createProcess(), commandLine.getCommandLineString());
  }

  public OSProcessHandler(Process process, String commandLine) {
    this.process = process;
    this.commandLine = commandLine;
  }

  public Process getProcess() {
    return process;
  }

  public String getCommandLine() {
    return commandLine;
  }

  @Override
  protected void startReading() {
    Thread out = reader(process.getInputStream(), ProcessOutputTypes.STDOUT);
    Thread err = reader(process.getErrorStream(), ProcessOutputTypes.STDERR);
    Thread waiter = new Thread(() -> {
      int code;
      try {
        code = process.waitFor();
        out.join();
        err.join();
      }
      catch (InterruptedException e) {
        code = -1;
      }
      notifyProcessTerminated(code);
    }, "process waiter: " + commandLine);
    waiter.setDaemon(true);
    waiter.start();
  }

  private Thread reader(InputStream stream, Key<?> type) {
    Thread thread = new Thread(() -> {
      // This stub always uses UTF-8, unlike the IDE's handler, which reads with the command line's
      // charset.
      try (Reader in = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
          line.append((char)c);
          if (c == '\n') {
            notifyTextAvailable(line.toString(), type);
            line.setLength(0);
          }
        }
        if (line.length() > 0) notifyTextAvailable(line.toString(), type);
      }
      catch (IOException ignored) {
        // the stream closes when the process is destroyed
      }
    }, "process output: " + commandLine);
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  @Override
  protected void destroyProcessImpl() {
    process.destroy();
  }
}
