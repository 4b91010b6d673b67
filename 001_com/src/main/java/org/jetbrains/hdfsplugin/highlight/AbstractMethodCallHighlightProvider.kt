/*
 * Flags Spark read and write calls whose path argument does not suit the file found at that HDFS
 * path. For each call, the code resolves the called method's definition, tests it against a
 * SignatureCondition, and passes each argument that yields an HdfsPath to one or more
 * ArgumentContext objects. Each context picks the PathCondition for that argument, and the result
 * is turned into a problem. Some contexts walk the fluent call chain: back to format() or mode(),
 * or forward to load() or save(). Subclasses supply the PSI-specific parts: resolving definitions
 * and arguments, reading literal strings, moving along the chain, and building signature
 * conditions.
 */
package org.jetbrains.hdfsplugin.highlight

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.jetbrains.bigdatatools.common.rfs.fileType.CsvFileType
import com.jetbrains.bigdatatools.common.rfs.fileType.JsonFileType
import com.jetbrains.bigdatatools.common.rfs.fileType.RfsFileType
import org.jetbrains.hdfsplugin.hdfs.fileType.OrcFileType
import org.jetbrains.hdfsplugin.hdfs.fileType.ParquetFileType
import org.jetbrains.hdfsplugin.hdfs.fileType.SequenceFileType
import org.jetbrains.hdfsplugin.highlight.condition.HdfsPath
import org.jetbrains.hdfsplugin.highlight.condition.MultiWarning
import org.jetbrains.hdfsplugin.highlight.condition.PathCondition
import org.jetbrains.hdfsplugin.highlight.condition.PathConditions
import org.jetbrains.hdfsplugin.highlight.condition.StringCondition
import org.jetbrains.hdfsplugin.highlight.condition.Warning

/**
 * MethodArg is the PSI element for one call argument and MethodCall the element for the call.
 * MethodDef is whatever getMethodDefinition resolves to, and every SignatureCondition is checked
 * against it.
 */
abstract class AbstractMethodCallHighlightProvider<MethodArg : PsiElement, MethodCall : PsiElement, MethodDef> {
    /**
     * Matches any parameter name with the prefix "evidence", so one condition fits each of the
     * ClassTag parameters in a signature, e.g. both "evidence1" and "evidence2" in zipPartitions.
     */
    private val evidenceName = starts("evidence")
    /**
     * The exact return-type text shared by map, flatMap, mapPartitions, mapPartitionsWithIndex and
     * collect. It must match the text the subclass's condition compares, character for character,
     * spaces included.
     */
    private val classTagToRddFun = eq("scala.Function1<scala.reflect.ClassTag<U>,org.apache.spark.rdd.RDD<U>>")

    /**
     * The condition for plain-text reads, built from the Orc and Parquet file types with the flag
     * set to true. It is reused by text(), textFile() and by load() when format("text") is found,
     * so changing it affects all three.
     */
    private val textReadCondition = PathConditions.readCondition(arrayOf<RfsFileType>(OrcFileType, ParquetFileType), true)

    /**
     * Builds the subclass's test for a resolved definition. The parameter name and type lists are
     * positional: entry i of checkParameterNames and entry i of checkParameterFqns describe the
     * same parameter.
     */
    protected abstract fun getSignatureCondition(checkReturnTypeFqn: StringCondition, checkContainingClassFqn: StringCondition, checkMethodName: StringCondition,
                                                 checkParameterNames: List<StringCondition>, checkParameterFqns: List<StringCondition>): SignatureCondition<MethodDef>

    /**
     * Pairs one signature with its argument contexts. The returned object does all the work when a
     * call is visited; nothing is cached between calls, so every visit resolves and checks again.
     */
    private fun getHighlight(signatureCondition: SignatureCondition<MethodDef>,
                             vararg argumentConditions: ArgumentContext<MethodArg>) = object : MethodCallHighlight<MethodCall> {
        // dependentHighlighter may be null, and then only the problems are registered.
        override fun processMethodCall(methodCall: MethodCall, problemsHolder: ProblemsHolder, dependentHighlighter: PathDependentHighlighter?) {
            // If the definition cannot be resolved, e.g. the call is unresolved, the call is
            // skipped silently.
            val element = getMethodDefinition(methodCall)

            // The signature check runs before any argument is examined, so only calls that match
            // are ever checked against the file system.
            if (element != null && signatureCondition.checkCondition(element)) {
                val project = methodCall.project
                // Every argument is visited, not just the path parameter. The contexts are
                // responsible for ignoring arguments in other positions (see isInPosition).
                getMethodArguments(methodCall).forEach {
                    // Arguments for which the subclass yields no HdfsPath, e.g. a non-literal or
                    // an integer, are skipped before any context is consulted.
                    val path = getHdfsPath(it)
                    if (path != null) {
                        // Contexts are evaluated independently. If two of them produce a warning
                        // for the same argument, two problems are registered on it.
                        argumentConditions.forEach { context ->
                            val pathCondition = context.pathConditionFromContext(it)
                            // checkPath may return null, e.g. when it has nothing to report, and
                            // then no dependency is recorded for the file.
                            val result = pathCondition?.checkPath(path, project)
                            if (result != null) {
                                // The file is registered for update whenever the check produced
                                // any result, even one that is neither Warning nor MultiWarning,
                                // so a result that is fine now still ties this file to the path.
                                dependentHighlighter?.registerFileForUpdate(methodCall.containingFile)
                            }
                            // Only Warning and MultiWarning become problems. Every other result
                            // type is ignored here.
                            when (result) {
                                is Warning -> problemsHolder.registerProblem(it, result.errorMessage, ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
                                is MultiWarning -> problemsHolder.registerProblem(it, result.highlightText(), ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
                                else -> {}
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves the method a call invokes. A null result stops both processMethodCall and the chain
     * walks in chainCallBefore and chainCallAfterContext.
     */
    abstract fun getMethodDefinition(methodCall: MethodCall): MethodDef?

    abstract fun getMethodArguments(methodCall: MethodCall): Array<MethodArg>

    /**
     * Returns null for arguments that do not denote a path. processMethodCall relies on this to
     * skip them.
     */
    abstract fun getHdfsPath(argument: MethodArg): HdfsPath?

    abstract fun getArgumentStringValue(argument: MethodArg): String?

    abstract fun getEnclosingCall(argument: MethodArg): MethodCall

    /**
     * Returns the call applied to this call's result, e.g. load() after format("csv"), or null at
     * the end of the chain. The forward walk in chainCallAfterContext stops on null.
     */
    abstract fun getNextChainCall(methodCall: MethodCall): MethodCall?

    abstract fun getPreviousChainCall(methodCall: MethodCall): MethodCall?

    open val highlights: Collection<MethodCallHighlight<MethodCall>>
        get() = listOf(
                getHighlight(readText(), firstParameterContext(textReadCondition)),
                getHighlight(scTextFile(), firstParameterContext(textReadCondition)),
                getHighlight(readSequence(), simpleRead(SequenceFileType)),
                getHighlight(readCsv(), simpleRead(CsvFileType)),
                getHighlight(readJson(), simpleRead(JsonFileType)),
                getHighlight(readOrc(), simpleRead(OrcFileType)),
                getHighlight(readParquet(), simpleRead(ParquetFileType)),
                getHighlight(writeJson(), writeContext()),
                getHighlight(writeCsv(), writeContext()),
                getHighlight(writeOrc(), writeContext()),
                getHighlight(writeParquet(), writeContext()),
                getHighlight(loadWithPath(), chainCallBeforeContext(readerFormat(), fileTypeParquetByDefault())),
                getHighlight(saveWithPath(), writeContext()),
                getHighlight(readOption(), readOptionContext()),
                getHighlight(writeOption(), writeOptionContext())
        )

    /**
     * SparkContext.textFile(path, minPartitions) returning RDD of String. firstParameterContext
     * restricts the check to the path, so minPartitions is never tested.
     */
    private fun scTextFile(): SignatureCondition<MethodDef> = sparkContextTemplate("textFile")

    /**
     * The same SparkContext template as textFile, with the method name "sequence".
     */
    private fun readSequence(): SignatureCondition<MethodDef> = sparkContextTemplate("sequence")

    /**
     * Matches reader.text(path). It is public, unlike the other reader templates.
     */
    fun readText(): SignatureCondition<MethodDef> = readerTemplate("text")

    private fun readJson(): SignatureCondition<MethodDef> = readerTemplate("json")

    private fun readParquet(): SignatureCondition<MethodDef> = readerTemplate("parquet")

    private fun readOrc(): SignatureCondition<MethodDef> = readerTemplate("orc")

    private fun readCsv(): SignatureCondition<MethodDef> = readerTemplate("csv")

    /**
     * load(path) with one path parameter. It differs from load() below, which has no parameters
     * and serves only as the forward target for reader option chains.
     */
    private fun loadWithPath(): SignatureCondition<MethodDef> = readerTemplate("load")

    /**
     * load with no parameters. Empty name and type lists describe a definition without parameters,
     * which is what readOptionContext searches for after option("path", ...).
     */
    fun load(): SignatureCondition<MethodDef> =
            getSignatureCondition(dataSet(), readerClass(), eq("load"), emptyList(), emptyList())

    private fun writeJson(): SignatureCondition<MethodDef> = writerTemplate("json")

    private fun writeParquet(): SignatureCondition<MethodDef> = writerTemplate("parquet")

    private fun writeOrc(): SignatureCondition<MethodDef> = writerTemplate("orc")

    private fun writeCsv(): SignatureCondition<MethodDef> = writerTemplate("csv")

    private fun saveWithPath(): SignatureCondition<MethodDef> = writerTemplate("save")

    /**
     * save with no parameters, returning void. It is the forward target for writer option chains.
     */
    fun save(): SignatureCondition<MethodDef> =
            getSignatureCondition(void_(), writerClass(), eq("save"), emptyList(), emptyList())

    /**
     * mode(saveMode) on a writer, returning the writer. The parameter type may be either the
     * string type or SaveMode, so both overloads match.
     */
    private fun writeMode(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    writerClass(),
                    writerClass(), eq("mode"), listOf(eq("saveMode")), listOf(eqAny(stringFqn(), "org.apache.spark.sql.SaveMode")))

    /**
     * reader.format(source) with a single string parameter. chainCallBefore looks for it to learn
     * which file type a later load() reads.
     */
    fun readerFormat(): SignatureCondition<MethodDef> =
            getSignatureCondition(readerClass(), readerClass(), eq("format"), listOf(eq("source")), stringL())

    /**
     * The writer counterpart of readerFormat, with the same single string parameter named source.
     */
    fun writerFormat(): SignatureCondition<MethodDef> =
            getSignatureCondition(writerClass(), writerClass(), eq("format"), listOf(eq("source")), stringL())

    /**
     * option(key, value) with two string parameters. Overloads whose value is of another type fail
     * the fqn check and are not highlighted.
     */
    private fun readOption(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    readerClass(), readerClass(),
                    eq("option"), listOf(eq("key"), eq("value")), listOf(eq(stringFqn()), eq(stringFqn())))

    /**
     * The writer counterpart of readOption, with the same two string parameters.
     */
    private fun writeOption(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    writerClass(),
                    writerClass(), eq("option"), listOf(eq("key"), eq("value")), listOf(eq(stringFqn()), eq(stringFqn())))

    //############### RDD functions ##################

    fun rddMap(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    classTagToRddFun,
                    rddOfAnything(), eq("map"), listOf(eq("f"), evidenceName),
                    listOf(eq("scala.Function1<T,U>"), eq("scala.reflect.ClassTag<U>"))
            )

    /**
     * flatMap shares the ClassTag-to-RDD return text with map. It differs only in the type of f,
     * whose result is a TraversableOnce of U.
     */
    fun rddFlatMap(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    classTagToRddFun,
                    rddOfAnything(), eq("flatMap"), listOf(eq("f"), evidenceName),
                    listOf(eq("scala.Function1<T,scala.collection.TraversableOnce<U>>"), eq("scala.reflect.ClassTag<U>"))
            )

    /**
     * filter returns RDD<T> directly and takes no ClassTag parameter, so it uses a plain eq
     * instead of classTagToRddFun.
     */
    fun rddFilter(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    eq("org.apache.spark.rdd.RDD<T>"),
                    rddOfAnything(), eq("filter"), listOf(eq("f")),
                    listOf(eq("scala.Function1<T,java.lang.Object>"))
            )

    /**
     * The parameter order f, preservesPartitioning, evidence must match the definition exactly,
     * because names and types are compared by position.
     */
    fun rddMapPartitions(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    classTagToRddFun,
                    rddOfAnything(), eq("mapPartitions"), listOf(eq("f"), eq("preservesPartitioning"), evidenceName),
                    listOf(eq("scala.Function1<scala.collection.Iterator<T>,scala.collection.Iterator<U>>"),
                            eq("boolean"), eq("scala.reflect.ClassTag<U>"))
            )

    /**
     * The same as mapPartitions, except that f is a Function2 whose first argument is the
     * partition index.
     */
    fun rddMapPartitionsWithIndex(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    classTagToRddFun,
                    rddOfAnything(), eq("mapPartitionsWithIndex"), listOf(eq("f"), eq("preservesPartitioning"), evidenceName),
                    listOf(eq("scala.Function2<java.lang.Object,scala.collection.Iterator<T>,scala.collection.Iterator<U>>"),
                            eq("boolean"), eq("scala.reflect.ClassTag<U>"))
            )

    /**
     * sortBy's last parameter is matched by the prefix "ctag", and its return text is a Function2
     * over the Ordering and the ClassTag.
     */
    fun rddSortBy(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    eq("scala.Function2<scala.math.Ordering<K>,"
                            + "scala.reflect.ClassTag<K>,"
                            + "org.apache.spark.rdd.RDD<T>>"),
                    rddOfAnything(), eq("sortBy"),
                    listOf(eq("f"), eq("ascending"), eq("numPartitions"), eq("ord"), starts("ctag")),
                    listOf(eq("scala.Function1<T,K>"), eq("boolean"), eq("int"),
                            eq("scala.math.Ordering<K>"), eq("scala.reflect.ClassTag<K>")))

    /**
     * There are three groupBy overloads with identical return text. They differ only in their
     * parameter lists: (f, kt) here, (f, numPartitions, kt) in rddGroupBy2 and (f, p, kt) in
     * rddGroupBy3.
     */
    fun rddGroupBy(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    eq("scala.Function1<scala.reflect.ClassTag<K>,"
                            + "org.apache.spark.rdd.RDD<scala.Tuple2<K,scala.collection.Iterable<T>>>>"),
                    rddOfAnything(),
                    eq("groupBy"),
                    listOf(eq("f"), eq("kt")),
                    listOf(eq("scala.Function1<T,K>"), eq("scala.reflect.ClassTag<K>")))

    /**
     * The groupBy overload with an int numPartitions in the middle position.
     */
    fun rddGroupBy2(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    eq("scala.Function1<scala.reflect.ClassTag<K>,"
                            + "org.apache.spark.rdd.RDD<scala.Tuple2<K,scala.collection.Iterable<T>>>>"),
                    rddOfAnything(),
                    eq("groupBy"),
                    listOf(eq("f"), eq("numPartitions"), eq("kt")),
                    listOf(eq("scala.Function1<T,K>"), eq("int"), eq("scala.reflect.ClassTag<K>")))

    /**
     * The groupBy overload whose middle parameter p is a Partitioner.
     */
    fun rddGroupBy3(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    eq("scala.Function1<scala.reflect.ClassTag<K>,"
                            + "org.apache.spark.rdd.RDD<scala.Tuple2<K,scala.collection.Iterable<T>>>>"),
                    rddOfAnything(),
                    eq("groupBy"),
                    listOf(eq("f"), eq("p"), eq("kt")),
                    listOf(eq("scala.Function1<T,K>"), eq("org.apache.spark.Partitioner"), eq("scala.reflect.ClassTag<K>")))

    /**
     * There are six zipPartitions conditions. They vary by the number of extra RDDs, from one
     * (rdd2) to three (rdd2 to rdd4), and by whether preservesPartitioning is present. Each extra
     * RDD adds one evidence parameter beyond the one for V.
     */
    fun rddZipPartitions(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    eq("scala.Function1<scala.Function2<scala.collection.Iterator<T>,"
                            + "scala.collection.Iterator<B>,"
                            + "scala.collection.Iterator<V>>,"
                            + "scala.Function2<scala.reflect.ClassTag<B>,"
                            + "scala.reflect.ClassTag<V>,"
                            + "org.apache.spark.rdd.RDD<V>>>"),
                    rddOfAnything(),
                    eq("zipPartitions"),
                    listOf(eq("rdd2"), eq("f"), evidenceName, evidenceName),
                    listOf(eq("org.apache.spark.rdd.RDD<B>"),
                            eq("scala.Function2<scala.collection.Iterator<T>,"
                                    + "scala.collection.Iterator<B>,"
                                    + "scala.collection.Iterator<V>>"),
                            eq("scala.reflect.ClassTag<B>"), eq("scala.reflect.ClassTag<V>")))

    /**
     * Like rddZipPartitions, with the boolean preservesPartitioning inserted between rdd2 and f.
     */
    fun rddZipPartitions2(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    eq("scala.Function1<scala.Function2<scala.collection.Iterator<T>,"
                            + "scala.collection.Iterator<B>,"
                            + "scala.collection.Iterator<V>>,"
                            + "scala.Function2<scala.reflect.ClassTag<B>,"
                            + "scala.reflect.ClassTag<V>,"
                            + "org.apache.spark.rdd.RDD<V>>>"),
                    rddOfAnything(),
                    eq("zipPartitions"),
                    listOf(eq("rdd2"), eq("preservesPartitioning"), eq("f"), evidenceName, evidenceName),
                    listOf(eq("org.apache.spark.rdd.RDD<B>"),
                            eq("boolean"),
                            eq("scala.Function2<scala.collection.Iterator<T>,"
                                    + "scala.collection.Iterator<B>,"
                                    + "scala.collection.Iterator<V>>"),
                            eq("scala.reflect.ClassTag<B>"), eq("scala.reflect.ClassTag<V>")))

    /**
     * Two extra RDDs, so f is a Function3 and three evidence parameters follow it.
     */
    fun rddZipPartitions3(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    eq("scala.Function1<scala.Function3<scala.collection.Iterator<T>,"
                            + "scala.collection.Iterator<B>,"
                            + "scala.collection.Iterator<C>,"
                            + "scala.collection.Iterator<V>>,"
                            + "scala.Function3<scala.reflect.ClassTag<B>,"
                            + "scala.reflect.ClassTag<C>,"
                            + "scala.reflect.ClassTag<V>,"
                            + "org.apache.spark.rdd.RDD<V>>>"),
                    rddOfAnything(),
                    eq("zipPartitions"),
                    listOf(eq("rdd2"), eq("rdd3"), eq("f"), evidenceName, evidenceName, evidenceName),
                    listOf(eq("org.apache.spark.rdd.RDD<B>"),
                            eq("org.apache.spark.rdd.RDD<C>"),
                            eq("scala.Function3<scala.collection.Iterator<T>,"
                                    + "scala.collection.Iterator<B>,"
                                    + "scala.collection.Iterator<C>,"
                                    + "scala.collection.Iterator<V>>"),
                            eq("scala.reflect.ClassTag<B>"), eq("scala.reflect.ClassTag<C>"), eq("scala.reflect.ClassTag<V>")))

    /**
     * Two extra RDDs plus preservesPartitioning placed before f.
     */
    fun rddZipPartitions4(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    eq("scala.Function1<scala.Function3<scala.collection.Iterator<T>,"
                            + "scala.collection.Iterator<B>,"
                            + "scala.collection.Iterator<C>,"
                            + "scala.collection.Iterator<V>>,"
                            + "scala.Function3<scala.reflect.ClassTag<B>,"
                            + "scala.reflect.ClassTag<C>,"
                            + "scala.reflect.ClassTag<V>,"
                            + "org.apache.spark.rdd.RDD<V>>>"),
                    rddOfAnything(),
                    eq("zipPartitions"),
                    listOf(eq("rdd2"), eq("rdd3"), eq("preservesPartitioning"), eq("f"), evidenceName, evidenceName, evidenceName),
                    listOf(eq("org.apache.spark.rdd.RDD<B>"),
                            eq("org.apache.spark.rdd.RDD<C>"),
                            eq("boolean"),
                            eq("scala.Function3<scala.collection.Iterator<T>,"
                                    + "scala.collection.Iterator<B>,"
                                    + "scala.collection.Iterator<C>,"
                                    + "scala.collection.Iterator<V>>"),
                            eq("scala.reflect.ClassTag<B>"), eq("scala.reflect.ClassTag<C>"), eq("scala.reflect.ClassTag<V>")))

    /**
     * Three extra RDDs, so f is a Function4 and four evidence parameters follow it.
     */
    fun rddZipPartitions5(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    eq("scala.Function1<scala.Function4<scala.collection.Iterator<T>,"
                            + "scala.collection.Iterator<B>,"
                            + "scala.collection.Iterator<C>,"
                            + "scala.collection.Iterator<D>,"
                            + "scala.collection.Iterator<V>>,"
                            + "scala.Function4<scala.reflect.ClassTag<B>,"
                            + "scala.reflect.ClassTag<C>,"
                            + "scala.reflect.ClassTag<D>,"
                            + "scala.reflect.ClassTag<V>,"
                            + "org.apache.spark.rdd.RDD<V>>>"),
                    rddOfAnything(),
                    eq("zipPartitions"),
                    listOf(eq("rdd2"), eq("rdd3"), eq("rdd4"), eq("f"), evidenceName, evidenceName, evidenceName, evidenceName),
                    listOf(eq("org.apache.spark.rdd.RDD<B>"),
                            eq("org.apache.spark.rdd.RDD<C>"),
                            eq("org.apache.spark.rdd.RDD<D>"),
                            eq("scala.Function4<scala.collection.Iterator<T>,"
                                    + "scala.collection.Iterator<B>,"
                                    + "scala.collection.Iterator<C>,"
                                    + "scala.collection.Iterator<D>,"
                                    + "scala.collection.Iterator<V>>"),
                            eq("scala.reflect.ClassTag<B>"), eq("scala.reflect.ClassTag<C>"),
                            eq("scala.reflect.ClassTag<D>"), eq("scala.reflect.ClassTag<V>")))

    /**
     * Three extra RDDs plus preservesPartitioning, for nine parameters in all.
     */
    fun rddZipPartitions6(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    eq("scala.Function1<scala.Function4<scala.collection.Iterator<T>,"
                            + "scala.collection.Iterator<B>,"
                            + "scala.collection.Iterator<C>,"
                            + "scala.collection.Iterator<D>,"
                            + "scala.collection.Iterator<V>>,"
                            + "scala.Function4<scala.reflect.ClassTag<B>,"
                            + "scala.reflect.ClassTag<C>,"
                            + "scala.reflect.ClassTag<D>,"
                            + "scala.reflect.ClassTag<V>,"
                            + "org.apache.spark.rdd.RDD<V>>>"),
                    rddOfAnything(),
                    eq("zipPartitions"),
                    listOf(eq("rdd2"), eq("rdd3"), eq("rdd4"), eq("preservesPartitioning"), eq("f"),
                            evidenceName, evidenceName, evidenceName, evidenceName),
                    listOf(eq("org.apache.spark.rdd.RDD<B>"),
                            eq("org.apache.spark.rdd.RDD<C>"),
                            eq("org.apache.spark.rdd.RDD<D>"),
                            eq("boolean"),
                            eq("scala.Function4<scala.collection.Iterator<T>,"
                                    + "scala.collection.Iterator<B>,"
                                    + "scala.collection.Iterator<C>,"
                                    + "scala.collection.Iterator<D>,"
                                    + "scala.collection.Iterator<V>>"),
                            eq("scala.reflect.ClassTag<B>"), eq("scala.reflect.ClassTag<C>"),
                            eq("scala.reflect.ClassTag<D>"), eq("scala.reflect.ClassTag<V>")))

    /**
     * foreach returns "void", and its function returns BoxedUnit.
     */
    fun rddForeach(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    eq("void"),
                    rddOfAnything(), eq("foreach"), listOf(eq("f")),
                    listOf(eq("scala.Function1<T,scala.runtime.BoxedUnit>"))
            )

    /**
     * foreachPartition has the same shape as foreach, except that f receives an Iterator of T.
     */
    fun rddForeachPartition(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    eq("void"),
                    rddOfAnything(), eq("foreachPartition"), listOf(eq("f")),
                    listOf(eq("scala.Function1<scala.collection.Iterator<T>,scala.runtime.BoxedUnit>"))
            )

    /**
     * This collect takes a PartialFunction and a ClassTag. Because the lists are positional, a
     * definition with no parameters fails the check.
     */
    fun rddCollect(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    classTagToRddFun,
                    rddOfAnything(),
                    eq("collect"),
                    listOf(eq("f"), evidenceName),
                    listOf(eq("scala.PartialFunction<T,U>"), eq("scala.reflect.ClassTag<U>"))
            )

    /**
     * The return type is the bare text "T", so it matches only while the definition's type
     * parameter is left unsubstituted.
     */
    fun rddReduce(): SignatureCondition<MethodDef> =
            getSignatureCondition(eq("T"), rddOfAnything(), eq("reduce"), listOf(eq("f")), listOf(eq("scala.Function2<T,T,T>")))

    /**
     * treeReduce is reduce with an int depth parameter added.
     */
    fun rddTreeReduce(): SignatureCondition<MethodDef> =
            getSignatureCondition(eq("T"), rddOfAnything(), eq("treeReduce"), listOf(eq("f"), eq("depth")),
                    listOf(eq("scala.Function2<T,T,T>"), eq("int")))

    /**
     * fold's return text is a Function1 from the op function to T, and its zeroValue parameter has
     * type T.
     */
    fun rddFold(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    eq("scala.Function1<scala.Function2<T,T,T>,T>"),
                    rddOfAnything(), eq("fold"), listOf(eq("zeroValue"), eq("op")),
                    listOf(eq("T"), eq("scala.Function2<T,T,T>"))
            )

    /**
     * aggregate takes zeroValue, seqOp, combOp and one evidence parameter, matched by position.
     */
    fun rddAggregate(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    eq("scala.Function2<scala.Function2<U,T,U>,"
                            + "scala.Function2<U,U,U>,"
                            + "scala.Function1<scala.reflect.ClassTag<U>,"
                            + "U>>"),
                    rddOfAnything(),
                    eq("aggregate"),
                    listOf(eq("zeroValue"), eq("seqOp"), eq("combOp"), evidenceName),
                    listOf(eq("U"), eq("scala.Function2<U,T,U>"), eq("scala.Function2<U,U,U>"), eq("scala.reflect.ClassTag<U>")))

    /**
     * treeAggregate adds the depth parameter between combOp and the evidence parameter.
     */
    fun rddTreeAggregate(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    eq("scala.Function3<scala.Function2<U,T,U>,"
                            + "scala.Function2<U,U,U>,"
                            + "java.lang.Object,"
                            + "scala.Function1<scala.reflect.ClassTag<U>,"
                            + "U>>"),
                    rddOfAnything(), eq("treeAggregate"),
                    listOf(eq("zeroValue"), eq("seqOp"), eq("combOp"), eq("depth"), evidenceName),
                    listOf(eq("U"), eq("scala.Function2<U,T,U>"), eq("scala.Function2<U,U,U>"), eq("int"), eq("scala.reflect.ClassTag<U>")))

    /**
     * keyBy returns an RDD of Tuple2 of K and T, and takes no ClassTag parameter.
     */
    fun rddKeyBy(): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    eq("org.apache.spark.rdd.RDD<scala.Tuple2<K,T>>"),
                    rddOfAnything(),
                    eq("keyBy"),
                    listOf(eq("f")),
                    listOf(eq("scala.Function1<T,K>")))

    /**
     * An exact, case-sensitive string match. The second argument "=expected" is the condition's
     * textual description.
     */
    protected fun eq(expected: String): StringCondition = StringCondition({ it == expected }, "=$expected")

    /**
     * True when the tested string equals any of the given values. With no values it never matches.
     */
    private fun eqAny(vararg expected: String): StringCondition = StringCondition({ expected.contains(it) }, "any in ${expected.joinToString()}")

    /**
     * A prefix match. It lets, for example, writerClass accept DataFrameWriter followed by type
     * arguments.
     */
    private fun starts(expected: String): StringCondition = StringCondition({ it.startsWith(expected) }, "prefix=$expected")

    /**
     * All SparkContext readers share this shape: a method named name on SparkContext, taking
     * (path, minPartitions) of types string and int, and returning an RDD of String.
     */
    private fun sparkContextTemplate(name: String): SignatureCondition<MethodDef> =
            getSignatureCondition(
                    rddOfString(),
                    sparkContextClass(),
                    eq(name), listOf(eq("path"), eq("minPartitions")), stringInt())


    /**
     * A DataFrameReader method named format, with one string parameter named path, returning a
     * Dataset. Both json(path) and load(path) are built from it.
     */
    private fun readerTemplate(format: String): SignatureCondition<MethodDef> =
            getSignatureCondition(dataSet(),
                    readerClass(), eq(format), listOf(eq("path")), stringL()
            )

    /**
     * The DataFrameWriter counterpart of readerTemplate. It returns void and is used for json,
     * csv, orc, parquet and save with a path.
     */
    private fun writerTemplate(format: String): SignatureCondition<MethodDef> =
            getSignatureCondition(void_(),
                    writerClass(), eq(format), listOf(eq("path")), stringL())


    /**
     * Reads of exactly one file type need no look at surrounding calls, so the condition is fixed
     * when the highlights list is built.
     */
    private fun simpleRead(fileType: RfsFileType): ArgumentContext<MethodArg> {
        val pathCondition = PathConditions.readCondition(arrayOf(fileType))
        return noContext(pathCondition)
    }

    /**
     * A context that gives the same condition for every argument, whatever its position.
     */
    private fun noContext(pathCondition: PathCondition) = object : ArgumentContext<MethodArg> {
        override fun pathConditionFromContext(argumentElement: MethodArg): PathCondition = pathCondition
        // The text shows the wrapped condition, e.g. "noContext(" followed by the condition's own
        // toString.
        override fun toString(): String {
            return "noContext($pathCondition)"
        }
    }

    /**
     * Finds the argument's index in its enclosing call by equality. If the argument is not found,
     * the null index never equals position. Example: in option("path", p), p is at position 1 and
     * "path" is at 0.
     */
    protected fun isInPosition(position: Int, argument: MethodArg): Boolean =
            getMethodArguments(getEnclosingCall(argument))
                    .withIndex()
                    .firstOrNull { it.value == argument }
                    ?.index == position

    /**
     * Returns false when the call has no argument at position, or when the subclass cannot give a
     * string value for it. valueCheck only ever sees a real string.
     */
    private fun stringValueIs(position: Int, call: MethodCall,
                              valueCheck: (String) -> Boolean): Boolean {
        val params = getMethodArguments(call)
        if (params.size <= position) return false
        val argumentStreamValue = getArgumentStringValue(params[position]) ?: return false
        return valueCheck(argumentStreamValue)
    }

    /**
     * Chooses the condition from a call found by walking backwards from the argument's own call.
     * The condition function receives null when no call matching sig is found.
     */
    private fun chainCallBeforeContext(sig: SignatureCondition<MethodDef>,
                                       condition: (MethodCall?) -> PathCondition): ArgumentContext<MethodArg> =
            object : ArgumentContext<MethodArg> {
                override fun pathConditionFromContext(argumentElement: MethodArg): PathCondition {
                    val methodCall = getEnclosingCall(argumentElement)
                    return condition(chainCallBefore(sig, methodCall))
                }
            }

    /**
     * The walk starts at call itself, so call is returned if it already matches sig. It ends with
     * null at an unresolved definition or at the start of the chain. Example: for
     * read.format("csv").load(p) and sig readerFormat, load fails the check, format is reached
     * next and is returned.
     */
    protected fun chainCallBefore(sig: SignatureCondition<MethodDef>, call: MethodCall): MethodCall? {
        var current = call
        while (true) {
            val element = getMethodDefinition(current) ?: return null
            if (sig.checkCondition(element)) {
                return current
            }
            // getPreviousChainCall returning null means no earlier call exists, so the search
            // fails.
            current = getPreviousChainCall(current) ?: return null
        }
    }

    /**
     * Like chainCallBeforeContext, but walking forward through getNextChainCall. It is used by
     * option contexts, whose path is consumed by a later load() or save().
     */
    private fun chainCallAfterContext(sig: SignatureCondition<MethodDef>,
                                      condition: (MethodCall?) -> PathCondition): ArgumentContext<MethodArg> {
        return object : ArgumentContext<MethodArg> {
            override fun pathConditionFromContext(argumentElement: MethodArg): PathCondition {
                val methodCall = getEnclosingCall(argumentElement)
                return condition(traverse(methodCall))
            }

            /**
             * Also checks the starting call first, and stops with null on an unresolved definition
             * or at the end of the chain.
             */
            private fun traverse(call: MethodCall): MethodCall? {
                var currentCall = call
                while (true) {
                    val element = getMethodDefinition(currentCall) ?: return null
                    if (sig.checkCondition(element)) {
                        return currentCall
                    }
                    currentCall = getNextChainCall(currentCall) ?: return null
                }
            }
        }
    }

    /**
     * Turns the call found by a chain search into a condition. If no call was found, or it does
     * not have exactly one argument, condition applies. Otherwise the single argument's string
     * value, which may be null, goes to parameterCondition.
     */
    private fun hasSingleParameter(parameterCondition: (String?) -> PathCondition,
                                   condition: PathCondition): (MethodCall?) -> PathCondition =
            {
                if (it == null) {
                    // Here no matching call was found in the chain, so the fallback condition is
                    // used.
                    condition
                } else {
                    val arguments = getMethodArguments(it)
                    if (arguments.size == 1) {
                        // getArgumentStringValue can return null for a non-literal argument, and
                        // parameterCondition must then handle null itself.
                        val argumentStringValue = getArgumentStringValue(arguments[0])
                        parameterCondition(argumentStringValue)
                    } else {
                        // A call with zero or several arguments cannot name a single value, so the
                        // fallback applies again.
                        condition
                    }
                }
            }

    /**
     * Limits pathCondition to the first argument. Every other argument that yields a path gets
     * alwaysOkCondition, e.g. a path-like minPartitions expression in textFile.
     */
    private fun firstParameterContext(pathCondition: PathCondition): ArgumentContext<MethodArg> =
            object : ArgumentContext<MethodArg> {
                override fun pathConditionFromContext(argumentElement: MethodArg): PathCondition =
                        if (isInPosition(0, argumentElement)) {
                            pathCondition
                        } else {
                            PathConditions.alwaysOkCondition
                        }
            }

    /**
     * Compares the single argument with parameterValue exactly. A match gives condition, any other
     * string or null gives condition1, and no call or a wrong argument count gives notFound.
     * Example from writeContext: "ErrorIfExists" and no mode() both give
     * fileAlreadyExistsCondition, while "overwrite" gives leafFileAlreadyExistsCondition.
     */
    private fun hasSingleParameter(parameterValue: String,
                                   condition: PathCondition,
                                   condition1: PathCondition = PathConditions.alwaysOkCondition,
                                   notFound: PathCondition = PathConditions.alwaysOkCondition): (MethodCall?) -> PathCondition {
        return hasSingleParameter({
            if (it == parameterValue) {
                condition
            } else {
                condition1
            }
        }, notFound)
    }

    // Maps the format name of a format() call to its read condition; parquet when no such call is found
    private fun fileTypeParquetByDefault(): (MethodCall?) -> PathCondition {
        // A null value, i.e. a format argument the subclass cannot read as a string, falls to the
        // else branch and is not checked. Only a missing format() call, or one with a wrong
        // argument count, gets the Parquet default.
        val pathFunction: (String?) -> PathCondition = {
            when (it) {
                "parquet" -> PathConditions.readCondition(arrayOf<RfsFileType>(ParquetFileType))
                "csv" -> PathConditions.readCondition(arrayOf<RfsFileType>(CsvFileType))
                "orc" -> PathConditions.readCondition(arrayOf<RfsFileType>(OrcFileType))
                "json" -> PathConditions.readCondition(arrayOf<RfsFileType>(JsonFileType))
                "text" -> textReadCondition
                "sequence" -> PathConditions.readCondition(arrayOf<RfsFileType>(SequenceFileType))
                else -> PathConditions.alwaysOkCondition
            }
        }
        // The result when no single-argument format() call is found, e.g. read.load(p) alone.
        val default = PathConditions.readCondition(arrayOf<RfsFileType>(ParquetFileType))
        return hasSingleParameter(pathFunction, default)
    }

    /**
     * A write path must pass the parent-directory check and also the existence check chosen by the
     * nearest earlier mode() call. Example: df.write.mode("append").csv(p) finds mode with
     * "append", which is not "ErrorIfExists", so leafFileAlreadyExistsCondition applies.
     */
    private fun writeContext(): ArgumentContext<MethodArg> {
        return noContext(PathConditions.parentWriteDirectoryCondition)
                .and(chainCallBeforeContext(writeMode(),
                        hasSingleParameter("ErrorIfExists", PathConditions.fileAlreadyExistsCondition, PathConditions.leafFileAlreadyExistsCondition, PathConditions.fileAlreadyExistsCondition)))
    }

    /**
     * Handles reader.option("path", p). The code walks forward to a no-argument load(), then back
     * from there to format() to choose the file type. If no load() is found, null reaches
     * fileTypeParquetByDefault and the Parquet default applies.
     */
    private fun readOptionContext(): ArgumentContext<MethodArg> {
        // The predicate passed to and holds only when the argument is the second one and the first
        // argument's string value is exactly "path". So option("PATH", p) or option(k, p) with a
        // non-literal k does not qualify.
        return chainCallAfterContext(load()) {
            // The backward search starts at load() itself, which fails readerFormat, then moves to
            // earlier calls, including this option call and anything before it.
            fileTypeParquetByDefault()(it?.let { chainCallBefore(readerFormat(), it) })
        }.and { isInPosition(1, it) && stringValueIs(0, getEnclosingCall(it), eq("path").check)

        }
    }

    /**
     * Handles writer.option("path", p). Without a later no-argument save(), only the
     * parent-directory check applies. Otherwise mode() is searched backwards from save() and the
     * same ErrorIfExists mapping as writeContext is combined with the parent-directory check.
     */
    private fun writeOptionContext(): ArgumentContext<MethodArg> {
        return chainCallAfterContext(save()) {
            (if (it == null) PathConditions.alwaysOkCondition else
                hasSingleParameter("ErrorIfExists", PathConditions.fileAlreadyExistsCondition, PathConditions.leafFileAlreadyExistsCondition, PathConditions.fileAlreadyExistsCondition)(chainCallBefore(writeMode(), it)))
                    .and(PathConditions.parentWriteDirectoryCondition)
        }.and { isInPosition(1, it) && stringValueIs(0, getEnclosingCall(it), eq("path").check) }
    }

    /**
     * These type and class texts are what every signature condition compares against. Overriding
     * one changes every template built from it, e.g. rddOfString, stringL and stringInt all follow
     * stringFqn.
     */
    protected open fun stringFqn() = "java.lang.String"

    protected open fun intFqn() = "int"

    protected open fun stringL() = listOf(eq(stringFqn()))

    protected open fun void_() = eq("void")

    protected open fun stringInt() =
            listOf(eq(stringFqn()), eq(intFqn()))

    /**
     * Matched by prefix, so a writer class text carrying type arguments still matches. The reader
     * and SparkContext classes must match exactly.
     */
    protected open fun writerClass() = starts("org.apache.spark.sql.DataFrameWriter")

    protected open fun readerClass() = eq("org.apache.spark.sql.DataFrameReader")

    protected open fun sparkContextClass() = eq("org.apache.spark.SparkContext")

    /**
     * Built from stringFqn, so a subclass that overrides stringFqn also changes the textFile
     * return type it expects.
     */
    protected open fun rddOfString() = eq("org.apache.spark.rdd.RDD<${stringFqn()}>")

    /**
     * Matched by prefix with the opening angle bracket, so any element type passes but a Dataset
     * text without type arguments does not.
     */
    protected open fun dataSet() = starts("org.apache.spark.sql.Dataset<")

    /**
     * The exact class text with no type arguments, unlike the return-type strings above, which
     * include them, e.g. RDD<T>.
     */
    protected open fun rddOfAnything() = eq("org.apache.spark.rdd.RDD")
}
