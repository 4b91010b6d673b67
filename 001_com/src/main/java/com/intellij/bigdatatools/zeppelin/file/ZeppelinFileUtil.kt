package com.intellij.bigdatatools.zeppelin.file

import com.intellij.openapi.vfs.VirtualFile

/**
 * Getter-only property, so the lookup runs again on every access.
 */
val VirtualFile.originalFile get() = ZeppelinFileUtil.getOriginFile(this)
