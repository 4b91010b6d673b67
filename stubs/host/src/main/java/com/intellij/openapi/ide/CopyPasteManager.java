// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ide;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class CopyPasteManager {
  private static final CopyPasteManager INSTANCE = new CopyPasteManager();
  private Transferable contents;

  public static CopyPasteManager getInstance() {
    return INSTANCE;
  }

  public void setContents(Transferable content) {
    contents = content;
    try {
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      clipboard.setContents(content, null);
    }
    catch (Exception ignored) {
    }
  }

  /**
   * Gives only what was last set here, not the system clipboard, unlike the platform.
   */
  public Transferable getContents() {
    return contents;
  }

  public <T> T getContents(DataFlavor flavor) {
    try {
      return contents == null ? null : (T)contents.getTransferData(flavor);
    }
    catch (Exception e) {
      return null;
    }
  }
}
