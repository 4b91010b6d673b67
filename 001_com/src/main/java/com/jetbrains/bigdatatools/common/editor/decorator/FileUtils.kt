/*
 * Extension that returns a BackedVirtualFile's originFile, and any other file unchanged.
 */
package com.jetbrains.bigdatatools.common.editor.decorator

import com.intellij.notebook.editor.BackedVirtualFile
import com.intellij.openapi.vfs.VirtualFile

val VirtualFile.originalFile: VirtualFile
  get() {
    return if (this is BackedVirtualFile) {
      this.originFile
    } else {
      this
    }
  }
