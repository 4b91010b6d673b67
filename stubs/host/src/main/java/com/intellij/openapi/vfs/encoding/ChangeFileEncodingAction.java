// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.vfs.encoding;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Picks another charset for the context's file: the file is reloaded in it, or its text saved in it (see changeTo). */
public class ChangeFileEncodingAction extends AnAction {
  private static final List<Charset> CHARSETS = List.of(StandardCharsets.UTF_8, StandardCharsets.ISO_8859_1, StandardCharsets.US_ASCII,
                                                        StandardCharsets.UTF_16, StandardCharsets.UTF_16BE, StandardCharsets.UTF_16LE,
                                                        Charset.forName("x-UTF-16LE-BOM"),
                                                        Charset.forName("windows-1251"), Charset.forName("windows-1252"));

  @Override
  public void actionPerformed(AnActionEvent e) {
  }

  public ListPopup createPopup(DataContext dataContext, Charset preselect) {
    VirtualFile file = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
    if (file == null) return null;
    return new ListPopup(new BaseListPopupStep<Charset>(getTemplatePresentation().getText(), CHARSETS) {
      @Override
      public String getTextFor(Charset value) {
        return value.displayName();
      }

      @Override
      public com.intellij.openapi.ui.popup.PopupStep<?> onChosen(Charset charset, boolean finalChoice) {
        Document document = FileDocumentManager.getInstance().getDocument(file);
        try {
          chosen(document, CommonDataKeys.EDITOR.getData(dataContext), file, file.contentsToByteArray(), charset);
        }
        catch (IOException ignored) {
        }
        return FINAL_CHOICE;
      }
    });
  }

  protected boolean chosen(Document document, Editor editor, VirtualFile virtualFile, byte[] bytes, Charset charset) {
    return false;
  }

  /**
   * Reloads the file in the charset when that is safe or its bytes are text in it (with the charset's byte order mark, in
   * either order); else saves the text in the charset when that is safe, asking first when the bytes on disk were not text in
   * the file's charset, so the text shown is not what the file holds.
   */
  public static boolean changeTo(Project project, Document document, Editor editor, VirtualFile virtualFile, Charset charset,
                                 EncodingUtil.Magic8 isSafeToConvert, EncodingUtil.Magic8 isSafeToReload) {
    byte[] bytes;
    try {
      bytes = virtualFile.contentsToByteArray();
    }
    catch (IOException e) {
      return false;
    }
    if (isSafeToReload != EncodingUtil.Magic8.NO_WAY || CharsetToolkit.hasMandatoryBom(bytes, charset) && CharsetToolkit.decodes(bytes, charset)) {
      virtualFile.setCharset(charset);
      FileDocumentManager.getInstance().reloadFromDisk(document);
      return true;
    }
    if (isSafeToConvert == EncodingUtil.Magic8.NO_WAY) return false;
    if (!CharsetToolkit.decodes(bytes, virtualFile.getCharset()) &&
        Messages.showYesNoDialog(project, virtualFile.getName() + " could not be read as " + virtualFile.getCharset().displayName() +
                                          " and cannot be read as " + charset.displayName() + ". Save the text shown in " +
                                          charset.displayName() + ", replacing the file's content?", "Change Encoding", null) != Messages.YES) {
      return false;
    }
    virtualFile.setCharset(charset);
    FileDocumentManager.getInstance().saveDocument(document);
    return true;
  }
}
