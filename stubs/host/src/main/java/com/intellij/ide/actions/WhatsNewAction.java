// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

/** The host's Help | What's New; the host has no release notes page of its own, so it opens nothing. */
public class WhatsNewAction extends AnAction {
  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
