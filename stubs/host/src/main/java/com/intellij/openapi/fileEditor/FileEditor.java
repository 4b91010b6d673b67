// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import java.beans.PropertyChangeListener;

public interface FileEditor extends UserDataHolder, Disposable {
  String PROP_MODIFIED = "modified";
  String PROP_VALID = "valid";

  JComponent getComponent();

  JComponent getPreferredFocusedComponent();

  String getName();

  void setState(FileEditorState state);

  boolean isModified();

  boolean isValid();

  void addPropertyChangeListener(PropertyChangeListener listener);

  void removePropertyChangeListener(PropertyChangeListener listener);

  default FileEditorState getState(FileEditorStateLevel level) {
    return FileEditorState.INSTANCE;
  }

  default FileEditorLocation getCurrentLocation() {
    return null;
  }

  /**
   * Always null in this stub. The IDE's default reads the file stored on the editor.
   */
  default VirtualFile getFile() {
    return null;
  }

  default void selectNotify() {
  }

  default void deselectNotify() {
  }
}
