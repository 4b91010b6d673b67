/*
 * Exposes Google StreamingContent as a one-shot, non-repeatable Apache body that is written
 * straight to the output stream and cannot be read back as an InputStream.
 */
package org.com.jetbrains.bigdatatools.gcs.client

import com.google.api.client.util.StreamingContent
import org.apache.http.entity.AbstractHttpEntity
import java.io.InputStream
import java.io.OutputStream

class GcsContentEntity(private val contentLength: Long, private val streamingContent: StreamingContent) : AbstractHttpEntity() {
  override fun isRepeatable() = false

  override fun getContentLength() = contentLength

  override fun getContent(): InputStream {
    throw UnsupportedOperationException()
  }

  override fun isStreaming() = true

  override fun writeTo(out: OutputStream) {
    // When the declared length is 0, nothing is written.
    if (contentLength != 0L)
      streamingContent.writeTo(out)
  }
}
