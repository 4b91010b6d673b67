/*
 * Adapts the Google HTTP client's transport to an Apache HttpClient built for the connection's
 * proxy. buildRequest turns a method name and URL into an Apache request and wraps it, with the
 * shared client and proxy, in a GcsApacheHttpRequest. Construction registers SOCKS proxy auth,
 * which dispose removes before closing the client.
 */
package org.com.jetbrains.bigdatatools.gcs.client

import com.google.api.client.http.HttpTransport
import com.google.api.client.http.LowLevelHttpRequest
import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.connection.BdtHttpClients
import com.jetbrains.bigdatatools.common.connection.BdtSocksProxyAuth
import org.apache.http.client.methods.HttpDelete
import org.apache.http.client.methods.HttpGet
import org.apache.http.client.methods.HttpHead
import org.apache.http.client.methods.HttpOptions
import org.apache.http.client.methods.HttpPost
import org.apache.http.client.methods.HttpPut
import org.apache.http.client.methods.HttpRequestBase
import org.apache.http.client.methods.HttpTrace
import org.jetbrains.hdfsplugin.hdfs.settings.GCSConnectionData

class GcsApacheHttpTransport(private val connData: GCSConnectionData) : HttpTransport(), Disposable {
  private val proxy = connData.proxy
  private val httpClient = BdtHttpClients.createHttpClient(proxy) {
    // The pool is capped at 200 connections in all and 20 per route. Redirects and automatic
    // retries are turned off in Apache.
    it.setMaxConnTotal(200).setMaxConnPerRoute(20).disableRedirectHandling().disableAutomaticRetries()
  }

  init {
    // The key is this instance's identity hash, and dispose removes the entry under that same key.
    BdtSocksProxyAuth.addProxyAuth(proxy, System.identityHashCode(this).toString())
  }

  /**
   * After this the shared client is closed, so requests built by this transport should not be run.
   */
  override fun dispose() {
    BdtSocksProxyAuth.removeProxyAuth(System.identityHashCode(this).toString())
    httpClient.close()
  }

  override fun buildRequest(method: String, url: String): LowLevelHttpRequest {
    val request: HttpRequestBase = when (method) {
      HttpGet.METHOD_NAME -> HttpGet(url)
      HttpPost.METHOD_NAME -> HttpPost(url)
      HttpDelete.METHOD_NAME -> HttpDelete(url)
      HttpPut.METHOD_NAME -> HttpPut(url)
      HttpHead.METHOD_NAME -> HttpHead(url)
      HttpTrace.METHOD_NAME -> HttpTrace(url)
      HttpOptions.METHOD_NAME -> HttpOptions(url)
      else -> object : HttpRequestBase() {
        override fun getMethod(): String = method
      }
    }

    return GcsApacheHttpRequest(httpClient, request, proxy)
  }
}
