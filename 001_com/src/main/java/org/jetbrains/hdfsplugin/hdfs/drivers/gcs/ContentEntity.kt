/*
 * Wraps Google streaming content as a one-shot Apache HTTP entity. writeTo writes the body
 * directly to the connection's output stream, getContent never exposes it, and the entity reports
 * itself as non-repeatable.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.gcs

import java.io.InputStream
import java.io.OutputStream
import org.apache.http.entity.AbstractHttpEntity
import org.jetbrains.bigdataide.shaded.com.google.api.client.util.StreamingContent

class ContentEntity(private val contentLength: Long, private val streamingContent: StreamingContent) : AbstractHttpEntity() {
  override fun getContent(): InputStream {
    throw UnsupportedOperationException()
  }

  override fun getContentLength(): Long {
    return this.contentLength
  }

  override fun isRepeatable(): Boolean {
    return false
  }

  override fun isStreaming(): Boolean {
    return true
  }

  override fun writeTo(out: OutputStream) {
    // A declared length of zero writes nothing, so the content source is never consulted. A length
    // of -1 (unknown) still streams normally.
    if (this.contentLength != 0L) {
      this.streamingContent.writeTo(out)
    }
  }
}
