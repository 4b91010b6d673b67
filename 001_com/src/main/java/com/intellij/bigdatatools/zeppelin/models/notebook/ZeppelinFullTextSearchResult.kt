package com.intellij.bigdatatools.zeppelin.models.notebook

import com.jetbrains.bigdatatools.rfs.search.impl.SearchResult

/**
 * connName and connId are mutable, so the connection can be filled in after construction; they
 * still take part in equals.
 */
data class ZeppelinFullTextSearchResult(override val id: String,
                                        override val fileName: String = "",
                                        override val query: String = "",
                                        override val name: String,
                                        override val snippet: String,
                                        override val text: String,
                                        override var connName: String = "",
                                        override var connId: String = "",
                                        override val header: String = "") : SearchResult
