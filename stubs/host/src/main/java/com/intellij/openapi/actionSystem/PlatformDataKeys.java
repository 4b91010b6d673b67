// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.CopyProvider;
import com.intellij.openapi.fileEditor.FileEditor;

public class PlatformDataKeys extends CommonDataKeys {
  public static final DataKey<CopyProvider> COPY_PROVIDER = DataKey.create("copyProvider");
  public static final DataKey<com.intellij.ide.CutProvider> CUT_PROVIDER = DataKey.create("cutProvider");
  public static final DataKey<com.intellij.ide.PasteProvider> PASTE_PROVIDER = DataKey.create("pasteProvider");
  public static final DataKey<FileEditor> FILE_EDITOR = DataKey.create("fileEditor");
  public static final DataKey<String> HELP_ID = DataKey.create("helpId");
}
