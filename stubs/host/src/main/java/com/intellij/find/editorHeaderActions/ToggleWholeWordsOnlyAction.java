// Stand-in for the IDE host, written from this project's calls.
package com.intellij.find.editorHeaderActions;

import com.intellij.find.SearchSession;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareToggleAction;

public class ToggleWholeWordsOnlyAction extends DumbAwareToggleAction {
  public ToggleWholeWordsOnlyAction() {
    super("Words");
  }

  @Override
  public boolean isSelected(AnActionEvent e) {
    SearchSession session = e.getData(SearchSession.KEY);
    return session != null && session.getFindModel().isWholeWordsOnly();
  }

  @Override
  public void setSelected(AnActionEvent e, boolean state) {
    SearchSession session = e.getData(SearchSession.KEY);
    if (session != null) session.getFindModel().setWholeWordsOnly(state);
  }
}
