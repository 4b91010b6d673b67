/*
 * Offers code completion for remote file system paths typed in source text, asking every driver
 * registered for the project for entries. addCompletions reads the text at the caret through the
 * subclass hook getTextFromPosition. For each driver, addElementsFromDriver then either completes
 * below a root prefix the path already starts with, or completes the root prefix itself. Suffix
 * completion lists the cached children of the typed path and, when the last segment is partial,
 * the siblings in its parent that start with it. Every entry is built by createLookupElement,
 * which picks the icon and attaches the subclass's insert handler.
 */
package org.jetbrains.hdfsplugin.pathanalysis.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.PlainPrefixMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.isLocal
import com.jetbrains.bigdatatools.common.rfs.driver.matchingPrefix
import com.jetbrains.bigdatatools.common.rfs.driver.prefixOfRoot
import com.jetbrains.bigdatatools.common.rfs.driver.writeLocked
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.fileType.RfsFileType
import com.jetbrains.bigdatatools.common.rfs.icons.RfsIcons

/**
 * Subclasses decide how path text is read from the caret position and may add an insert handler;
 * the completion logic here stays fixed.
 */
abstract class HdfsCompletionProvider : CompletionProvider<CompletionParameters>() {
    private fun addElementsFromDriver(driver: Driver,
                                      path: String,
                                      position: PsiElement,
                                      result: CompletionResultSet) {
        // A non-null result is stripped from the front of the path below, so it is treated as a
        // prefix the path already carries; otherwise the path may be the start of the root prefix.
        val canonicalHome = driver.matchingPrefix(path)

        if (canonicalHome != null) {
            performSuffixCompletion(driver, path, position, result, canonicalHome)
        } else {
            val canonicalHomePrefix = driver.prefixOfRoot(path)

            if (canonicalHomePrefix != null) {
                performPrefixCompletion(driver, path, position, result, canonicalHomePrefix)
            }
        }
    }

    /**
     * A missing listing becomes an empty list, so callers can concatenate results without null
     * checks.
     */
    private fun getChildren(driver: Driver, path: String) =
        driver
            .fileInfoManager
            .getCachedChildrenOrReload(driver.createRfsPath(path).asDirectoryPath())
            ?.fileInfos
            ?: emptyList()

    private fun performSuffixCompletion(driver: Driver,
                                        path: String,
                                        position: PsiElement,
                                        result: CompletionResultSet,
                                        canonicalHome: String) {
        val pathFromHome = path.removePrefix(canonicalHome)

        // Children of the whole typed path are paired with a null prefix, which later means
        // "append to what is typed" with an empty matcher.
        val children = pathFromHome.let { getChildren(driver, it).asSequence().map { child -> Pair(child, null) } }
        // For "data/lo", lastIndexOf gives 4, so the parent is "data/" and the name prefix is
        // "lo"; for "lo" with no slash, the index is -1, giving parent "" and prefix "lo".
        val pathToParentDirectory = pathFromHome.substring(0, pathFromHome.lastIndexOf("/") + 1)
        val fileNamePrefix = pathFromHome.removePrefix(pathToParentDirectory)

        val segmentText = getTextFromElement(position)
        // The shorter of the two texts is used both as the matcher prefix and as the start of each
        // sibling's lookup string.
        val matchedPrefix = if (pathFromHome.length < segmentText.length) pathFromHome else segmentText

        val parentChildren = pathToParentDirectory.let {
            // If the path ends in "/", the parent equals the path, so siblings would repeat the
            // children; the entry whose name equals the typed prefix exactly is also dropped.
            if (it != pathFromHome) {
                getChildren(driver, it)
                    .asSequence()
                    .filter { child -> child.name.startsWith(fileNamePrefix) && child.name != fileNamePrefix }
                    .map { child -> Pair(child, matchedPrefix) }
            } else {
                emptySequence()
            }
        }

        (children + parentChildren).forEach { (file, prefix) ->
            val isValid = file.isDirectory || position.parent == null

            // For a sibling "logs" with prefix "lo", this gives "lo" + "gs" = "logs". For a child
            // "x" of "data" it gives "/x", and of "data/" it gives "x".
            val lookupString =
                prefix?.let { it + file.name.removePrefix(fileNamePrefix) }
                    ?: (if (pathFromHome.endsWith("/") || pathFromHome.isEmpty())
                        ""
                    else
                        "/"
                            ) + file.name
            // Directories end in "/" so a following completion continues inside them.
            val fullLookupString = lookupString + if (file.isDirectory) "/" else ""

            // Entries made only of slashes, such as "/", are skipped. Files are struck out when
            // the position has a parent element, because isValid then holds only for directories.
            if (fullLookupString.removePrefix("/").removeSuffix("/").isNotEmpty()) {
                createLookupElement(file, fullLookupString).let {
                    result
                        .withPrefixMatcher(PlainPrefixMatcher(prefix ?: ""))
                        .addElement(
                            if (isValid)
                                it
                            else
                                it.strikeout()
                        )
                }
            }

            if (fullLookupString.removePrefix("/").removeSuffix("/").isNotEmpty()) {
            }
        }
    }

    private fun performPrefixCompletion(
        driver: Driver,
        path: String,
        position: PsiElement,
        result: CompletionResultSet,
        canonicalHome: String) {
        // The same dummy identifier is stripped here, because the element text still contains it.
        val segmentText = getTextFromElement(position).removeSuffix("IntellijIdeaRulezzz")
        // Whatever precedes the current segment is cut from the root prefix, so only the part the
        // segment must complete is inserted.
        val prefix = path.removeSuffix(segmentText)

        // If the root's info is neither cached nor reloadable, this driver offers nothing.
        val rootInfo =
            driver
                .fileInfoManager
                .getCachedFileInfoOrReload(driver.root)

        rootInfo?.let {
            result
                .withPrefixMatcher(PlainPrefixMatcher(segmentText))
                .addElement(createLookupElement(it, canonicalHome.removePrefix(prefix)))
        }
    }

    override fun addCompletions(parameters: CompletionParameters,
                                context: ProcessingContext,
                                result: CompletionResultSet) {
        // Strip the dummy identifier the IDE inserts at the caret
        val path = getTextFromPosition(parameters)?.trim()
            ?.removeSuffix("IntellijIdeaRulezzz") ?: return

        // Drivers are consulted independently, so several can add entries to one result set.
        DriverManager.getDrivers(parameters.position.project).forEach {
            addElementsFromDriver(it, path, parameters.position, result)
        }
    }

    private fun createLookupElement(file: FileInfo,
                                    lookupString: String): LookupElementBuilder {
        val lookupElementBuilder = LookupElementBuilder.create(lookupString)

        val icon = when {
            file.isDirectory -> {
                // Local and locked gives the locked icon; remote gives a remote icon chosen by
                // lock state; local and unlocked falls to the plain directory icon.
                when (file.driver.isLocal to file.writeLocked()) {
                    true to true -> RfsIcons.DIRECTORY_LOCKED_ICON
                    false to false -> RfsIcons.REMOTE_DIRECTORY_ICON
                    false to true -> RfsIcons.REMOTE_DIRECTORY_LOCKED_ICON
                    else -> RfsIcons.DIRECTORY_ICON
                }
            }
            else -> {
                // A file type's own icon is preferred, with the generic file icon chosen by lock
                // state as fallback.
                val fileType = RfsFileType.getFileType(file)

                if (fileType != null) {
                    fileType.getIcon(file.writeLocked())
                        ?: if (file.writeLocked()) RfsIcons.FILE_LOCKED_ICON else RfsIcons.FILE_ICON
                } else {
                    if (file.writeLocked()) RfsIcons.FILE_LOCKED_ICON else RfsIcons.FILE_ICON
                }
            }
        }

        // The popup shows only the file name, while the full lookup string is what is matched and
        // inserted.
        return lookupElementBuilder
            .withIcon(icon)
            .withPresentableText(file.name)
            .withInsertHandler(getInsertHandler())
    }

    /**
     * Returning null stops completion for this invocation.
     */
    protected abstract fun getTextFromPosition(parameters: CompletionParameters): String?

    protected abstract fun getTextFromElement(position: PsiElement): String

    /**
     * By default no insert handler is attached, so the lookup string is inserted as is.
     */
    protected open fun getInsertHandler(): InsertHandler<LookupElement>? = null
}
