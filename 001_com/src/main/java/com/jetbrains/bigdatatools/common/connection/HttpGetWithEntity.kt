/*
 * A GET request that can carry a request body, unlike Apache's plain HttpGet.
 */
package com.jetbrains.bigdatatools.common.connection

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase
import java.net.URI

class HttpGetWithEntity(uri: String) : HttpEntityEnclosingRequestBase() {
  init {
    setURI(URI.create(uri))
  }

  override fun getMethod(): String = "GET"
}
