/*
 * Gives the shaded Google HTTP client requests that are backed by one pooled Apache HttpClient.
 * The client is configured from the IDE proxy settings for the Google Cloud Storage endpoint.
 * buildRequest maps a method name to an Apache request object and pairs it with the shared client
 * and proxy in an ApacheHttpRequest. dispose closes that shared client, so it should follow the
 * last request built here.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.gcs

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.connection.BdtHttpClients
import com.jetbrains.bigdatatools.connection.BdtSystemProxy
import com.jetbrains.bigdatatools.connection.ProxySettings
import org.apache.http.client.methods.HttpDelete
import org.apache.http.client.methods.HttpGet
import org.apache.http.client.methods.HttpHead
import org.apache.http.client.methods.HttpOptions
import org.apache.http.client.methods.HttpPost
import org.apache.http.client.methods.HttpPut
import org.apache.http.client.methods.HttpRequestBase
import org.apache.http.client.methods.HttpTrace
import org.apache.http.impl.client.CloseableHttpClient
import org.jetbrains.bigdataide.shaded.com.google.api.client.http.HttpTransport
import org.jetbrains.bigdataide.shaded.com.google.api.client.http.LowLevelHttpRequest

class ApacheHttpTransport : HttpTransport(), Disposable{
  /**
   * The proxy settings are resolved once, at construction. Later changes to the IDE proxy settings
   * do not reach this transport or its client.
   */
  private val proxy: ProxySettings = BdtSystemProxy.getIdeaProxySettings("https://storage.googleapis.com/storage")

  private val httpClient: CloseableHttpClient = BdtHttpClients.createHttpClient(proxy) {
    // Apache-level redirect following and automatic retries are off, so a redirect response or a
    // failed attempt reaches the caller unchanged. The pool allows 200 connections in total and 20
    // per route.
    it.setMaxConnTotal(200).setMaxConnPerRoute(20).disableRedirectHandling().disableAutomaticRetries()
  }

  override fun buildRequest(method: String, url: String): LowLevelHttpRequest {
    val request = when (method) {
      "OPTIONS" -> HttpOptions(url)
      "GET" -> HttpGet(url)
      "PUT" -> HttpPut(url)
      "HEAD" -> HttpHead(url)
      "POST" -> HttpPost(url)
      "TRACE" -> HttpTrace(url)
      "DELETE" -> HttpDelete(url)
      else -> object : HttpRequestBase() {
        override fun getMethod(): String {
          return method
        }
      }
    }
    return ApacheHttpRequest(this.httpClient, request, proxy)
  }

  override fun dispose() {
    httpClient.close()
  }
}
