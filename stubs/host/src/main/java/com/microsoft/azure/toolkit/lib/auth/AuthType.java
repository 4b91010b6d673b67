// Stand-in for the Azure toolkit's sign-in library (a sign-in service, not rebuilt), written from this project's calls.
package com.microsoft.azure.toolkit.lib.auth;

public enum AuthType {
  AZURE_CLI("Azure CLI"),
  OAUTH2("OAuth 2.0"),
  DEVICE_CODE("Device Login");

  static final String NOT_SIGNED_IN = "Not signed in: this host has no Azure account sign-in";

  private final String label;

  AuthType(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }

  /** No way of signing in is available in this host. */
  public boolean checkAvailable(AuthConfiguration configuration) {
    throw new IllegalStateException(NOT_SIGNED_IN);
  }
}
