package com.intellij.bigdatatools.zeppelin.ztools.completion

import com.intellij.bigdatatools.zeppelin.utils.ScalaIntegrationUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScArgumentExprList
import org.jetbrains.plugins.scala.lang.psi.impl.ScalaPsiManager
import org.jetbrains.plugins.scala.lang.psi.types.ConstraintSystem
import org.jetbrains.plugins.scala.lang.psi.types.ConstraintsResult
import org.jetbrains.plugins.scala.lang.psi.types.ScType
import org.jetbrains.plugins.scala.lang.psi.types.ScalaType
import org.jetbrains.plugins.scala.lang.psi.types.result.Typeable

class TypedScElementMatcher(private val tpeBound: ScType) : PsiElementMatcher {

  override fun isFixed(): Boolean {
    return false
  }

  override fun accept(e: PsiElement?): Boolean {
    if (e == null) return false

    if (isTransient(e)) return true

    return (e as? Typeable)?.type()?.toOption()?.takeIf { !it.isEmpty }?.let {
      tpeBound.typeSystem().conformsInner(tpeBound, it.get(), ScalaIntegrationUtil.createEmptyScalaSet(), ConstraintSystem.empty(), true) != ConstraintsResult.`Left$`.`MODULE$`
    } ?: false
  }

  private fun isTransient(e: PsiElement): Boolean {
    return when (e) {
      is ScArgumentExprList -> e.getParent() is Typeable
      else -> false
    }
  }

  companion object {
    fun fromString(fqn: String, project: Project): TypedScElementMatcher? {
      val classOpt = ScalaPsiManager.instance(project).getCachedClass(GlobalSearchScope.allScope(project), fqn)
      return if (classOpt.isDefined) {
        val tpe = ScalaType.designator(classOpt.get() as PsiNamedElement)
        TypedScElementMatcher(tpe)
      }
      else
        null
    }
  }
}
