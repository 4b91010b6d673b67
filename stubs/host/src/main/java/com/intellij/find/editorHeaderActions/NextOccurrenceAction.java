// Stand-in for the IDE host, written from this project's calls.
package com.intellij.find.editorHeaderActions;

import com.intellij.find.SearchSession;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public class NextOccurrenceAction extends AnAction {
  public NextOccurrenceAction() {
    super("Next Occurrence");
  }

  /**
   * Enabled at all times here, as there is no update; the platform disables it while the session
   * has no matches.
   */
  @Override
  public void actionPerformed(AnActionEvent e) {
    SearchSession session = e.getData(SearchSession.KEY);
    if (session != null) session.searchForward();
  }
}
