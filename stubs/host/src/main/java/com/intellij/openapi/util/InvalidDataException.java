// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.util;

public class InvalidDataException extends RuntimeException {
  public InvalidDataException(String message) {
    super(message);
  }
}
