// Replacement of the schema registry client's error, written from this plug-in's calls.
package io.confluent.kafka.schemaregistry.client;

import java.io.IOException;

public class RestClientException extends IOException {
  private final int status;
  private final int errorCode;

  public RestClientException(String message, int status, int errorCode) {
    super(message + "; error code: " + errorCode);
    this.status = status;
    this.errorCode = errorCode;
  }

  public int getStatus() {
    return status;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
