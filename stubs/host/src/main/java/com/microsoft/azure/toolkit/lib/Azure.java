// Stand-in for the Azure toolkit's sign-in library (a sign-in service, not rebuilt), written from this project's calls.
package com.microsoft.azure.toolkit.lib;

import java.util.ArrayList;

public final class Azure {
  private Azure() {
  }

  public static final class ServiceManager {
    private static final ArrayList<AzService> services = new ArrayList<>();

    private ServiceManager() {
    }
  }
}
