/*
 * Flags calls to reader or writer format methods whose first argument is not a known data format.
 * Language subclasses pass in a highlight provider and build visitors that hand each call to
 * visitCall. visitCall resolves the callee and tests it against the provider's reader and writer
 * format conditions. It then checks the argument's string value against the fixed list.
 */
package org.jetbrains.hdfsplugin.highlight.inspection.invalidFormat

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import org.jetbrains.hdfsplugin.highlight.AbstractMethodCallHighlightProvider
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

abstract class InvalidFormatInspection<Argument : PsiElement, MethodCall : PsiElement, MethodDef>(
    private val highlightProvider: AbstractMethodCallHighlightProvider<Argument, MethodCall, MethodDef>
) : LocalInspectionTool() {

    private val expectedFormats = listOf("parquet", "orc", "sequence", "json", "csv", "text", "avro")

    fun visitCall(methodCall: MethodCall, holder: ProblemsHolder) {
        // Calls whose definition cannot be resolved are skipped without a report.
        val def = highlightProvider.getMethodDefinition(methodCall) ?: return
        if (highlightProvider.readerFormat().checkCondition(def) ||
            highlightProvider.writerFormat().checkCondition(def)) {
            val value = highlightProvider.getArgumentStringValue(highlightProvider.getMethodArguments(methodCall)[0])
            // Membership is exact and case-sensitive: "csv" passes while "CSV" is flagged, with
            // the problem placed on the argument itself.
            if (value !in expectedFormats) {
                holder.registerProblem(highlightProvider.getMethodArguments(methodCall)[0],
                    HdfsMessagesBundle.message("invalid.format.inspection.template"),
                    ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
            }
        }
    }

    override fun getStaticDescription(): String = HdfsMessagesBundle.message("invalid.format.inspection.description")
}
