/*
 * Resolves a path against every file system driver of the project and checks the file entries it
 * matches, with glob support. DriverPathCondition gathers per-driver results from getWildcardFiles
 * and hands them, flattened, to the check lambda. getWildcardFiles expands brace alternatives,
 * then walks each path component while carrying pairs of file info and accumulated path string,
 * listing directories for glob components and looking up plain ones through the driver's file info
 * cache. getStatusWithSameNamedCorrection also looks up the opposite file or directory form when a
 * driver forbids same-named files and directories.
 */
package org.jetbrains.hdfsplugin.highlight.condition

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.isLocal
import com.jetbrains.bigdatatools.common.rfs.driver.matchingPrefix
import com.jetbrains.bigdatatools.rfs.util.withSlash
import java.net.URI
import org.apache.hadoop.fs.GlobExpander
import org.apache.hadoop.fs.GlobFilter
import org.apache.hadoop.fs.Path

/**
 * Checks the path by the condition given in its constructor.
 */
open class DriverPathCondition(private val check: (List<FileInfo>) -> CheckResult) : PathCondition {

    override fun checkPath(path: HdfsPath, project: Project): CheckResult {
        val fileInfos = getFileInfos(path, project)

        // Ok when no driver yields a result, i.e. the path is not constant or every driver
        // returned null; a driver returning an empty list still sends the check an empty list.
        return if (fileInfos.isEmpty()) {
            Ok
        } else {
            check(fileInfos.flatten())
        }
    }

    /**
     * A driver contributes only when getPathString gives a string and getWildcardFiles does not
     * return null.
     */
    private fun getFileInfos(path: HdfsPath, project: Project) = DriverManager.getDrivers(project).mapNotNull { driver ->
        getPathString(path, driver)?.let { driver.getWildcardFiles(it) }
    }


    /**
     * This method is `open` to allow overriding for [ParentDriverPathCondition]'s purposes.
     */
    protected open fun getPathString(path: HdfsPath, driver: Driver): String? =
        if (path.isConstantPath) path.constHeader else null

}


fun Driver.getStatusWithSameNamedCorrection(rfsPath: RfsPath, allowDirectLoading: Boolean): List<FileInfo> {
  // When allowDirectLoading is true only the cached entry is read; when false the cache-or-reload
  // lookup is used.
  val mainCorrection = if (allowDirectLoading) fileInfoManager.getCachedFileInfo(rfsPath)?.result
  else fileInfoManager.getCachedFileInfoOrReload(rfsPath)
  if (!allowSameNamedFilesAndDirectories()) {
    // Looks up the opposite kind of the same path too, so a directory path also finds a file of
    // that name and vice versa; nulls are dropped, leaving zero to two entries.
    val correctionRfsPath = if (rfsPath.isDirectory) rfsPath.asFilePath() else rfsPath.asDirectoryPath()
    val sameNamedCorrection = if (allowDirectLoading) fileInfoManager.getCachedFileInfo(correctionRfsPath)?.result
    else fileInfoManager.getCachedFileInfoOrReload(correctionRfsPath)
    return listOf(mainCorrection, sameNamedCorrection).filterNotNull()
  }
  return listOf(mainCorrection).filterNotNull()
}

fun Driver.getWildcardFiles(pathPattern: String, allowDirectLoading: Boolean = false): List<FileInfo>? {
  // GlobExpander splits brace alternatives, e.g. /a/{b,c} into /a/b and /a/c; each is resolved
  // separately and the results are merged.
  val allExpandedPaths = GlobExpander.expand(pathPattern)
  val result = mutableListOf<FileInfo>()
  var afterFolderNamePartsExist = false
  // Records whether any plain component lay under a known driver root, which decides between null
  // and an empty list at the end.
  var haveMatchingPrefix = false
  for (p in allExpandedPaths) {
    val path = try {
      // An empty alternative becomes the current directory, relative paths are resolved against
      // the driver's home URI, and a string Path rejects skips only this alternative.
      val innerPath = if (p.isEmpty()) Path(".") else Path(p)
      fixRelativePart(innerPath)
    }
    catch (e: IllegalArgumentException) {
      continue
    }
    val pathAbsString = path.toString()
    val pathComponents = getPathComponents(pathAbsString)
    if (pathComponents.isEmpty()) continue
    val (prefix, components) = getRootAndComponents(pathComponents)
    val firstLevelFileInfo = listOf(Pair<FileInfo?, String>(null, prefix))
    var infos: List<Pair<FileInfo?, String>> = firstLevelFileInfo
    for ((i, component_raw) in components.withIndex()) {
      val filter = GlobFilter(component_raw)
      // The filter uses the raw component while literal lookups use the unescaped one, e.g. a\*b
      // is looked up as a*b.
      val component = unescapePathComponent(component_raw)

      if (filter.hasPattern()) {
        afterFolderNamePartsExist = true
      }
      if (infos.isEmpty() && afterFolderNamePartsExist) {
        break
      }
      infos = if (i < components.size - 1 && !filter.hasPattern()) {
        infos.map {
          it.first to it.second + component + "/"
        }

      }
      else {
        val destination = mutableListOf<FileInfo>()
        for (pathPrefixPair in infos) {
          // list directory with filter
          if (filter.hasPattern()) {
            // Prefixes outside every driver root are skipped, and the root is stripped before the
            // driver path is built.
            val correspondingRoot = matchingPrefix(pathPrefixPair.second) ?: continue
            val finalPath = createRfsPath(pathPrefixPair.second.removePrefix(correspondingRoot))
            // if direct loading is allowed, list the directory without the cache

            val children = if (allowDirectLoading) listStatus(finalPath).result?.fileInfos
            else fileInfoManager.getCachedChildrenOrReload(finalPath)?.fileInfos
            if (children == null) continue
            // With exactly one child, the listing is kept only when the listed path itself
            // resolves to a directory; otherwise this prefix contributes nothing.
            if (children.size == 1) {
              val sameNamedCorrection = getStatusWithSameNamedCorrection(createRfsPath(pathPrefixPair.second.removePrefix(correspondingRoot)), allowDirectLoading)
                if(sameNamedCorrection.filter { it.isDirectory }.isEmpty()){
                  continue
                }
            }
            val matchingInDir = children.filter {
              // Components before the last may only match directories, since the walk continues
              // into them; the glob is tested on the full child path.
              if (i != components.size - 1 && !it.isDirectory) return@filter false
              filter.accept(Path(pathPrefixPair.second, it.name))
            }
            destination.addAll(matchingInDir)
          }
          // component has no glob pattern: check the path as is
          else {
            val pathToSearch = "${pathPrefixPair.second}${component}"

            val correspondingRoot = matchingPrefix(pathToSearch)
            if (correspondingRoot != null) {
              haveMatchingPrefix = true
              // A plain lookup under a known root sets haveMatchingPrefix even when nothing exists
              // there.
              val same = getStatusWithSameNamedCorrection(createRfsPath(pathToSearch.removePrefix(correspondingRoot)), allowDirectLoading)
              destination.addAll(same)
            }
          }
        }
        // Each found entry becomes a new pair whose path string is the home URI with a slash plus
        // the entry's path, ready for the next component.
        destination.map {
          it to "${this.getHomeUri().withSlash()}${it.path}"
        }
      }
    }

    // Pairs with no file info or a blank path string, e.g. when the path is only a root and no
    // component was walked, are resolved by one status lookup relative to the home URI.
    infos.forEach { (fileInfo, path_abs) ->
      val listToAdd = if (fileInfo != null && path_abs.isNotEmpty() && path_abs != "." && path_abs.replace("/", "").isNotEmpty()) listOf(fileInfo)
      else {
        getStatusWithSameNamedCorrection(createRfsPath(path_abs.removePrefix(getHomeUri())), allowDirectLoading)
      }
      if (listToAdd.isNotEmpty()) result.addAll((listToAdd))
    }
  }
  // Null means nothing matched and no plain lookup reached a known root, so the caller treats the
  // driver as not applying; otherwise entries are sorted by path string.
  if (result.isEmpty() && !haveMatchingPrefix) return null
  return result.sortedBy { it.path.stringRepresentation() }
}

private fun Driver.fixRelativePart(p: Path): Path = if (p.isUriPathAbsolute) p else Path(getHomeUri(), p)

private fun getPathComponents(path: String): List<String> = path.split("/").filter { it.isNotEmpty() }

/**
 * Removes one backslash before any character, e.g. a\[1\] becomes a[1].
 */
private fun unescapePathComponent(name: String): String = name.replace("\\\\(.)".toRegex(), "$1")

private fun Driver.getRootAndComponents(components: List<String>): Pair<String, List<String>> {
  return if (Path.WINDOWS && this.isLocal) {
    components[0] + "/" to components.drop(1)
  }
  else {
    val scheme = try {
      URI.create(this.getHomeUri())
    }
    catch (e: IllegalArgumentException) {
      null
    }?.scheme
    if (scheme != null) {
      "${scheme}://" to components.drop(1)
    }
    else {
      "" to components
    }
  }
}
