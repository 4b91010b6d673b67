// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ssh.config.unified;

import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.credentialStore.Credentials;
import com.intellij.ide.passwordSafe.PasswordSafe;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.remote.AuthType;
import com.intellij.ssh.ui.unified.SshUiData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IDE's SSH configurations, one list for all projects, kept under the config folder with their ids; the passwords
 * go to the PasswordSafe, as the IDE keeps them.
 */
@State(name = "SshConfigs", storages = @Storage("sshConfigs.xml"))
public final class SshConfigManager implements PersistentStateComponent<SshConfigManager.ConfigsState> {
  private final List<SshConfig> configs = new CopyOnWriteArrayList<>();

  public static SshConfigManager getInstance(Project project) {
    return ApplicationManager.getApplication().getService(SshConfigManager.class);
  }

  public List<SshConfig> getConfigs() {
    return List.copyOf(configs);
  }

  public SshConfig findConfigById(String id) {
    return configs.stream().filter(it -> it.getId().equals(id)).findFirst().orElse(null);
  }

  public SshUiData register(SshUiData data) {
    int index = configs.indexOf(findConfigById(data.getConfig().getId()));
    if (index >= 0) configs.set(index, data.getConfig()); else configs.add(data.getConfig());
    return data;
  }

  /** Removes the configuration with this id (the SSH Configurations page). */
  public void unregister(String id) {
    configs.removeIf(it -> it.getId().equals(id));
  }

  @Override
  public ConfigsState getState() {
    ConfigsState state = new ConfigsState();
    for (SshConfig config : configs) {
      Entry entry = new Entry();
      entry.id = config.getId();
      entry.host = config.getHost();
      entry.port = config.getPort();
      entry.username = config.getUsername();
      entry.authType = config.getAuthType();
      entry.keyPath = config.getKeyPath();
      state.configs.add(entry);
      PasswordSafe.Companion.getInstance().set(attributes(entry.id), config.getPassword() == null ? null
                                                                                                  : new Credentials(entry.username, config.getPassword()));
    }
    return state;
  }

  @Override
  public void loadState(ConfigsState state) {
    configs.clear();
    for (Entry entry : state.configs) {
      SshConfig config = new SshConfig(entry.id);
      config.setHost(entry.host);
      config.setPort(entry.port);
      config.setUsername(entry.username);
      config.setAuthType(entry.authType);
      config.setKeyPath(entry.keyPath);
      Credentials credentials = PasswordSafe.Companion.getInstance().get(attributes(entry.id));
      config.setPassword(credentials == null ? null : credentials.getPasswordAsString());
      configs.add(config);
    }
  }

  private static CredentialAttributes attributes(String id) {
    return new CredentialAttributes("SSH configuration " + id, null);
  }

  public static final class ConfigsState {
    public List<Entry> configs = new ArrayList<>();
  }

  public static final class Entry {
    public String id;
    public String host;
    public int port;
    public String username;
    public AuthType authType;
    public String keyPath;
  }
}
