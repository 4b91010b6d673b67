// Stand-in for the host, written from this project's calls.
package com.intellij.remote;

/** A failure to reach or use a remote host. */
public class RemoteSdkException extends Exception {
  public RemoteSdkException(String message, Throwable cause) {
    super(message, cause);
  }
}
