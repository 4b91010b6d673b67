// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EditorFactory {
  private static final EditorFactory INSTANCE = new EditorFactory();
  private final List<Editor> myEditors = new CopyOnWriteArrayList<>();
  private final List<EditorFactoryListener> myListeners = new CopyOnWriteArrayList<>();

  public static EditorFactory getInstance() {
    return INSTANCE;
  }

  public Document createDocument(CharSequence text) {
    return new DocumentImpl(text.toString());
  }

  /** A read-only editor over the document. */
  public Editor createViewer(Document document, Project project, EditorKind kind) {
    EditorImpl editor = new EditorImpl((DocumentImpl)document, project, kind);
    editor.getTextArea().setEditable(false);
    return created(editor);
  }

  public Editor createEditor(Document document, Project project, EditorKind kind) {
    return created(new EditorImpl((DocumentImpl)document, project, kind));
  }

  private Editor created(Editor editor) {
    myEditors.add(editor);
    for (EditorFactoryListener listener : myListeners) listener.editorCreated(new EditorFactoryEvent(this, editor));
    return editor;
  }

  public void releaseEditor(Editor editor) {
    if (!myEditors.remove(editor)) return;
    for (EditorFactoryListener listener : myListeners) listener.editorReleased(new EditorFactoryEvent(this, editor));
  }

  /** Editors created and not released yet. */
  public Editor[] getAllEditors() {
    return myEditors.toArray(new Editor[0]);
  }

  /** The listener is removed when the parent is disposed. */
  public void addEditorFactoryListener(EditorFactoryListener listener, Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }
}
