// Stand-in for the Azure toolkit's sign-in library (a sign-in service, not rebuilt), written from this project's calls.
package com.microsoft.azure.toolkit.lib.common.model;

public class Subscription {
  private final String id;
  private final String name;
  private final String tenantId;

  public Subscription(String id, String name, String tenantId) {
    this.id = id;
    this.name = name;
    this.tenantId = tenantId;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getTenantId() {
    return tenantId;
  }
}
