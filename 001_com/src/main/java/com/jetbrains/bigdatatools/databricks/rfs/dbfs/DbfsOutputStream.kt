/*
 * Uploads a DBFS file as an OutputStream. The constructor opens a remote handle, each write sends
 * its bytes base64-encoded as one block, and close ends the upload. Every write call makes one
 * remote request, whatever its size.
 */
package com.jetbrains.bigdatatools.databricks.rfs.dbfs

import com.jetbrains.bigdatatools.databricks.client.DatabricksClient
import java.io.OutputStream
import java.util.Base64

class DbfsOutputStream(val client: DatabricksClient,
                       stringPath: String,
                       overwrite: Boolean) : OutputStream() {
  /**
   * The create request is sent when the stream is built, before any write.
   */
  private val handle = client.dbfsCreateFile(stringPath, overwrite)
  private val encoder = Base64.getEncoder()

  override fun close() {
    client.dbfsCloseUploadFile(handle)
  }

  override fun write(b: ByteArray) {
    val encodedString = encoder.encodeToString(b)
    client.dbfsAddBlock(handle, encodedString)
  }

  override fun write(b: ByteArray, off: Int, len: Int) {
    // Copies only the slice, so that exactly len bytes are encoded.
    val arrayCopy = ByteArray(len)

    System.arraycopy(b, off, arrayCopy, 0, len)
    write(arrayCopy)
  }

  override fun write(b: Int) {
    // Only the low 8 bits of b are kept.
    write(byteArrayOf(b.toByte()))
  }

}
