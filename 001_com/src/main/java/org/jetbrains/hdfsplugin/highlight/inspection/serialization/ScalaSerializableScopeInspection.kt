/*
 * Reports Scala values captured by the arguments of RDD calls whose types, or the types reachable
 * through their fields, are not serializable. The visitor matches each method call against a fixed
 * list of signatures and picks the argument expressions to scan. It then resolves every reference
 * inside them to the element it names outside that argument. Each such element's type is walked by
 * checkSerialization, which descends into non-transient fields, primary-constructor parameters and
 * enclosing classes, carrying a type substitutor and a list of visited classes. Lazy vals are
 * followed into their initializers, and the chain of elements passed through is rendered as HTML
 * links in the warning.
 */
package org.jetbrains.hdfsplugin.highlight.inspection.serialization

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.util.InheritanceUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import org.jetbrains.hdfsplugin.highlight.SignatureCondition
import org.jetbrains.hdfsplugin.highlight.scala.ScalaMethodCallHighlightProvider
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import org.jetbrains.plugins.scala.lang.psi.api.ImplicitArgumentsOwner
import org.jetbrains.plugins.scala.lang.psi.api.ScalaElementVisitor
import org.jetbrains.plugins.scala.lang.psi.api.base.ScPrimaryConstructor
import org.jetbrains.plugins.scala.lang.psi.api.base.patterns.ScReferencePattern
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScExpression
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScMethodCall
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScReferenceExpression
import org.jetbrains.plugins.scala.lang.psi.api.statements.ScFunction
import org.jetbrains.plugins.scala.lang.psi.api.statements.ScFunctionDefinition
import org.jetbrains.plugins.scala.lang.psi.api.statements.ScPatternDefinition
import org.jetbrains.plugins.scala.lang.psi.api.statements.ScTypeAlias
import org.jetbrains.plugins.scala.lang.psi.api.statements.ScTypeAliasDefinition
import org.jetbrains.plugins.scala.lang.psi.api.statements.ScValueOrVariable
import org.jetbrains.plugins.scala.lang.psi.api.statements.params.ScParameter
import org.jetbrains.plugins.scala.lang.psi.api.toplevel.typedef.ScObject
import org.jetbrains.plugins.scala.lang.psi.api.toplevel.typedef.ScTypeDefinition
import org.jetbrains.plugins.scala.lang.psi.types.ScParameterizedType
import org.jetbrains.plugins.scala.lang.psi.types.ScType
import org.jetbrains.plugins.scala.lang.psi.types.api.ParameterizedType
import org.jetbrains.plugins.scala.lang.psi.types.api.StdType
import org.jetbrains.plugins.scala.lang.psi.types.api.designator.ScDesignatorType
import org.jetbrains.plugins.scala.lang.psi.types.api.designator.ScProjectionType
import org.jetbrains.plugins.scala.lang.psi.types.api.designator.ScThisType
import org.jetbrains.plugins.scala.lang.psi.types.recursiveUpdate.ScSubstitutor
import org.jetbrains.plugins.scala.lang.psi.types.result.Typeable
import scala.collection.JavaConverters

/**
 * The following rules are applied to RDD's scope:
 *
 * - It used in methods on RDD
 * - Follow recursively to all local variables, and object fields
 * - At any found variable/parameter/field checks it type, and everything inside it type, for Serialization
 * - All non @transient fields/parameters
 */
class ScalaSerializableScopeInspection : LocalInspectionTool() {
    /**
     * Signatures matched against the resolved method of each call; which one matches is never
     * used, only whether any does.
     */
    private val conditions: List<SignatureCondition<ScFunction>> = listOf(
        ScalaMethodCallHighlightProvider.rddMap(),
        ScalaMethodCallHighlightProvider.rddFlatMap(),
        ScalaMethodCallHighlightProvider.rddFilter(),
        ScalaMethodCallHighlightProvider.rddMapPartitions(),
        ScalaMethodCallHighlightProvider.rddMapPartitionsWithIndex(),
        ScalaMethodCallHighlightProvider.rddSortBy(),
        ScalaMethodCallHighlightProvider.rddGroupBy(),
        ScalaMethodCallHighlightProvider.rddForeach(),
        ScalaMethodCallHighlightProvider.rddForeachPartition(),
        ScalaMethodCallHighlightProvider.rddCollect(),
        ScalaMethodCallHighlightProvider.rddReduce(),
        ScalaMethodCallHighlightProvider.rddTreeReduce(),
        ScalaMethodCallHighlightProvider.rddFold(),
        ScalaMethodCallHighlightProvider.rddAggregate(),
        ScalaMethodCallHighlightProvider.rddTreeAggregate(),
        ScalaMethodCallHighlightProvider.rddKeyBy()
    )

    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
        // With internal features off, the inspection inspects nothing at all.
        return if (!BdIdeRegistryUtil.isInternalFeaturesAvailable()) PsiElementVisitor.EMPTY_VISITOR
        else object : ScalaElementVisitor() {
            override fun visitMethodCallExpression(call: ScMethodCall?) {
                if (call == null) return
                // Calls that do not resolve to a Scala function definition are skipped; the
                // definition's name later decides which arguments of a curried call are scanned.
                val methodDef = ScalaMethodCallHighlightProvider.getMethodDefinition(call) ?: return
                val condition = conditions.firstOrNull { it.checkCondition(methodDef) }
                if (condition != null) {
                    // Each scanned argument is its own scope: references are resolved relative to
                    // it, and since no highlight element is given yet, each warning lands on the
                    // offending reference itself.
                    getSerializableElements(call, methodDef.name).forEach { element ->
                        checkValues(element, holder)
                    }
                }
            }
        }
    }

    override fun getStaticDescription(): String? {
        return HdfsMessagesBundle.message("scala.serializable.scope.inspection.description")
    }

    private fun getSerializableElements(methodCall: ScMethodCall, methodName: String): List<PsiElement> {
        val args = JavaConverters.seqAsJavaList(methodCall.argumentExpressions())
        // A curried call such as `aggregate(zero)(seqOp, combOp)` has an inner ScMethodCall as its
        // first child. In that case every argument of the outer list is checked, but only for
        // fold, aggregate and treeAggregate; any other curried call yields nothing. A plain call checks
        // only its first argument, and a call with no arguments checks nothing.
        return if (methodCall.firstChild is ScMethodCall) when (methodName) {
            "fold",
            "aggregate",
            "treeAggregate" -> args
            else -> emptyList()
        } else (if (args.isEmpty()) emptyList() else listOf(args[0]))
    }

    /**
     * Checks every outside value the scope refers to. Once following a lazy val sets
     * highlightElement, all later warnings are pinned to the reference in the original argument.
     * pathToHighlightElement records the references and classes passed through so far, for the
     * message and for cycle detection.
     */
    private fun checkValues(scope: PsiElement,
                            holder: ProblemsHolder,
                            highlightElement: PsiElement? = null,
                            pathToHighlightElement: List<PsiElement> = emptyList()) {
        collectValues(scope).forEach { (value, location) ->
            val highlightLocation = highlightElement ?: location
            when (value) {
                is ScReferencePattern -> when {
                    // A lazy val is not checked by its own type; instead its initializer becomes a
                    // new scope, so values it reaches are reported at the original reference. The
                    // ancestor test stops recursion when the definition already encloses a
                    // reference on the current path, e.g. a lazy val whose initializer refers to
                    // itself.
                    value.hasModifierProperty("lazy") -> {
                        (value.parent.parent as? ScPatternDefinition)?.takeIf { definition ->
                            pathToHighlightElement.plus(location).none { PsiTreeUtil.isAncestor(definition, it, false) }
                        }?.let {
                            // Takes the first expression under the definition as the scope to
                            // follow; a definition without one is skipped.
                            PsiTreeUtil.findChildOfType(it, ScExpression::class.java)
                        }?.also { checkValues(it, holder, highlightLocation, pathToHighlightElement.plus(location)) }

                    }
                    else -> value.type().foreach {
                        // A strict val, var or pattern binding is checked by its type; if the type
                        // cannot be computed, foreach does nothing.
                        checkSerialization(it, highlightLocation, value, holder, emptyList(), pathToHighlightElement.plus(location))
                    }
                }
                is ScObject -> value.type().foreach {
                    checkSerialization(it, highlightLocation, value, holder, emptyList(), pathToHighlightElement.plus(location))
                }
                is ScParameter -> value.type().foreach {
                    checkSerialization(it, highlightLocation, value, holder, emptyList(), pathToHighlightElement.plus(location))
                }
                is ScFunctionDefinition -> {
                    // Referring to a method captures the instance that owns it, so the containing
                    // class's type is checked. With a qualifier such as `obj.f`, both the warning
                    // and the error location move to the qualifier. Without one, the error names
                    // the method, which getLocation shows as "this".
                    val referenceExpr = location as? ScReferenceExpression
                    val maybeQualifier = referenceExpr?.smartQualifier()?.takeIf { it.isDefined }
                    val qualifier = if (maybeQualifier == null) null else maybeQualifier.get()
                    value.containingClass()?.type()?.foreach {
                        val errorLocation = if (qualifier == null) value else qualifier
                        val targetLocation = if (qualifier == null) highlightLocation else qualifier
                        checkSerialization(it, targetLocation, errorLocation, holder, emptyList(), pathToHighlightElement.plus(location))
                    }
                }
            }
        }
    }

    /**
     * Returns (resolved element, referencing expression) pairs for the scope. Explicit references
     * count only when they resolve to exactly one named element declared outside the scope, so
     * parameters and locals defined within are dropped and ambiguous or unresolved references are
     * ignored. Implicit arguments found for a reference's parent are added without that
     * outside-scope filter, each paired with the reference. Explicit pairs come first; duplicates
     * are kept.
     */
    private fun collectValues(scope: PsiElement) : List<Pair<PsiElement, PsiElement>> {
        val allValues = PsiTreeUtil.collectElementsOfType(scope, ScReferenceExpression::class.java)

        val implicits = allValues.flatMap {  aValue ->
            (aValue.parent as? ImplicitArgumentsOwner)?.findImplicitArguments()
                ?.takeIf { it.isDefined }
                ?.let { res ->
                JavaConverters.seqAsJavaList(res.get()).map { it.element() }.map { it to aValue }
            } ?: emptyList<Pair<PsiElement, PsiElement>>()
        }

        val explicit = allValues.map {
            val arr = it.multiResolveScala(false)
            (if (arr.size == 1) arr[0].getElement() else null) to it
        }.mapNotNull { (resolve, place) ->
            if (resolve is PsiNamedElement && place != null) resolve to place else null
        }.filter { !PsiTreeUtil.isAncestor(scope, it.first, false) }

        return explicit + implicits
    }

    /**
     * Finds the declaration behind a type together with the substitutor accumulated on the way.
     * Standard types and unhandled kinds give null, which checkSerialization treats as nothing to
     * check. A parameterized type composes its own substitutor after the incoming one, so for
     * Box[Foo] the declaration of Box comes back with a substitutor carrying Foo for its type
     * parameter.
     */
    private fun extractPsi(aType: ScType, visited: Set<ScTypeAlias> = emptySet(),
                           substitutor: ScSubstitutor = ScSubstitutor.empty()): Pair<PsiElement?, ScSubstitutor> {
        val type = aType
        return when (type) {
            is ScDesignatorType -> type.productElement(0) as PsiElement to substitutor
            is StdType -> null to substitutor
            is ParameterizedType ->
                extractPsi(type.designator(), visited, substitutor.followed(type.substitutor()))
            is ScProjectionType -> when (val element = type.element()) {
                is PsiClass -> element to substitutor
                is ScTypeAliasDefinition -> when {
                    // An alias is expanded once per chain: visited stops aliases that lead back to
                    // themselves, and an alias whose right-hand side has no computable type yields
                    // null.
                    !visited.contains(element) -> element.aliasedType().toOption().map { aType ->
                        extractPsi(aType, visited.plus(element.physical()), substitutor)
                    }.getOrElse { null to substitutor }
                    else -> null to substitutor
                }
                else -> null to substitutor
            }
            is ScThisType -> type.productElement(0) as PsiElement to substitutor
            else -> null to substitutor
        }
    }

    /**
     * Reports aType when it names a Scala type definition that is neither java.io.Serializable nor
     * scala.Serializable and whose name does not start with "scala."; otherwise it descends into
     * that class. visitedClasses holds only the classes on the current descent, so a class reached
     * twice along one chain is skipped, but the same class can be checked again on a sibling
     * branch.
     */
    private fun checkSerialization(aType: ScType, highlightLocation: PsiElement, errorLocation: PsiElement,
                                   holder: ProblemsHolder, visitedClasses: List<PsiClass>,
                                   pathToHighlightElement: List<PsiElement>,
                                   substitutor: ScSubstitutor = ScSubstitutor.empty()) {
        // Applying the substitutor first turns a type parameter such as T into the argument
        // supplied by the enclosing parameterized type.
        val type = substitutor.apply(aType)
        val (psiClass, newSubstitutor) = extractPsi(type, substitutor = substitutor)
        if (visitedClasses.contains(psiClass)) return
        // Only Scala type definitions are examined; Java classes, standard types and unresolved
        // types pass without a report.
        if (psiClass != null && psiClass is ScTypeDefinition) {
            val newVisitedList = visitedClasses.plus(psiClass)
            val isSer = InheritanceUtil.isInheritor(psiClass, "java.io.Serializable") ||
                    InheritanceUtil.isInheritor(psiClass, "scala.Serializable")
            // Classes under the scala package are never reported, but their members are still
            // traversed. getErrorLocation keeps the outer error location for them, so a finding
            // inside library code is attributed to the user element that led there.
            val isInLibCode = psiClass.qualifiedName()?.startsWith("scala.") ?: false
            if (!isSer && !isInLibCode) {
                val classFile = psiClass.containingFile.virtualFile
                // The link shows the unsubstituted type text and points at the class's file and
                // text offset.
                val classRef = "<a href = \"#navigation/${classFile.canonicalPath}:${psiClass.textOffset}\">$aType</a>"
                // The path is shown only when it has at least two steps; a single direct reference
                // gets no trail.
                val pathToError = if (pathToHighlightElement.size < 2) ""
                else pathToHighlightElement.joinToString(separator = "->", prefix = "<br><br>Path to error:") {getLocation(it)}
                holder.registerProblem(
                    highlightLocation,
                    HdfsMessagesBundle.message(
                        "scala.serializable.scope.inspection.warning",
                        getLocation(errorLocation),
                        classRef,
                        pathToError
                    ),
                    ProblemHighlightType.GENERIC_ERROR_OR_WARNING
                )
            } else {
                // A class that passes is checked member by member, skipping members marked
                // transient by annotation or modifier, since Java serialization leaves transient
                // fields out.
                JavaConverters.seqAsJavaList(psiClass.members())
                    .filter { member ->
                        !member.hasAnnotation("scala.transient") && !member.hasModifierProperty("transient") }
                    .forEach { member ->
                        when (member) {
                            is ScValueOrVariable -> member.type().foreach { aType ->
                                if (aType is ScParameterizedType) {
                                    val classStr = aType.designator().canonicalText()
                                    // A tuple-typed definition such as `val (a, b)` is split: each
                                    // bound name is checked against the tuple argument at the same
                                    // position, e.g. a against the first type and b against the
                                    // second. zip pairs only as many entries as both lists have.
                                    if (classStr.startsWith("_root_.scala.Tuple")) {
                                        val typesInside = JavaConverters.seqAsJavaList(aType.typeArguments())
                                        member.declaredElementsArray().zip(typesInside).forEach { (declElement, type) ->
                                            checkSerialization(type, highlightLocation,
                                                getErrorLocation(isInLibCode, errorLocation, declElement),
                                                holder, newVisitedList, pathToHighlightElement.plus(psiClass))
                                        }
                                    }
                                    else checkSerialization(
                                        aType,
                                        highlightLocation,
                                        getErrorLocation(isInLibCode, errorLocation, member),
                                        holder, newVisitedList, pathToHighlightElement.plus(psiClass))
                                }
                                else {
                                    // For a non-parameterized type only the first declared name
                                    // serves as the error location.
                                    checkSerialization(
                                        aType,
                                        highlightLocation,
                                        getErrorLocation(isInLibCode, errorLocation, member.declaredElements().head()),
                                        holder, newVisitedList, pathToHighlightElement.plus(psiClass))
                                }
                            }
                            is ScPrimaryConstructor -> {
                                // Constructor parameters are checked with newSubstitutor, so a
                                // parameter typed by a class type parameter is checked as the
                                // concrete argument of the outer type.
                                member.valueParameters().foreach { param ->
                                    if (!param.hasModifierProperty("transient") && !param.hasAnnotation("scala.transient")) {
                                        markIfNotSerializable(param, highlightLocation, holder, newSubstitutor,
                                            newVisitedList, pathToHighlightElement.plus(psiClass))
                                    }
                                }
                            }
                        }
                    }

                // An inner class holds a reference to its enclosing instance, so the nearest
                // enclosing Scala type definition is checked too. This uses the incoming
                // substitutor and visited list rather than the extended ones.
                val outerClass = PsiTreeUtil.getParentOfType(psiClass, PsiClass::class.java)
                if (outerClass != null && outerClass is ScTypeDefinition) {
                    markIfNotSerializable(outerClass, highlightLocation, holder, substitutor,
                        visitedClasses, pathToHighlightElement.plus(psiClass))
                }
            }
        }
    }

    private fun getErrorLocation(isInLibCode: Boolean, errorLocation: PsiElement, newErrorLocation: PsiElement): PsiElement {
        return if (isInLibCode) errorLocation else newErrorLocation
    }

    /**
     * Renders an element as an HTML navigation link to its file and offset. An in-memory
     * LightVirtualFile is replaced by the file it was made from, so the link opens a real file. A
     * method is labelled "this" because it stands for the captured instance; other named elements
     * use their name and the rest their source text. Without a file only the label is returned,
     * empty when the name is null.
     */
    private fun getLocation(element: PsiElement) : String {
        val containingFile = element.containingFile?.virtualFile
        val file = if (containingFile is LightVirtualFile) containingFile.originalFile
        else containingFile
        val name = if (element is ScFunctionDefinition) "this"
        else if (element is PsiNamedElement) element.name
        else element.text
        return if (file != null)
            "<a href=\"#navigation/${file.canonicalPath}:${element.textOffset}\">" + name + "</a>"
            else name.orEmpty()
    }

    /**
     * Checks the type of a parameter or class, using that element as the error location; non-PSI
     * typeables and types that fail to compute are ignored.
     */
    private fun markIfNotSerializable(typeable: Typeable, highlightLocation: PsiElement,
                                      holder: ProblemsHolder, substitutor: ScSubstitutor,
                                      visitedClasses: List<PsiClass>, pathToHighlightElement: List<PsiElement>) {
        if (typeable is PsiElement) {
            typeable.type().toOption().map { aType ->
                checkSerialization(aType, highlightLocation, typeable, holder, visitedClasses, pathToHighlightElement, substitutor)
            }
        }
    }
}
