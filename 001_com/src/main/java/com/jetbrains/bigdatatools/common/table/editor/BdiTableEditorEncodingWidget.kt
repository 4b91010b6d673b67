/*
 * Shows the status-bar encoding panel only for editors of type BdiDecoratableEditor or
 * BdiTableEditor, and builds its popup from a nested encoding-change action. When the user picks a
 * charset, the action makes two separate checks against the current document text and the file's
 * bytes. The first asks whether the text can be encoded into the new charset, the second whether
 * the existing bytes can be read in it. It then passes both Magic8 verdicts to the inherited
 * changeTo together with the resolved project.
 */
package com.jetbrains.bigdatatools.common.table.editor

import com.intellij.ide.IdeBundle
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.impl.LoadTextUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.util.text.StringUtilRt
import com.intellij.openapi.vfs.CharsetToolkit
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.encoding.ChangeFileEncodingAction
import com.intellij.openapi.vfs.encoding.EncodingUtil.Magic8
import com.intellij.openapi.wm.impl.status.EncodingPanel
import com.intellij.openapi.wm.impl.status.StatusBarUtil
import com.intellij.util.ArrayUtil
import com.jetbrains.bigdatatools.common.editor.BdiDecoratableEditor
import kotlinx.coroutines.CoroutineScope
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

internal class BdiTableEditorEncodingWidget(project: Project,
                                           scope: CoroutineScope) : EncodingPanel(project, scope) {

  override fun getSelectedFile(): VirtualFile? {
    val editor: FileEditor? = StatusBarUtil.getCurrentFileEditor(myStatusBar)
    // Any other editor type yields null, so the panel has no file for it.
    if (editor !is BdiDecoratableEditor && editor !is BdiTableEditor) return null
    // While a decoratable editor is still loading, no file is reported.
    if (editor is BdiDecoratableEditor && editor.isInLoadingState) return null
    return editor?.file
  }

  override fun updateForFile(file: VirtualFile?) {
    // The passed file is ignored; update() re-reads the selection through getSelectedFile.
    update()
  }

  override fun createPopup(context: DataContext): ListPopup? {
    val action = MyChangeFileEncodingAction(context)
    action.templatePresentation.setText(IdeBundle.messagePointer("action.presentation.EncodingPanel.text"))
    return action.createPopup(context, null)
  }

  private class MyChangeFileEncodingAction(val context: DataContext) : ChangeFileEncodingAction() {
    override fun chosen(document: Document?, editor: Editor?, virtualFile: VirtualFile?, bytes: ByteArray?,
                        charset: Charset): Boolean {
      if (virtualFile == null || bytes == null || document == null) return false
      // The project comes from the PROJECT key, falling back to the FILE_EDITOR key only when that
      // editor is a BdiDecoratableEditor; with neither, nothing changes.
      val project = CommonDataKeys.PROJECT.getData(context) ?: (PlatformDataKeys.FILE_EDITOR.getData(
        context) as? BdiDecoratableEditor)?.project ?: return false
      val text: CharSequence = document.text
      val isSafeToConvert = isSafeToConvertTo(virtualFile, text, bytes, charset)
      val isSafeToReload = isSafeToReloadIn(virtualFile, text, bytes, charset)
      return changeTo(project, document, editor, virtualFile, charset, isSafeToConvert, isSafeToReload)
    }

    /**
     * Encodes the text with the file's line separator, decodes the result back in the chosen
     * charset and compares. NO_WAY if the text does not survive, ABSOLUTELY if the encoded bytes
     * also equal the bytes on disk, otherwise WELL_IF_YOU_INSIST.
     */
    private fun isSafeToConvertTo(virtualFile: VirtualFile,
                                  text: CharSequence,
                                  bytesOnDisk: ByteArray,
                                  charset: Charset): Magic8 {
      return try {
        val lineSeparator = FileDocumentManager.getInstance().getLineSeparator(virtualFile, null)
        // A "\n" separator leaves the text untouched; any other separator is substituted before
        // encoding.
        val textToSave: CharSequence = if (lineSeparator == "\n") text else StringUtilRt.convertLineSeparators(text, lineSeparator)
        val saved: ByteArray = LoadTextUtil.chooseMostlyHarmlessCharset(virtualFile.charset,
                                                                        charset, textToSave.toString()).second
        val textLoadedBack = LoadTextUtil.getTextByBinaryPresentation(saved, charset)
        if (!StringUtil.equals(text, textLoadedBack)) {
          Magic8.NO_WAY
        }
        else if (saved.contentEquals(bytesOnDisk)) {
          Magic8.ABSOLUTELY
        }
        else Magic8.WELL_IF_YOU_INSIST
      }
      catch (e: UnsupportedOperationException) {
        Magic8.NO_WAY
      }
    }

    /**
     * Reads the on-disk bytes as the new charset and re-encodes them to see whether they come back
     * byte for byte. An exact match with a decoded text equal to the document gives ABSOLUTELY, an
     * exact match with different text gives WELL_IF_YOU_INSIST, and no match gives NO_WAY.
     */
    fun isSafeToReloadIn(virtualFile: VirtualFile, text: CharSequence, bytes: ByteArray, charset: Charset): Magic8 {
      // file has BOM but the charset does not
      val bom = virtualFile.bom
      if (bom != null && !CharsetToolkit.canHaveBom(charset, bom)) return Magic8.NO_WAY
      val mandatoryBom = CharsetToolkit.getMandatoryBom(charset)
      // A charset that requires a BOM is refused when the bytes do not start with it.
      if (mandatoryBom != null && !ArrayUtil.startsWith(bytes, mandatoryBom)) return Magic8.NO_WAY
      val loaded = LoadTextUtil.getTextByBinaryPresentation(bytes, charset).toString()
      val separator = FileDocumentManager.getInstance().getLineSeparator(virtualFile, null)
      // A file whose charset was auto-detected as UTF-8 is not reloaded in any other charset.
      if (LoadTextUtil.getCharsetAutoDetectionReason(virtualFile) != null && StandardCharsets.UTF_8 == virtualFile.charset &&
          StandardCharsets.UTF_8 != charset) return Magic8.NO_WAY
      var bytesToSave: ByteArray
      try {
        val encodedText = StringUtil.convertLineSeparators(loaded, separator)
        bytesToSave = encodedText.toByteArray(charset)
      }
      catch (e: UnsupportedOperationException) {
        return Magic8.NO_WAY
      }
      catch (e: NullPointerException) {
        return Magic8.NO_WAY
      }
      // The file's BOM is prepended when missing, so the comparison with the disk bytes includes
      // it.
      if (bom != null && !ArrayUtil.startsWith(bytesToSave, bom)) {
        bytesToSave = ArrayUtil.mergeArrays(bom, bytesToSave)
      }
      return if (!bytesToSave.contentEquals(bytes)) {
        Magic8.NO_WAY
      }
      else if (StringUtil.equals(loaded, text)) {
        Magic8.ABSOLUTELY
      }
      else Magic8.WELL_IF_YOU_INSIST
    }

  }
}
