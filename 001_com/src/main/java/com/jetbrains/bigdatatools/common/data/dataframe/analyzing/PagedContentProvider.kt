/*
 * Streams a remote file's content page by page through the content manager, keeping one page
 * fetched ahead. The constructor loads the first page, and each getNextPart returns the buffered
 * page and fetches the next. A null page ends the sequence, so check hasNextPart before each call.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.analyzing

import com.intellij.bigdatatools.visualization.dataframe.analyzing.FileContentProvider
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.localcache.RfsFileContentManager

internal class PagedContentProvider(private val fileInfo: FileInfo, project: Project) : FileContentProvider {
  private val viewManager = RfsFileContentManager.getInstance(project)

  private var pageNum: Int = 0
  private var currentPage: String? = viewManager.getContentString(fileInfo)

  override fun hasNextPart(): Boolean = currentPage != null

  override fun getNextPart(): String {
    val oldPage = currentPage ?: throw NoSuchElementException()
    pageNum += 1

    currentPage = viewManager.getContentString(fileInfo, pageNum.toLong())

    return oldPage
  }
}
