// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.actions;

import com.intellij.ide.PasteProvider;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;

/** The platform's "$Paste": pastes through the PasteProvider of the context. */
public class PasteAction extends AnAction {
  public PasteAction() {
    getTemplatePresentation().setText("Paste");
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    PasteProvider provider = e.getData(PlatformDataKeys.PASTE_PROVIDER);
    if (provider != null) provider.performPaste(e.getDataContext());
  }

  @Override
  public void update(AnActionEvent e) {
    PasteProvider provider = e.getData(PlatformDataKeys.PASTE_PROVIDER);
    e.getPresentation().setEnabled(provider != null && provider.isPasteEnabled(e.getDataContext()));
    e.getPresentation().setVisible(provider != null);
  }
}
