// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeHighlighting;

/** Where the pass factories of a project are registered; gives each its pass id. */
public class TextEditorHighlightingPassRegistrar {
  private int lastId;

  public synchronized int registerTextEditorHighlightingPass(TextEditorHighlightingPassFactory factory, int[] runAfterCompletionOf,
                                                             int[] runAfterOfStartingOf, boolean runIntentionsPassAfter,
                                                             int forcedPassId) {
    return forcedPassId > 0 ? forcedPassId : ++lastId;
  }
}
