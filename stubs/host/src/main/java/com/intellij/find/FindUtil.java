// Stand-in for the IDE host, written from this project's calls.
package com.intellij.find;

import com.intellij.openapi.project.Project;

public final class FindUtil {
  private FindUtil() {
  }

  public static void updateFindInFileModel(Project project, FindModel with, boolean saveFindString) {
    FindModel model = FindManager.getInstance(project).getFindInFileModel();
    String text = model.getStringToFind();
    model.copyFrom(with);
    if (!saveFindString) model.setStringToFind(text);
  }
}
