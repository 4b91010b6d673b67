/*
 * URL helpers that treat text without "://" as an http address.
 */
package com.jetbrains.bigdatatools.common.util

import java.net.URI
import java.net.URL
import java.net.URLStreamHandler

object BdtUrlUtils {
  /**
   * Returns true only when validateUrl finds no problem.
   */
  fun isValidUrl(url: String): Boolean = validateUrl(url) == null

  /**
   * Null when the text parses as a URL with a host, else the reason it does not.
   */
  fun validateUrl(url: String): String? = try {
    val parsed = convertToUrlObject(url)
    if (parsed.host.isNullOrBlank()) MessagesBundle.message("validator.url.no.host", url) else null
  }
  catch (e: Exception) {
    // The exception's own message is used as the reason; only when the exception has none is a
    // presentable text built from it.
    e.message ?: e.toPresentableText()
  }

  fun parseUriOrNull(uri: String?): URI? = try {
    uri?.let { URI(it) }
  }
  catch (e: Exception) {
    null
  }

  fun getFullHttpUrl(url: String): String = if (url.contains("://")) url else "http://$url"

  fun convertToUrlObject(uri: String): URL = URI(getFullHttpUrl(uri.trim())).toURL()

  fun getUri(url: String): URI = URI(getFullHttpUrl(url.trim()))

  /**
   * Text without "://" counts as http, for example "host:8080" gives "http". Unlike the URL
   * builders, this does not trim.
   */
  fun getProtocol(url: String): String = url.substringBefore("://", "http")

  /**
   * Reads the JDK's private stream handler lookup through reflection. Any failure, including
   * denied access, gives null.
   */
  fun getUrlHandler(protocol: String): URLStreamHandler? = try {
    val method = URL::class.java.getDeclaredMethod("getURLStreamHandler", String::class.java)
    method.isAccessible = true
    method.invoke(null, protocol) as? URLStreamHandler
  }
  catch (e: Exception) {
    null
  }
}
