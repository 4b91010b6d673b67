/*
 * Wraps an HTTP client for one connection's REST API. Each perform method builds an Apache request
 * from the base url plus a relative path, may attach a JSON or form body, and passes it to
 * executeAndCheckRaw. That method adds the basic-auth headers and delegates to
 * BdtHttpClientWrapper. Most methods return only the response body, while performPostForm also
 * returns the HttpResponse. The jar upload instead uses its own OkHttp client, and disposing this
 * client through Disposer also disposes the wrapper registered under it.
 */
package com.jetbrains.bigdatatools.common.connection

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestExecutionException
import com.jetbrains.bigdatatools.common.util.BdtJson
import com.jetbrains.bigdatatools.common.util.ConnectionUtil
import com.jetbrains.bigdatatools.common.util.SmartLogger
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.apache.http.Consts
import org.apache.http.HttpResponse
import org.apache.http.client.entity.UrlEncodedFormEntity
import org.apache.http.client.methods.HttpDelete
import org.apache.http.client.methods.HttpGet
import org.apache.http.client.methods.HttpPatch
import org.apache.http.client.methods.HttpPost
import org.apache.http.client.methods.HttpPut
import org.apache.http.client.methods.HttpRequestBase
import org.apache.http.entity.ContentType
import org.apache.http.entity.StringEntity
import org.apache.http.impl.client.BasicCookieStore
import org.apache.http.message.BasicNameValuePair
import java.io.File
import java.util.concurrent.TimeUnit

class RestClient(config: ConnectionConfig, connectionConst: ConnectionConst = ConnectionConst.default) : Disposable {
  companion object {
    private val logger = SmartLogger(this::class.java)
  }

  var url: String = config.url

  /**
   * Built once from the config's credentials and empty when there are none, in which case no auth
   * header is added later.
   */
  private val basicAuthHeaders = config.basicAuthCredentials?.let { ConnectionUtil.createBasicAuth(it) } ?: emptyMap()

  /**
   * Uses the config's cookie store when one is given and otherwise a fresh one, so cookies are
   * shared only between clients that pass the same store.
   */
  private val httpClientWrapper: BdtHttpClientWrapper = BdtHttpClientWrapper(config.proxy,
                                                                             config.cookieStore ?: BasicCookieStore(),
                                                                             config.connectionGroupId,
                                                                             connectionConst,
                                                                             config.redirectExcludes).apply {
    // Registered as a child disposable, so disposing this RestClient through Disposer also
    // disposes the wrapper, which is why dispose below does nothing itself.
    Disposer.register(this@RestClient, this)
  }

  override fun dispose() {

  }

  /**
   * The only public method that forwards customTimeout; every other method passes null to the
   * wrapper.
   */
  fun performGetRequest(uri: String,
                        headers: Map<String, String> = emptyMap<String, String>(),
                        requestDescription: String = "GET: $uri",
                        customTimeout: Int? = null) = executeAndCheck(HttpGet(url + uri),
                                                                      headers,
                                                                      requestDescription,
                                                                      customTimeout)

  fun performPatchRequest(uri: String,
                          headers: Map<String, String> = emptyMap<String, String>(),
                          requestDescription: String = "PATCH: $uri") = executeAndCheck(HttpPatch(url + uri),
                                                                                        headers,
                                                                                        requestDescription)

  fun performGetWithEntity(uri: String,
                           data: Map<String, Any>,
                           headers: Map<String, String> = emptyMap<String, String>(),
                           requestDescription: String = "GET WITH ENTITY: $uri"): String {
    // HttpGetWithEntity is used because Apache's HttpGet cannot carry a body; data is serialized
    // to JSON by BdtJson.
    val httpRequest = HttpGetWithEntity(url + uri)
    httpRequest.entity = StringEntity(BdtJson.toJson(data), ContentType.APPLICATION_JSON)
    return executeAndCheckRaw(httpRequest, headers, requestDescription).second
  }

  fun performPostForm(uri: String,
                      data: Map<String, String>,
                      headers: Map<String, String> = emptyMap<String, String>(),
                      requestDescription: String = "POST FORM: $uri"): Pair<HttpResponse, String> {
    val httpRequest = HttpPost(url + uri)
    // Each map entry becomes one URL-encoded UTF-8 form field. The raw HttpResponse is returned
    // with the body so callers can read the status or headers.
    httpRequest.entity = UrlEncodedFormEntity(data.map { BasicNameValuePair(it.key, it.value) }, Consts.UTF_8)
    return executeAndCheckRaw(httpRequest, headers, requestDescription)
  }

  fun performPostData(uri: String,
                      data: Map<String, Any>,
                      headers: Map<String, String>,
                      requestDescription: String = "POST: $uri"): String {
    return performPostDataRaw(uri, data, headers, requestDescription).second
  }

  fun performPostJarFile(uri: String,
                         pathToJarFile: String,
                         requestDescription: String = "POST: $uri") {
    val file = File(pathToJarFile)

    // Builds a new OkHttp client with 60-second read and connect timeouts on each call, outside
    // httpClientWrapper, so the configured proxy, cookie store and basic-auth headers are not
    // applied to this upload.
    val client = OkHttpClient().newBuilder()
      .readTimeout(60, TimeUnit.SECONDS)
      .connectTimeout(60, TimeUnit.SECONDS)
      .build()

    // Sends the file as multipart field "file" under its own name with media type application/zip;
    // its contents are read when the call executes, not here.
    val fileRequestBody: RequestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
      .addFormDataPart("file", file.name,
                       file.asRequestBody("application/zip".toMediaTypeOrNull()))
      .build()

    // Posts to the fixed path /jars/upload under url.
    val fileRequest: Request = Request.Builder().url(this.url + "/jars/upload")
      .post(fileRequestBody)
      .build()

    try {
      client.newCall(fileRequest).execute().use {
        // Any status outside 200..299, such as 404 or 500, throws with the response body text in
        // the message, and use closes the response either way.
        if (it.code !in 200..299) {
          throw Exception("REST '$requestDescription' wrong response.\n" +
                          "Code: ${it.code} (${it.body?.string()})")
        }
      }
      logger.trace("Rest request $requestDescription to $url performed.")
    }
    catch (t: Throwable) {
      // Every failure here is wrapped in RestExecutionException with the request description,
      // logged at info and rethrown. This covers the status exception above and I/O errors.
      val exception = RestExecutionException(requestDescription, t)
      logger.info(exception)
      throw exception
    }
  }

  fun performPutData(uri: String,
                     data: Map<String, Any>,
                     headers: Map<String, String> = emptyMap(),
                     requestDescription: String = "PUT: $uri"): String {
    val httpRequest = HttpPut(url + uri)
    httpRequest.entity = StringEntity(BdtJson.toJson(data), ContentType.APPLICATION_JSON)
    return executeAndCheck(httpRequest, headers, requestDescription)
  }

  fun performDeleteData(uri: String,
                        headers: Map<String, String>,
                        requestDescription: String = "DELETE: $uri"): String = executeAndCheck(HttpDelete(url + uri), headers,
                                                                                               requestDescription)

  /**
   * Shared by performPostData, which keeps only the body string.
   */
  private fun performPostDataRaw(uri: String,
                                 data: Map<String, Any>,
                                 headers: Map<String, String>,
                                 requestDescription: String): Pair<HttpResponse, String> {
    val httpRequest = HttpPost(url + uri)
    httpRequest.entity = StringEntity(BdtJson.toJson(data), ContentType.APPLICATION_JSON)
    return executeAndCheckRaw(httpRequest, headers, requestDescription)
  }

  private fun executeAndCheck(request: HttpRequestBase,
                              headers: Map<String, String>,
                              requestDescription: String,
                              customTimeout: Int? = null): String {
    return executeAndCheckRaw(request, headers, requestDescription, customTimeout).second
  }

  private fun executeAndCheckRaw(request: HttpRequestBase,
                                 headers: Map<String, String>,
                                 requestDescription: String,
                                 customTimeout: Int? = null): Pair<HttpResponse, String> {
    try {
      // Merges the caller's headers with basicAuthHeaders using Map plus, so where both have the
      // same key the basic-auth value replaces the caller's.
      return httpClientWrapper.executeAndCheckRaw(
        request, headers + basicAuthHeaders, requestDescription, customTimeout).also {
        // Trace logging happens only after a successful call.
        logger.trace("Rest request $requestDescription to $url performed.")
      }
    }
    catch (t: Throwable) {
      // Failures are logged at info and rethrown unchanged, unlike performPostJarFile, which wraps
      // them.
      logger.info(t)
      throw t
    }
  }
}
