/*
 * Checks two Scala inspections by running their visitors over a hand-made PSI tree: the
 * serializable-scope one on RDD closures and the invalid-format one on Spark's format calls. Node
 * gives each fake element its text, its children and a parent link, which the enclosing Node sets
 * when it is built. Trees are therefore put together bottom-up, and a final File call ties the
 * top-level pieces together. The other small classes each implement one Scala PSI interface with
 * fixed answers for names, types, resolve targets, constructor parameters, declared elements or
 * method signatures. problems runs one inspection on one call and returns the flagged elements
 * with their description templates.
 */
package org.jetbrains.hdfsplugin

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiParameter
import com.intellij.psi.PsiParameterList
import com.intellij.psi.PsiType
import com.intellij.testFramework.LightVirtualFile
import org.jetbrains.hdfsplugin.highlight.inspection.invalidFormat.ScalaHdfsInvalidFormatInspection
import org.jetbrains.hdfsplugin.highlight.inspection.serialization.ScalaSerializableScopeInspection
import org.jetbrains.plugins.scala.lang.psi.api.ScalaPsiElement
import org.jetbrains.plugins.scala.lang.psi.api.base.ScLiteral
import org.jetbrains.plugins.scala.lang.psi.api.base.ScPrimaryConstructor
import org.jetbrains.plugins.scala.lang.psi.api.base.patterns.ScReferencePattern
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScArgumentExprList
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScExpression
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScMethodCall
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScReferenceExpression
import org.jetbrains.plugins.scala.lang.psi.api.statements.ScFunctionDefinition
import org.jetbrains.plugins.scala.lang.psi.api.statements.ScPatternDefinition
import org.jetbrains.plugins.scala.lang.psi.api.statements.params.ScParameter
import org.jetbrains.plugins.scala.lang.psi.api.toplevel.typedef.ScMember
import org.jetbrains.plugins.scala.lang.psi.api.toplevel.typedef.ScTemplateDefinition
import org.jetbrains.plugins.scala.lang.psi.api.toplevel.typedef.ScTypeDefinition
import org.jetbrains.plugins.scala.lang.psi.types.api.designator.ScDesignatorType
import org.jetbrains.plugins.scala.lang.psi.types.result.TypeResult
import org.jetbrains.plugins.scala.lang.resolve.ScalaResolveResult
import scala.Option
import scala.collection.immutable.Seq
import scala.jdk.javaapi.CollectionConverters
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/**
 * Scala variants of the paths-in-code checks. Scala files get no parser in the host, so the test builds the Scala PSI of
 * a small job by hand:
 * ```
 * class Foo
 * class Bar(val foo: Foo) extends Serializable
 * val foo = new Foo; val bar = new Bar(foo)
 * rdd.map(x => foo); rdd.map(x => bar); rdd.count(x => foo)
 * val fmt = "csv"; spark.read.format("parkett"); spark.read.format(fmt)
 * ```
 */
class PathsInCodeScalaTest {
  /**
   * A node's parent stays null until a Node that lists it as a child is constructed; getProject is
   * null, so the tree belongs to no project.
   */
  private open class Node(private val text: String, vararg kids: PsiElement) : ScalaPsiElement {
    var up: PsiElement? = null
    /**
     * Only children that are themselves Node get their up link set, so a plain PsiElement child
     * has no parent through this class; a Node given to two parents keeps the last one.
     */
    private val kids: Array<PsiElement> = arrayOf<PsiElement>(*kids).also { all -> all.forEach { (it as? Node)?.up = this } }
    override fun getProject(): Project? = null
    override fun getParent(): PsiElement? = up
    override fun getChildren(): Array<PsiElement> = kids
    override fun getText(): String = text
  }

  /** A member with no annotations or modifiers. */
  private interface Plain : ScMember {
    override fun hasAnnotation(qualifiedName: String) = false
    override fun hasModifierProperty(name: String) = false
    override fun containingClass(): ScTemplateDefinition? = null
  }

  /**
   * getVirtualFile makes a new light file named Job.scala on each call, with a light original
   * named Job.orig.scala, so the message links can show which of the two files they use.
   */
  private class File(vararg kids: PsiElement) : Node("", *kids), PsiFile {
    override fun getVirtualFile(): VirtualFile = LightVirtualFile("Job.scala").apply { originalFile = LightVirtualFile("Job.orig.scala") }
    override fun getContainingFile(): PsiFile = this
  }

  private open class Type(private val fqn: String, private val supers: List<PsiClass> = emptyList(),
                          private val members: List<ScMember> = emptyList())
    : Node("class $fqn"), ScTypeDefinition, Plain {
    override fun getQualifiedName() = fqn
    /**
     * The simple name is the part after the last dot: java.io.Serializable gives Serializable, and
     * Foo stays Foo.
     */
    override fun getName() = fqn.substringAfterLast('.')
    override fun getSupers() = supers.toTypedArray()
    override fun members(): Seq<ScMember> = CollectionConverters.asScala(members).toList()
    /**
     * The type designates this definition itself, and it is what Param and Pattern give for a
     * value of this class.
     */
    override fun type(): TypeResult = TypeResult.of(ScDesignatorType(this))
  }

  private class Param(private val name: String, private val type: ScTypeDefinition) : Node(name), ScParameter {
    override fun getName() = name
    /**
     * The Java-side type is a PsiType built from the class's qualified name, while type() gives
     * the Scala designator of the same class.
     */
    override fun getType(): PsiType = PsiType { type.qualifiedName }
    override fun type(): TypeResult = TypeResult.of(ScDesignatorType(type))
    override fun hasAnnotation(qualifiedName: String) = false
    override fun hasModifierProperty(name: String) = false
  }

  /**
   * The parameters become the constructor's children, so a parameter's parent is its constructor.
   */
  private class Constructor(vararg params: ScParameter) : Node("", *params), ScPrimaryConstructor, Plain {
    private val params = params.toList()
    override fun valueParameters(): Seq<ScParameter> = CollectionConverters.asScala(params).toList()
  }

  private class Pattern(private val name: String, private val type: ScTypeDefinition, private val lazy: Boolean = false)
    : Node(name), ScReferencePattern {
    override fun getName() = name
    override fun type(): TypeResult = TypeResult.of(ScDesignatorType(type))
    /**
     * Answers true only for lazy, and only when the pattern was made lazy; any other modifier is
     * absent.
     */
    override fun hasModifierProperty(name: String) = lazy && name == "lazy"
  }

  private class Ref(text: String, private val target: PsiNamedElement, vararg kids: PsiElement) : Node(text, *kids), ScReferenceExpression {
    /**
     * Resolves to the one given target. With no smart qualifier, a text such as rdd.map carries no
     * qualifier expression.
     */
    override fun multiResolveScala(incomplete: Boolean) = arrayOf(ScalaResolveResult(target))
    override fun smartQualifier(): Option<ScExpression> = Option.empty()
  }

  private class Closure(text: String, vararg kids: PsiElement) : Node(text, *kids), ScExpression

  private class Args(vararg args: PsiElement) : Node("", *args), ScArgumentExprList

  private class Call(private val invoked: ScExpression, private val args: ScArgumentExprList)
    : Node("", invoked, args), ScMethodCall {
    override fun getInvokedExpr() = invoked
    override fun args() = args
  }

  private class Literal(text: String, private val value: Any) : Node(text), ScLiteral {
    override fun getValue() = value
  }

  /** val name = value */
  private class Val(private val pattern: ScReferencePattern, value: ScExpression)
    : Node("", Node("", pattern), value), ScPatternDefinition, Plain {
    override fun declaredElements(): Seq<PsiNamedElement> = CollectionConverters.asScala(listOf<PsiNamedElement>(pattern)).toList()
    override fun type(): TypeResult = pattern.type()
  }

  /** A Spark method with its signature as the Scala plug-in shows it to Java code. */
  private class Method(private val name: String, owner: String, private val returns: String,
                       private val parameters: List<Pair<String, String>>)
    : Node(name), ScFunctionDefinition, PsiParameterList, Plain {
    private val owner = Type(owner)
    override fun getName() = name
    override fun getReturnType(): PsiType = PsiType { returns }
    override fun getContainingClass(): PsiClass = owner
    override fun getParameterList(): PsiParameterList = this
    override fun getParameters(): Array<PsiParameter> = parameters.map { (name, type) ->
      object : PsiParameter {
        override fun getName() = name
        override fun getType() = PsiType { type }
      }
    }.toTypedArray()
  }

  /**
   * Each RDD method here belongs to org.apache.spark.rdd.RDD and has the same return type text;
   * only its name and parameters differ.
   */
  private fun rddMethod(name: String, parameters: List<Pair<String, String>>) =
    Method(name, "org.apache.spark.rdd.RDD", "scala.Function1<scala.reflect.ClassTag<U>,org.apache.spark.rdd.RDD<U>>", parameters)

  /**
   * The visitor is run by accept on the call element alone, so only what it finds from that
   * element is reported; each result becomes its element and description template.
   */
  private fun problems(inspection: LocalInspectionTool, call: ScMethodCall): List<Pair<PsiElement, String>> {
    val holder = ProblemsHolder(null, false)
    call.accept(inspection.buildVisitor(holder, false))
    return holder.results.map { it.psiElement to it.descriptionTemplate }
  }

  @Test
  fun `a closure given to an RDD method may capture only serializable values`() {
    // The inspection is an internal feature, so it is switched on for this JVM first.
    System.setProperty("bdt.internal.features", "true")
    val serializable = Type("java.io.Serializable")
    val foo = Type("Foo")
    // Bar has Serializable as its super and a primary constructor whose parameter foo has class
    // Foo, so searching Bar reaches the non-serializable Foo.
    val bar = Type("Bar", listOf(serializable), listOf(Constructor(Param("foo", foo))))
    val fooVal = Pattern("foo", foo)
    val barVal = Pattern("bar", bar)
    // map takes a function and a ClassTag evidence parameter, while count takes the function only;
    // that is all that separates the two calls.
    val map = rddMethod("map", listOf("f" to "scala.Function1<T,U>", "evidence\$3" to "scala.reflect.ClassTag<U>"))
    val count = rddMethod("count", listOf("f" to "scala.Function1<T,U>"))
    // Builds rdd.<method>(x => <name>), where the closure holds a reference that resolves to the
    // captured value; that reference is returned to compare with where the problem is reported.
    fun call(method: Method, captured: PsiNamedElement): Pair<ScMethodCall, PsiElement> {
      val reference = Ref(captured.name!!, captured)
      val call = Call(Ref("rdd.${method.name}", method), Args(Closure("x => ${captured.name}", reference)))
      return call to reference
    }
    val (fooCall, fooRef) = call(map, fooVal)
    val (barCall, barRef) = call(map, barVal)
    val (countCall, _) = call(count, fooVal)
    // Built only for its side effect: the top-level nodes get this file as their parent, so their
    // parent chains end in a file with a virtual file.
    File(foo, bar, serializable, Node("val", fooVal), Node("val", barVal), fooCall, barCall, countCall)

    fun problems(call: ScMethodCall) = problems(ScalaSerializableScopeInspection(), call)
    // A captured value of a class that is not serializable is flagged where it is used.
    val (fooAt, fooMessage) = problems(fooCall).single()
    assertEquals(fooRef, fooAt)
    // The class links to its file, the captured value to the file the light one copies.
    assertTrue(fooMessage.contains("/Job.orig.scala:0\">foo</a>") && fooMessage.contains("/Job.scala:0\">Foo</a>"), fooMessage)
    // A serializable class is searched: its constructor parameter of class Foo is flagged, with the path to it.
    val (barAt, barMessage) = problems(barCall).single()
    assertEquals(barRef, barAt)
    assertTrue(barMessage.contains("Path to error:") && barMessage.contains(">Bar</a>") && barMessage.contains(">Foo</a>"),
               barMessage)
    // A method that is not one of the RDD methods with closures is not inspected.
    assertEquals(emptyList(), problems(countCall))
  }

  @Test
  fun `a lazy val that refers to itself is searched once`() {
    System.setProperty("bdt.internal.features", "true")
    val foo = Type("Foo")
    val fooVal = Pattern("foo", foo)
    val cache = Pattern("cache", foo, lazy = true)
    // lazy val cache = if (ready) foo else cache
    val cacheVal = Val(cache, Closure("if (ready) foo else cache", Ref("foo", fooVal), Ref("cache", cache)))
    // A separate reference to cache, placed inside the closure below; it is the one element
    // expected to be flagged.
    val reference = Ref("cache", cache)
    val map = rddMethod("map", listOf("f" to "scala.Function1<T,U>", "evidence\$3" to "scala.reflect.ClassTag<U>"))
    val call = Call(Ref("rdd.map", map), Args(Closure("x => cache", reference)))
    File(foo, Node("val", fooVal), cacheVal, call)
    // The value the lazy val holds is flagged where the closure uses it.
    assertEquals(listOf<PsiElement>(reference), problems(ScalaSerializableScopeInspection(), call).map { it.first })
  }

  @Test
  fun `the format given to a Spark reader is one of the known formats, a val's constant value counts`() {
    // format takes a String and returns the reader itself.
    val reader = "org.apache.spark.sql.DataFrameReader"
    val format = Method("format", reader, reader, listOf("source" to "java.lang.String"))
    val fmt = Pattern("fmt", Type("java.lang.String"))
    val typo = Literal("\"parkett\"", "parkett")
    fun call(argument: ScExpression) = Call(Ref("spark.read.format", format), Args(argument))
    val typoCall = call(typo)
    val folded = call(Ref("fmt", fmt))
    // fmt's Val holds the literal csv, so the reference to fmt folds to a known format and that
    // call gives no problem, while the parkett literal is flagged.
    File(Val(fmt, Literal("\"csv\"", "csv")), typoCall, folded)

    assertEquals(listOf<PsiElement>(typo), problems(ScalaHdfsInvalidFormatInspection(), typoCall).map { it.first })
    assertEquals(emptyList(), problems(ScalaHdfsInvalidFormatInspection(), folded))
  }
}
