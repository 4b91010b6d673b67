package com.jetbrains.bigdatatools.common.rfs.url

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData

/**
 * Opens a storage URL (for example `s3://bucket/key`) in a matching connection, or offers to create one.
 */
interface UrlFileOpener {
  val name: String

  fun canOpenUrl(url: String): Boolean

  fun getConnections(project: Project): List<ConnectionData>

  fun openIfRfsViewer(project: Project, url: String, connectionData: ConnectionData)

  fun createConnection(project: Project, url: String)

  companion object {
    private val EP_NAME = ExtensionPointName.create<UrlFileOpener>("com.intellij.bigdatatools.rfs.urlFileOpener")

    fun getAll(): List<UrlFileOpener> = EP_NAME.extensionList

    /**
     * The URL without its scheme and authority: "s3://bucket/a/b" gives "bucket/a/b", "hdfs://host:9000/a" gives "host:9000/a".
     */
    fun getPath(url: String): String = url.substringAfter("://", url)

    @get:JvmName("getUrlPath")
    val String.path: String
      get() = getPath(this)

    /**
     * The "bucket/key" part of an http(s) URL of a bucket host ("https://bucket.host/key").
     */
    fun getStoragePathFromHttpWithPrefixBucket(url: String): String {
      val withoutScheme = url.substringAfter("://", url).substringBefore('?')
      val host = withoutScheme.substringBefore('/')
      val key = withoutScheme.substringAfter('/', "")
      val bucket = host.substringBefore('.')
      return if (key.isEmpty()) bucket else "$bucket/$key"
    }
  }
}
