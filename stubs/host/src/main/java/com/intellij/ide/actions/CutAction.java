// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.actions;

import com.intellij.ide.CutProvider;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;

/** Cuts through the CutProvider of the context. */
public class CutAction extends AnAction {
  @Override
  public void actionPerformed(AnActionEvent e) {
    CutProvider provider = e.getData(PlatformDataKeys.CUT_PROVIDER);
    if (provider != null) provider.performCut(e.getDataContext());
  }

  @Override
  public void update(AnActionEvent e) {
    CutProvider provider = e.getData(PlatformDataKeys.CUT_PROVIDER);
    e.getPresentation().setEnabled(provider != null && provider.isCutEnabled(e.getDataContext()));
    e.getPresentation().setVisible(provider != null && provider.isCutVisible(e.getDataContext()));
  }
}
