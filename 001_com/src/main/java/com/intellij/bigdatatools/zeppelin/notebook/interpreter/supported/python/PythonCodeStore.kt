/*
 * Holds fixed Python text for building synthetic Python class definitions: the identifier strings
 * collected in BUILTIN_NAMES, per-class lists of method signature strings, and a builder that
 * turns a class name, a signature collection and an optional base class into class source. The
 * builder wraps each signature in functionPrefix and functionSuffix, so every method becomes a def
 * whose body is only pass. All data here is constant, and no method changes it, so callers need no
 * setup or call order.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

/**
 * As a Kotlin object there is one instance, whose lists are built once on first access; listOf
 * returns read-only lists and nothing here writes to them.
 */
internal object PythonCodeStore {
  /**
   * The nine name constants below are plain identifier strings; BUILTIN_NAMES gathers all nine,
   * and nothing else in this object reads them.
   */
  const val SQL_CONTEXT_NAME = "sqlContext"
  const val SPARK_SESSION_NAME = "spark"
  const val Z_NAME = "z"
  const val S_ENV_NAME = "s_env"
  const val B_ENV_NAME = "b_env"
  const val ST_ENV_NAME = "st_env"
  const val BT_ENV_NAME = "bt_env"
  const val ST_ENV_2_NAME = "st_env_2"
  const val BT_ENV_2_NAME = "bt_env_2"

  /**
   * Lists every name constant above exactly once, starting with Z_NAME, so code that iterates it
   * sees "z" first and "bt_env_2" last. Membership checks such as contains compare exact strings,
   * so any difference in case or spelling does not match.
   */
  val BUILTIN_NAMES = listOf(Z_NAME,
                             SPARK_SESSION_NAME,
                             SQL_CONTEXT_NAME,
                             S_ENV_NAME,
                             B_ENV_NAME,
                             ST_ENV_NAME,
                             BT_ENV_NAME,
                             ST_ENV_2_NAME,
                             BT_ENV_2_NAME)

  /**
   * Builds Python class source from a name, signature strings and an optional base class.
   * Signatures are appended verbatim in iteration order, with no escaping or validation, so each
   * must already be a def header without the leading def and the trailing colon. Example: name
   * "A", signatures ["f(self)", "g(self, x)"] and no base give "class A:\n  def f(self):\n
   * pass\n\n  def g(self, x):\n      pass\n\n\n". A name that appears twice is written twice, and
   * when Python runs the class body the later def replaces the earlier one.
   */
  fun assemblySyntheticClassCode(name: String, signatures: Collection<String>, baseClassName: String = ""): String {
    // The class name is inserted as given, without checking that it is a Python identifier.
    val result = StringBuilder("class ").append(name)
    // Only a non-empty base gets parentheses, so the default gives "class A:" while baseClassName
    // "Base" gives "class A(Base):". Text listing several bases, such as "X, Y", is copied as is.
    if (baseClassName != "")
      result.append("($baseClassName)")
    // The header colon and newline must come before the first def, so that the defs that follow
    // are read as the class body.
    result.append(":\n")
    for (signature in signatures)
      // Each method becomes "  def " + signature + ":\n      pass\n\n", with a two-space def
      // indent and a six-space body indent. Python accepts this because indentation only has to be
      // consistent within each block. The trailing blank line separates consecutive methods.
      result.append("$functionPrefix$signature$functionSuffix")
    // This adds one more newline after the last method's own blank line, so the class text ends
    // with two empty lines and can be followed directly by another generated class. With an empty
    // signature collection the result is just "class A:\n\n".
    result.append('\n')
    return result.toString()
  }

  /**
   * Every generated method uses these. As compile-time constants they are inlined where they are
   * used, so their place below assemblySyntheticClassCode has no effect, and changing either one
   * changes the indentation of every generated class.
   */
  const val functionPrefix = "  def "
  /**
   * The six-space body indent must stay deeper than the two-space def indent in functionPrefix, or
   * pass would not be nested inside the def.
   */
  const val functionSuffix = ":\n      pass\n\n"

  // write your own z_env
  const val zClassName = "PyZeppelinContext"
  /**
   * These signatures sit next to zClassName. Kotlin escapes such as defaultValue=\"\" become
   * defaultValue="" in the Python text. The list holds run and angular twice each, with different
   * parameters. In a generated class only the later def of each name remains, since Python has no
   * overloading by parameters.
   */
  val zSignatures = listOf("__init__(self, z, gateway)",
                           "__setitem__(self, key, item)",
                           "__getitem__(self, key)",
                           "__delitem__(self, key)",
                           "put(self, key, value)",
                           "get(self, key)",
                           "getAsDataFrame(self, key)",
                           "remove(self, key)",
                           "contains(self, key)",
                           "angular(self, key, noteId = None, paragraphId = None)",
                           "add(self, key, value)",
                           "getInterpreterContext(self)",
                           "input(self, name, defaultValue=\"\")",
                           "textbox(self, name, defaultValue=\"\")",
                           "noteTextbox(self, name, defaultValue=\"\")",
                           "password(self, name)",
                           "notePassword(self, name)",
                           "select(self, name, options, defaultValue=\"\")",
                           "noteSelect(self, name, options, defaultValue=\"\")",
                           "checkbox(self, name, options, defaultChecked=[])",
                           "noteCheckbox(self, name, options, defaultChecked=[])",
                           "run(self, paragraphId)",
                           "run(self, noteId, paragraphId)",
                           "runNote(self, noteId)",
                           "runAll(self)",
                           "angular(self, name, noteId = None, paragraphId = None)",
                           "angularBind(self, name, value, noteId = None, paragraphId = None)",
                           "angularUnbind(self, name, noteId = None)",
                           "registerHook(self, event, cmd, replName=None)",
                           "unregisterHook(self, event, replName=None)",
                           "registerNoteHook(self, event, cmd, noteId, replName=None)",
                           "unregisterNoteHook(self, event, noteId, replName=None)",
                           "getParamOptions(self, options)",
                           "getDefaultChecked(self, defaultChecked)",
                           "show(self, p, **kwargs)",
                           "normalizeColumn(self, column)",
                           "show_dataframe(self, df, **kwargs)",
                           "show_matplotlib(self, p, fmt=\"png\", width=\"auto\", height=\"auto\", **kwargs)",
                           "configure_mpl(self, **kwargs)",
                           "_setup_matplotlib(self)")

  // write your own spark_session_env
  const val sparkSessionClassName = "SparkSession"
  /**
   * These sit next to sparkSessionClassName. Entries whose first parameter is cls, or that take no
   * self at all, are written as plain defs, because the builder adds no decorators and gives the
   * names cls and self no special handling.
   */
  val sparkSessionSignatures =
    listOf("__init__(self, sparkContext, jsparkSession=None)",
           "_repr_html_(self)",
           "getActiveSession(cls)",
           "sparkContext(self)",
           "version(self)",
           "conf(self)",
           "catalog(self)",
           "udf(self)",
           "range(self, start, end=None, step=1, numPartitions=None)",
           "_inferSchemaFromList(self, data, names=None)",
           "_inferSchema(self, rdd, samplingRatio=None, names=None)",
           "_createFromRDD(self, rdd, schema, samplingRatio)",
           "_createFromLocal(self, data, schema)",
           "_create_shell_session()",
           "createDataFrame(self, data, schema=None, samplingRatio=None, verifySchema=True)",
           "_create_dataframe(self, data, schema, samplingRatio, verifySchema)",
           "sql(self, sqlQuery)",
           "table(self, tableName)",
           "read(self)",
           "readStream(self)",
           "streams(self)",
           "stop(self)",
           "__enter__(self)",
           "__exit__(self, exc_type, exc_val, exc_tb)")

  // write your own sql_context_env
  const val sqlContextClassName = "SQLContext"
  /**
   * These sit next to sqlContextClassName. The default _NoValue in getConf is copied as text, and
   * Python evaluates default values when the def runs, so that name must be defined wherever the
   * generated code is executed.
   */
  val sqlContextSignatures = listOf("__init__(self, sparkContext, sparkSession=None, jsqlContext=None)",
                                    "_ssql_ctx(self)",
                                    "_conf(self)",
                                    "getOrCreate(cls, sc)",
                                    "newSession(self)",
                                    "setConf(self, key, value)",
                                    "getConf(self, key, defaultValue=_NoValue)",
                                    "udf(self)",
                                    "range(self, start, end=None, step=1, numPartitions=None)",
                                    "registerFunction(self, name, f, returnType=None)",
                                    "registerJavaFunction(self, name, javaClassName, returnType=None)",
                                    "_inferSchema(self, rdd, samplingRatio=None)",
                                    "createDataFrame(self, data, schema=None, samplingRatio=None, verifySchema=True)",
                                    "registerDataFrameAsTable(self, df, tableName)",
                                    "dropTempTable(self, tableName)",
                                    "createExternalTable(self, tableName, path=None, source=None, schema=None, **options)",
                                    "sql(self, sqlQuery)",
                                    "table(self, tableName)",
                                    "tables(self, dbName=None)",
                                    "tableNames(self, dbName=None)",
                                    "cacheTable(self, tableName)",
                                    "uncacheTable(self, tableName)",
                                    "clearCache(self)",
                                    "read(self)",
                                    "readStream(self)",
                                    "streams(self)")

  // write your own stream_execution_env
  const val sEnvClassName = "StreamExecutionEnvironment"
  /**
   * These sit next to sEnvClassName. Unlike the lists above, these entries carry type annotations
   * and default expressions such as PickleSerializer(). Python evaluates both by default when the
   * def runs, so every name they use must resolve where the generated code runs. Kotlin allows the
   * trailing comma after the last entry, and it adds no element.
   */
  val sEnvSignatures = listOf(
    "__init__(self, j_stream_execution_environment, serializer=PickleSerializer())",
    "get_config(self)",
    "set_parallelism(self, parallelism: int)",
    "set_max_parallelism(self, max_parallelism: int)",
    "register_slot_sharing_group(self, slot_sharing_group: SlotSharingGroup)",
    "get_parallelism(self)",
    "get_max_parallelism(self)",
    "set_runtime_mode(self, execution_mode: RuntimeExecutionMode)",
    "set_buffer_timeout(self, timeout_millis: int)",
    "get_buffer_timeout(self)",
    "disable_operator_chaining(self)",
    "is_chaining_enabled(self)",
    "get_checkpoint_config(self)",
    "enable_checkpointing(self, interval: int, mode: CheckpointingMode = None)",
    "get_checkpoint_interval(self)",
    "get_checkpointing_mode(self)",
    "get_state_backend(self)",
    "set_state_backend(self, state_backend: StateBackend)",
    "enable_changelog_state_backend(self, enabled: bool)",
    "is_changelog_state_backend_enabled(self)",
    "set_default_savepoint_directory(self, directory: str)",
    "get_default_savepoint_directory(self)",
    "set_restart_strategy(self, restart_strategy_configuration: RestartStrategyConfiguration)",
    "get_restart_strategy(self)",
    "add_default_kryo_serializer(self, type_class_name: str, serializer_class_name: str)",
    "register_type_with_kryo_serializer(self, type_class_name: str, serializer_class_name: str)",
    "register_type(self, type_class_name: str)",
    "set_stream_time_characteristic(self, characteristic: TimeCharacteristic)",
    "get_stream_time_characteristic(self)",
    "configure(self, configuration: Configuration)",
    "add_python_file(self, file_path: str)",
    "set_python_requirements(self, requirements_file_path: str, requirements_cache_dir: str = None)",
    "add_python_archive(self, archive_path: str, target_dir: str = None)",
    "set_python_executable(self, python_exec: str)",
    "add_jars(self, *jars_path: str)",
    "add_classpaths(self, *classpaths: str)",
    "get_default_local_parallelism(self)",
    "set_default_local_parallelism(self, parallelism: int)",
    "execute(self, job_name: str = None)",
    "execute_async(self, job_name: str = 'Flink Streaming Job')",
    "get_execution_plan(self)",
    "register_cached_file(self, file_path: str, name: str, executable: bool = False)",
    "get_execution_environment(configuration: Configuration = None)",
    "create_input(self, input_format: InputFormat, type_info: Optional[TypeInformation] = None)",
    "add_source(self, source_func: SourceFunction, source_name: str = 'Custom Source', type_info: TypeInformation = None)",
    "from_source(self, source: Source, watermark_strategy: WatermarkStrategy, source_name: str, type_info: TypeInformation = None)",
    "read_text_file(self, file_path: str, charset_name: str = \"UTF-8\")",
    "from_collection(self, collection: List[Any], type_info: TypeInformation = None)",
    "_from_collection(self, elements: List[Any], type_info: TypeInformation = None)",
    "_generate_stream_graph(self, clear_transformations: bool = False, job_name: str = None)",
    "_open(self)",
    "is_unaligned_checkpoints_enabled(self)",
    "is_force_unaligned_checkpoints(self)",
  )

  // write your own execution_env
  const val bEnvClassName = "ExecutionEnvironment"
  /**
   * These sit next to bEnvClassName, and their parameters are untyped. get_execution_environment()
   * has an empty parameter list, so its generated def takes no arguments at all.
   */
  val bEnvSignatures = listOf(
    "__init__(self, j_execution_environment)",
    "get_parallelism(self)",
    "set_parallelism(self, parallelism)",
    "get_default_local_parallelism(self)",
    "set_default_local_parallelism(self, parallelism)",
    "get_config(self)",
    "set_restart_strategy(self, restart_strategy_configuration)",
    "get_restart_strategy(self)",
    "add_default_kryo_serializer(self, type_class_name, serializer_class_name)",
    "register_type_with_kryo_serializer(self, type_class_name, serializer_class_name)",
    "register_type(self, type_class_name)",
    "execute(self, job_name=None)",
    "get_execution_plan(self)",
    "get_execution_environment()")

  // write your own stream_table_env
  const val stEnvClassName = "StreamTableEnvironment"
  /**
   * These sit next to stEnvClassName. create has no self and is emitted exactly as written, with
   * no staticmethod decorator. The Union in from_data_stream is copied through as annotation text.
   */
  val stEnvSignatures = listOf("__init__(self, j_tenv)",
                               "create(stream_execution_environment: StreamExecutionEnvironment = None, environment_settings: EnvironmentSettings = None)",
                               "from_data_stream(self, data_stream: DataStream, *fields_or_schema: Union[Expression, Schema])",
                               "from_changelog_stream(self, data_stream: DataStream, schema: Schema = None, changelog_mode: ChangelogMode = None)",
                               "to_data_stream(self, table: Table)",
                               "to_changelog_stream(self, table: Table, target_schema: Schema = None, changelog_mode: ChangelogMode = None)",
                               "to_append_stream(self, table: Table, type_info: TypeInformation)",
                               "to_retract_stream(self, table: Table, type_info: TypeInformation)")

  // write your own batch_table_env
  const val btEnvClassName = "BatchTableEnvironment"
  /**
   * These sit next to btEnvClassName. Here too, create takes only keyword defaults and no self.
   */
  val btEnvSignatures = listOf("__init__(self, j_tenv)",
                               "_get_j_env(self)",
                               "get_config(self)",
                               "connect(self, connector_descriptor)",
                               "create(execution_environment=None, table_config=None, environment_settings=None)")

  // write you own table_env
  const val tableEnvClassName = "TableEnvironment"
  /**
   * These sit next to tableEnvClassName. Some long signatures are split across Kotlin lines with
   * +, which joins the pieces into one list element, so each still yields a single def. Spacing at
   * the split points stays exactly as typed. The quoted annotation 'TableSource' remains a string
   * annotation in the Python text.
   */
  val tableEnvSignatures = listOf("create(environment_settings: Union[EnvironmentSettings, Configuration])",
                                  "from_table_source(self, table_source: 'TableSource')",
                                  "register_catalog(self, catalog_name: str, catalog: Catalog)",
                                  "get_catalog(self, catalog_name: str)",
                                  "load_module(self, module_name: str, module: Module)",
                                  "unload_module(self, module_name: str)",
                                  "use_modules(self, *module_names: str)",
                                  "create_java_temporary_system_function(self, name: str, function_class_name: str)",
                                  "create_temporary_system_function(self, name: str, "
                                  + "function: Union[UserDefinedFunctionWrapper, AggregateFunction])",
                                  "drop_temporary_system_function(self, name: str)",
                                  "create_java_function(self, path: str, function_class_name: str, ignore_if_exists: bool = None)",
                                  "drop_function(self, path: str)",
                                  "create_java_temporary_function(self, path: str, function_class_name: str)",
                                  "create_temporary_function(self, path: str, function: Union[UserDefinedFunctionWrapper,"
                                  + "AggregateFunction])",
                                  "drop_temporary_function(self, path: str)",
                                  "create_temporary_table(self, path: str, descriptor: TableDescriptor)",
                                  "create_table(self, path: str, descriptor: TableDescriptor)",
                                  "register_table(self, name: str, table: Table)",
                                  "register_table_source(self, name: str, table_source: TableSource)",
                                  "register_table_sink(self, name: str, table_sink: TableSink)",
                                  "scan(self, *table_path: str)",
                                  "from_path(self, path: str)",
                                  "from_descriptor(self, descriptor: TableDescriptor)",
                                  "list_catalogs(self)",
                                  "list_modules(self)",
                                  "list_databases(self)",
                                  "list_tables(self)",
                                  "list_views(self)",
                                  "list_user_defined_functions(self)",
                                  "list_functions(self)",
                                  "list_temporary_tables(self)",
                                  "list_temporary_views(self)",
                                  "drop_temporary_table(self, table_path: str)",
                                  "drop_temporary_view(self, view_path: str)",
                                  "explain_sql(self, stmt: str, *extra_details: ExplainDetail)",
                                  "sql_query(self, query: str)",
                                  "execute_sql(self, stmt: str)",
                                  "create_statement_set(self)",
                                  "get_current_catalog(self)",
                                  "use_catalog(self, catalog_name: str)",
                                  "get_current_database(self)",
                                  "use_database(self, database_name: str)",
                                  "get_config(self)",
                                  "register_java_function(self, name: str, function_class_name: str)",
                                  "register_function(self, name: str, function: UserDefinedFunctionWrapper)",
                                  "create_temporary_view(self, view_path: str, table_or_data_stream: Union[Table, DataStream], "
                                  + "*fields_or_schema: Union[str, Expression, Schema])",
                                  "add_python_file(self, file_path: str)",
                                  "set_python_requirements(self, requirements_file_path: str, requirements_cache_dir: str = None)",
                                  "add_python_archive(self, archive_path: str, target_dir: str = None)",
                                  "from_elements(self, elements: Iterable, schema: Union[DataType, List[str]] = None, "
                                  + "verify_schema: bool = True)",
                                  "from_pandas(self, pdf, schema: Union[RowType, List[str], Tuple[str], List[DataType], "
                                  + "Tuple[DataType]] = None, splits_num: int = 1)")
}
