// Stand-in for the Azure toolkit's sign-in library (a sign-in service, not rebuilt), written from this project's calls.
package com.microsoft.azure.toolkit.lib.auth;

import com.azure.identity.DeviceCodeInfo;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

/** The sign-in choice that the plug-in caches as JSON: plain properties. */
public class AuthConfiguration {
  private AuthType type;
  private String username;
  private List<String> selectedSubscriptions;
  private transient ExecutorService executorService;
  private transient Consumer<DeviceCodeInfo> deviceCodeConsumer;
  private transient Runnable doAfterLogin;

  public AuthConfiguration() {
  }

  public AuthConfiguration(AuthType type) {
    this.type = type;
  }

  public AuthType getType() {
    return type;
  }

  public void setType(AuthType type) {
    this.type = type;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public List<String> getSelectedSubscriptions() {
    return selectedSubscriptions;
  }

  public void setSelectedSubscriptions(List<String> selectedSubscriptions) {
    this.selectedSubscriptions = selectedSubscriptions;
  }

  public ExecutorService getExecutorService() {
    return executorService;
  }

  public void setExecutorService(ExecutorService executorService) {
    this.executorService = executorService;
  }

  /**
   * Only stored: no sign-in runs in this host, so this stub never hands a device code to this
   * consumer and never runs the action passed to setDoAfterLogin, unlike the toolkit's device
   * login, which passes the code to this consumer.
   */
  public void setDeviceCodeConsumer(Consumer<DeviceCodeInfo> deviceCodeConsumer) {
    this.deviceCodeConsumer = deviceCodeConsumer;
  }

  public void setDoAfterLogin(Runnable doAfterLogin) {
    this.doAfterLogin = doAfterLogin;
  }
}
