/*
 * Pairs a path with a FileType whose scheme prefix is kept apart, so callers can rebuild the path
 * with or without it.
 */
package com.jetbrains.spark.submit.model

data class FilePath(
    var type: FileType = FileType.CUSTOM,
    var path: String = ""
) {
    fun isBlank(): Boolean = path.isBlank()

    fun isNotBlank(): Boolean = !isBlank()

    fun getAsSelectedPath(): String = if (type in FileType.WEB_TYPES) type.scheme + path else path

    override fun toString(): String = type.scheme + path
    companion object {
        fun fromPathWithScheme(path: String): FilePath {
            // The first type with a non-blank scheme that prefixes the input wins. If none
            // matches, the whole string becomes a CUSTOM path.
            val type = FileType.values().firstOrNull { !it.scheme.isBlank() && path.startsWith(it.scheme) }
            return if (type == null) {
                FilePath(FileType.CUSTOM, path)
            } else {
                FilePath(type, path.subSequence(type.scheme.length, path.length).toString())
            }
        }
    }
}
