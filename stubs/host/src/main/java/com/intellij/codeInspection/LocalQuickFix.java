// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo;
import com.intellij.openapi.project.Project;

/** A fix an inspection offers for a problem it found. */
public interface LocalQuickFix {
  String getFamilyName();

  /** What applying the fix would do, shown before it is applied; by default nothing is shown. */
  default IntentionPreviewInfo generatePreview(Project project, ProblemDescriptor previewDescriptor) {
    return IntentionPreviewInfo.EMPTY;
  }
}
