package org.jetbrains.hdfsplugin.highlight.condition

import com.intellij.psi.PsiElement
import java.io.File

/**
 * A class representing a path constructed of constants and variables. Examples of paths that could be represented by an `HdfsPath`:
 *
 * ```python
 * "/aa/bb" + cc
 * "1234/" + bb + "/txt.py"
 * ```
 *
 * Such object can be used to recover a simple path `/aa/bb/123` (that would be constructed if `cc` was a constant equal to `"123"`).
 *
 * @property path The list of subsequent parts of path.
 * @property constHeader A prefix of this path that could be represented as a constant value, i.e. list of such [HdfsPathElement]s
 * that are [ConstantElement]s.
 * @property isConstantPath A value indicating whether the path could be represented as a constant value, i.e. all [HdfsPathElement]s
 * this path consists from are [ConstantElement]s.
 */
class HdfsPath(val path: List<HdfsPathElement>) {

    val constHeader: String
    val isConstantPath: Boolean

    init {
        // Joins the leading constant parts up to the first variable; e.g. ["/aa/", "bb", var cc]
        // gives "/aa/bb".
        constHeader = path
            .takeWhile { it is ConstantElement }
            .fold("") { acc, element ->
                acc + (element as ConstantElement).text
            }

        isConstantPath = path.all { it is ConstantElement }
    }

    /**
     * Platform separators become '/', so a local path like a\b reads as a/b.
     */
    constructor(stringPath: String) : this(listOf(ConstantElement(stringPath.replace(File.separatorChar, '/'))))

    constructor(variableElement: PsiElement) : this(listOf(VariableElement(variableElement)))

    /**
     * Parts are joined as they are; no separator is inserted between the two paths.
     */
    fun append(other: HdfsPath): HdfsPath = HdfsPath(this.path + other.path)


}
