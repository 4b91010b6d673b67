// Stand-in for the IDE host, written from this project's calls.
package com.intellij.serviceContainer;

import java.util.concurrent.CancellationException;

public class AlreadyDisposedException extends CancellationException {
  public AlreadyDisposedException(String message) {
    super(message);
  }
}
