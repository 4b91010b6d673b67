// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ssh.config.unified;

import com.intellij.openapi.project.Project;
import com.intellij.ssh.ui.unified.SshUiData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The IDE's list of SSH configurations; the stand-in keeps one in-memory list for all projects. */
public final class SshConfigManager {
  private static final SshConfigManager INSTANCE = new SshConfigManager();
  private final List<SshConfig> configs = new CopyOnWriteArrayList<>();

  public static SshConfigManager getInstance(Project project) {
    return INSTANCE;
  }

  public List<SshConfig> getConfigs() {
    return List.copyOf(configs);
  }

  public SshConfig findConfigById(String id) {
    return configs.stream().filter(it -> it.getId().equals(id)).findFirst().orElse(null);
  }

  public SshUiData register(SshUiData data) {
    configs.removeIf(it -> it.getId().equals(data.getConfig().getId()));
    configs.add(data.getConfig());
    return data;
  }
}
