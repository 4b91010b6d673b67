// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInsight.editorActions.moveUpDown;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;

/** Moves the caret's line one line down or up; the caret keeps its column on the moved line. */
class MoveLineHandler extends EditorActionHandler {
  private final boolean myDown;

  MoveLineHandler(boolean down) {
    myDown = down;
  }

  @Override
  protected void doExecute(Editor editor, DataContext dataContext) {
    Document document = editor.getDocument();
    if (editor.getCaretModel() == null || !document.isWritable()) return;
    String text = document.getText();
    int caret = editor.getCaretModel().getOffset();
    int start = text.lastIndexOf('\n', caret - 1) + 1;
    int end = text.indexOf('\n', caret);
    if (end < 0) end = text.length();
    // The other line: the one after this one when moving down, the one before it when moving up
    int otherStart = myDown ? end + 1 : text.lastIndexOf('\n', start - 2) + 1;
    if (myDown ? end >= text.length() : start == 0) return;
    int otherEnd = myDown ? Math.max(otherStart, text.indexOf('\n', otherStart) < 0 ? text.length() : text.indexOf('\n', otherStart)) : start - 1;
    String line = text.substring(start, end);
    String other = text.substring(otherStart, otherEnd);
    String moved = myDown ? other + "\n" + line : line + "\n" + other;
    int from = myDown ? start : otherStart;
    int to = myDown ? otherEnd : end;
    document.setText(text.substring(0, from) + moved + text.substring(to));
    int lineStart = myDown ? from + other.length() + 1 : from;
    editor.getCaretModel().moveToOffset(lineStart + (caret - start));
  }
}
