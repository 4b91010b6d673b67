/*
 * Registers ZeppelinFileType with the platform by passing it to the consumer the factory receives.
 */
package com.intellij.bigdatatools.zeppelin.file

import com.intellij.openapi.fileTypes.FileTypeConsumer
import com.intellij.openapi.fileTypes.FileTypeFactory

object ZeppelinFileTypeFactory : FileTypeFactory() {
  override fun createFileTypes(consumer: FileTypeConsumer) {
    consumer.consume(ZeppelinFileType)
  }
}
