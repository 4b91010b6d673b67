// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.actions;

import com.intellij.ide.CopyProvider;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;

/** The platform's "$Copy": copies through the CopyProvider of the context. */
public class CopyAction extends AnAction {
  public CopyAction() {
    getTemplatePresentation().setText("Copy");
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    CopyProvider provider = e.getData(PlatformDataKeys.COPY_PROVIDER);
    if (provider != null) provider.performCopy(e.getDataContext());
  }

  @Override
  public void update(AnActionEvent e) {
    CopyProvider provider = e.getData(PlatformDataKeys.COPY_PROVIDER);
    e.getPresentation().setEnabled(provider != null && provider.isCopyEnabled(e.getDataContext()));
    e.getPresentation().setVisible(provider != null && provider.isCopyVisible(e.getDataContext()));
  }
}
