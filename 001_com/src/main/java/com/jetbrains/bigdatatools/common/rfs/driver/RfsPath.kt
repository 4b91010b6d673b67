/*
 * An immutable path made of non-empty name elements plus a directory flag; every operation returns
 * a new path. Equality and hashing include the flag, so a/b as a file differs from a/b as a
 * directory.
 */
package com.jetbrains.bigdatatools.common.rfs.driver

open class RfsPath(elements: List<String>, isDirectory: Boolean) {
  /**
   * Empty names are dropped, so addRelative("x//y", ...) adds just x and y.
   */
  val elements: List<String> = elements.filter { it.isNotEmpty() }

  val isRoot: Boolean
    get() = elements.isEmpty()

  /**
   * A path with no elements is always a directory.
   */
  val isDirectory: Boolean = isDirectory || this.elements.isEmpty()

  val isFile: Boolean
    get() = !isDirectory

  val size: Int
    get() = elements.size

  val name: String
    get() = elements.lastOrNull() ?: ""

  open val parent: RfsPath?
    get() = if (isRoot) null else RfsPath(elements.dropLast(1), true)

  open fun child(name: String, isDirectory: Boolean): RfsPath = RfsPath(elements + name, isDirectory)

  fun addRelative(relative: String, isDirectory: Boolean): RfsPath = RfsPath(elements + relative.split("/"), isDirectory)

  fun resolveSibling(name: String, isDirectory: Boolean): RfsPath = RfsPath(elements.dropLast(1) + name, isDirectory)

  fun resolve(other: RfsPath): RfsPath = RfsPath(elements + other.elements, other.isDirectory)

  fun asDirectoryPath(): RfsPath = if (isDirectory) this else RfsPath(elements, true)

  fun asFilePath(): RfsPath = if (isFile || isRoot) this else RfsPath(elements, false)

  /**
   * Compares elements only and ignores the directory flag.
   */
  fun startsWith(other: RfsPath): Boolean = elements.size >= other.elements.size && elements.subList(0, other.elements.size) == other.elements

  fun dropPrefix(count: Int): RfsPath = RfsPath(elements.drop(count), isDirectory)

  fun replacePrefix(count: Int, prefix: RfsPath): RfsPath = RfsPath(prefix.elements + elements.drop(count), isDirectory)

  /**
   * Example: [a, b] as a directory gives "a/b/", as a file gives "a/b", and the root gives "".
   */
  fun stringRepresentation(): String = elements.joinToString("/") + if (isDirectory && !isRoot) "/" else ""

  override fun equals(other: Any?): Boolean = other is RfsPath && other.elements == elements && other.isDirectory == isDirectory

  override fun hashCode(): Int = elements.hashCode() * 31 + isDirectory.hashCode()

  override fun toString(): String = stringRepresentation()
}
