/*
 * Pairs an SSH config with an optional project, so that keys compare by both values.
 */
package com.jetbrains.bigdatatools.connection.tunnel

import com.intellij.openapi.project.Project
import com.intellij.ssh.config.unified.SshConfig

internal data class CacheSshConfigKey(val sshConfig: SshConfig, val project: Project?)
