// Stand-in for the Azure toolkit's sign-in library (a sign-in service, not rebuilt), written from this project's calls.
package com.microsoft.azure.toolkit.lib.common.operation;

public class OperationException extends RuntimeException {
  private final Object operation;

  public OperationException(Object operation, Throwable cause) {
    super(cause);
    this.operation = operation;
  }

  public Object getOperation() {
    return operation;
  }
}
