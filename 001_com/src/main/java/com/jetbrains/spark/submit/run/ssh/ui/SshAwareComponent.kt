/*
 * Lets a UI component receive the SSH configuration that its remote file browsing uses.
 */
package com.jetbrains.spark.submit.run.ssh.ui

import com.intellij.ssh.config.unified.SshConfig

interface SshAwareComponent {
    var sshConfig: SshConfig?
}
