/*
 * Exposes an Apache HttpClient response through the Google HTTP client's low-level response API,
 * with null, -1 or 0 wherever the response has no entity or status line.
 */
package org.com.jetbrains.bigdatatools.gcs.client

import com.google.api.client.http.LowLevelHttpResponse
import org.apache.http.HttpResponse
import org.apache.http.client.methods.HttpRequestBase
import java.io.InputStream

/**
 * The answer of an Apache HTTP Client request, as the Google HTTP client reads it.
 */
internal class GcsApacheHttpResponse(private val request: HttpRequestBase,
                                     private val response: HttpResponse) : LowLevelHttpResponse() {
  /**
   * Read once, so the header count, names and values all index the same array. An index outside 0
   * until the count throws.
   */
  private val allHeaders = response.allHeaders

  override fun getContent(): InputStream? = response.entity?.content

  override fun getContentEncoding(): String? = response.entity?.contentEncoding?.value

  /**
   * -1 when there is no entity; Apache also reports a negative length when it is unknown.
   */
  override fun getContentLength(): Long = response.entity?.contentLength ?: -1

  override fun getContentType(): String? = response.entity?.contentType?.value

  override fun getReasonPhrase(): String? = response.statusLine?.reasonPhrase

  /**
   * 0 stands for a missing status line.
   */
  override fun getStatusCode(): Int = response.statusLine?.statusCode ?: 0

  override fun getStatusLine(): String? = response.statusLine?.toString()

  override fun getHeaderCount(): Int = allHeaders.size

  override fun getHeaderName(index: Int): String = allHeaders[index].name

  override fun getHeaderValue(index: Int): String = allHeaders[index].value

  override fun disconnect() {
    // Disconnecting aborts the originating request rather than closing the response stream.
    request.abort()
  }
}
