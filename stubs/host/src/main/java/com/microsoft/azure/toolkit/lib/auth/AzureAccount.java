// Stand-in for the Azure toolkit's sign-in library (a sign-in service, not rebuilt), written from this project's calls.
package com.microsoft.azure.toolkit.lib.auth;

import com.microsoft.azure.toolkit.lib.AzService;

/** Never signed in: this host has no Azure sign-in, so every login fails with "not signed in". */
public class AzureAccount implements AzService {
  public boolean isLoggedIn() {
    return false;
  }

  public Account getAccount() {
    return null;
  }

  public Account login(AuthConfiguration configuration, boolean useCache) {
    throw new IllegalStateException(AuthType.NOT_SIGNED_IN);
  }

  public void logout() {
  }
}
