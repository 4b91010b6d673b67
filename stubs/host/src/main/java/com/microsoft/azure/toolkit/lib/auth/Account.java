// Stand-in for the Azure toolkit's sign-in library (a sign-in service, not rebuilt), written from this project's calls.
package com.microsoft.azure.toolkit.lib.auth;

import com.azure.core.credential.TokenCredential;
import com.microsoft.azure.toolkit.lib.common.model.Subscription;
import java.util.List;

/** A signed-in account; the stand-in's AzureAccount never gives one. */
public abstract class Account {
  public abstract String getUsername();

  public abstract List<Subscription> getSubscriptions();

  public abstract List<Subscription> getSelectedSubscriptions();

  public abstract void setSelectedSubscriptions(List<String> subscriptionIds);

  public abstract TokenCredential getTokenCredential(String subscriptionId);

  public abstract boolean isPersistenceEnabled();
}
