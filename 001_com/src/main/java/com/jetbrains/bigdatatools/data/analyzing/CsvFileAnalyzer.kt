/*
 * Samples the first rows of CSV text that arrives in parts and infers column names, column types,
 * the delimiter, the quote character and whether a header row is present. The inner parser walks
 * the buffered text one character at a time through a state machine and hands each finished field
 * to addName and addType. Names are kept only from the first line. Types from later rows are
 * merged into earlier ones, column by column, through a list iterator. analyzeImpl parses row
 * after row until rowsCount rows are done; when the text runs out mid-row, it returns an object
 * whose providePart feeds the next part back in.
 */
package com.jetbrains.bigdatatools.data.analyzing

import com.intellij.openapi.util.InvalidDataException
import com.jetbrains.bigdatatools.data.dataframe.columns.StringType
import com.jetbrains.bigdatatools.data.dataframe.columns.TableColumnType

/**
 * A negative rowsCount reads every row, and the default of 2 covers a header plus one data row. A
 * null fixedNoHeader lets the first row's types decide whether that row is a header. A null
 * knownQuote is replaced by the first quote that opens a field.
 */
class CsvFileAnalyzer(private val rowsCount: Int = 2,
                      private val knownDelimiter: Char? = null,
                      private val strict: Boolean = false,
                      private val fixedNoHeader: Boolean? = null,
                      knownQuote: Char? = null,
) : StructuredFileAnalyzer() {
  /**
   * FINISHED means a whole row has been read, and it stays set until reset is called.
   */
  enum class CsvParserState {
    START_ENTRY,
    AFTER_ENTRY,
    INSIDE_ENTRY,
    INSIDE_QUOTED,
    INSIDE_ENTRY_QUOTE,
    INSIDE_QUOTED_QUOTE,
    FINISHED
  }

  inner class CsvHeaderParser {
    val currentField = StringBuilder()
    var text: String = ""
    var state = CsvParserState.START_ENTRY
    /**
     * Index of the next unread character in text; parse advances it, and addText drops everything
     * before it.
     */
    private var offset = 0
    /**
     * Count of quote characters in the current field; an even count means the quotes are balanced,
     * so a delimiter or a line end closes the field.
     */
    private var quoteCount = 0

    fun addEmptyField() {
      addName("")
      addType(StringType)
      afterNewField()
    }

    fun addCurrentField() {
      addField(currentField.toString())
      afterNewField()
    }

    /**
     * AFTER_ENTRY makes a following delimiter with no content in between produce an empty field.
     */
    private fun afterNewField() {
      currentField.setLength(0)
      state = CsvParserState.AFTER_ENTRY
    }

    /**
     * Returns the character i places past the current one, or null when it is not yet buffered.
     */
    private fun lookUp(i: Int): Char? {
      val j = i + offset
      if (j >= text.length)
        return null
      return text[j]
    }

    fun reset() {
      state = CsvParserState.START_ENTRY
      quoteCount = 0
    }

    /**
     * Keeps the unparsed tail of the old text and appends the new part, so a row split across
     * parts resumes where parse stopped.
     */
    fun addText(newText: String) {
      text = StringBuilder().append(text.substring(offset, text.length)).append(newText).toString()
      offset = 0
    }

    fun parse() {
      // Ends the row unless the break falls inside an open quote. In START_ENTRY nothing ends, so
      // a blank line finishes no row. Every line break marks the header as over.
      fun processLineFeed(c: Char) {
        when(val state = state) {
          CsvParserState.AFTER_ENTRY -> {
            reportError("Wrong token [ , ] at line end")
            addEmptyField()
            this.state = CsvParserState.FINISHED
          }
          CsvParserState.INSIDE_ENTRY -> {
            addCurrentField()
            this.state = CsvParserState.FINISHED
          }
          CsvParserState.INSIDE_QUOTED, CsvParserState.INSIDE_QUOTED_QUOTE, CsvParserState.INSIDE_ENTRY_QUOTE -> {
            if (quoteCount % 2 == 0) {
              addCurrentField()
              this.state = CsvParserState.FINISHED
              quoteCount = 0
            }
            else
              currentField.append(c)
          }
          else -> {}
        }
        headerOver = true
      }

      // Stops at the end of the buffered text, leaving the state mid-row so that analyzeImpl asks
      // for more, or right after a row is finished.
      while (offset < text.length && state != CsvParserState.FINISHED) {
        val c = text[offset]
        // A known delimiter is tested before line breaks and quotes, so it splits fields unless an
        // odd quote count keeps it inside a quoted field.
        if (knownDelimiter != null && (knownDelimiter == c)) {
          when (state) {
            CsvParserState.START_ENTRY, CsvParserState.AFTER_ENTRY -> {
              addEmptyField()
            }
            CsvParserState.INSIDE_ENTRY -> {
              addCurrentField()
            }
            CsvParserState.INSIDE_QUOTED_QUOTE, CsvParserState.INSIDE_QUOTED -> {
              if (quoteCount % 2 == 0) {
                addCurrentField()
                quoteCount = 0
              }
              else
                currentField.append(c)
            }
            CsvParserState.INSIDE_ENTRY_QUOTE -> currentField.append(c)
            else -> {}
          }
        } else when (c) {
          '\n' ->
            processLineFeed(c)
          '\r' -> {
            // In \r\n the \r is skipped and the \n ends the row. A lone \r ends the row itself,
            // while a \r at the very end of the buffer is passed over.
            val nc = lookUp(1)
            if (nc != null && nc != '\n')
              processLineFeed(c)
          }
          '\'', '"' -> {
            when (state) {
              CsvParserState.START_ENTRY, CsvParserState.AFTER_ENTRY -> {
                state = CsvParserState.INSIDE_QUOTED
                // The first quote that opens a field fixes the quote character for the whole file,
                // unless one was given.
                expectedQuote = expectedQuote ?: c
                quoteCount = 1
                currentField.append(c)
              }
              CsvParserState.INSIDE_ENTRY -> {
                // A quote in the middle of an unquoted field stays as text unless it matches the
                // expected quote. A match switches the field to quoted mode without storing that
                // quote.
                if (expectedQuote == null || c != expectedQuote) {
                  currentField.append(c)
                  quoteCount++
                }
                else {
                  reportError("Wrong token [ \" ] inside field not enclosed with double quotes")
                  state = CsvParserState.INSIDE_QUOTED
                }
              }
              CsvParserState.INSIDE_QUOTED, CsvParserState.INSIDE_QUOTED_QUOTE -> {
                currentField.append(c)
                // Only the expected quote counts. In "a""b" the count goes 1, 2, 3, 4, so a
                // following comma sees an even count and ends the field, whose text keeps every
                // quote.
                if (c == expectedQuote)
                  quoteCount++
              }
              CsvParserState.INSIDE_ENTRY_QUOTE -> state = CsvParserState.INSIDE_QUOTED_QUOTE
              CsvParserState.FINISHED -> reportError("Wrong token: [ \" ] after parsing has been finished")
              else -> {}
            }
          }
          '\t', ',', ';' -> {
            // With no known delimiter, tab, comma and semicolon all split fields, and each use is
            // counted for findDelimiter.
            if (knownDelimiter == null) {
              when (state) {
                CsvParserState.START_ENTRY, CsvParserState.AFTER_ENTRY -> {
                  addEmptyField()
                  countDelimiter(c)
                }
                CsvParserState.INSIDE_ENTRY -> {
                  addCurrentField()
                  countDelimiter(c)
                }
                CsvParserState.INSIDE_QUOTED_QUOTE, CsvParserState.INSIDE_QUOTED -> {
                  if (quoteCount % 2 == 0) {
                    addCurrentField()
                    countDelimiter(c)
                    quoteCount = 0
                  }
                  else
                    currentField.append(c)
                }
                CsvParserState.INSIDE_ENTRY_QUOTE -> currentField.append(c)
                CsvParserState.FINISHED -> reportError("Wrong token: [ , ] after parsing has been finished")
                else -> {}
              }
            }
            else {
              if (state == CsvParserState.START_ENTRY || state == CsvParserState.AFTER_ENTRY)
                state = CsvParserState.INSIDE_ENTRY
              currentField.append(c)
            }
          }
          else -> {
            if (state == CsvParserState.START_ENTRY || state == CsvParserState.AFTER_ENTRY)
              state = CsvParserState.INSIDE_ENTRY
            currentField.append(c)
          }
        }
        offset++
      }
      // Leftover text stays in currentField with its state, so a field split between parts
      // continues with the next part.
    }

  }

  private val headerParser = CsvHeaderParser()
  private val typeParser = CsvTypeParser()
  private val parsedNames: MutableList<String> = ArrayList()
  /**
   * One type per column, widened as more rows are merged in.
   */
  private val parsedTypes: MutableList<TableColumnType> = ArrayList()
  /**
   * Null until the first data row is finished; after that, addType merges into parsedTypes column
   * by column instead of appending.
   */
  private var parsedIterator: MutableListIterator<TableColumnType>? = null
  private var rowsProcessed = 0
  private var noHeader = fixedNoHeader ?: false
  /**
   * For each candidate delimiter, a list indexed by row number that holds its uses in that row
   * minus one.
   */
  private val delimiters: MutableMap<Char, ArrayList<Int>> = mutableMapOf()
  var expectedQuote: Char? = knownQuote
  private var lastDelimiter = ','
  /**
   * Set at the first line break, after which addName ignores further fields.
   */
  private var headerOver = false

  override fun continueAnalysis(nextPart: String): AnalyzerState {
    headerParser.addText(nextPart)
    return analyzeImpl()
  }

  override fun startAnalysis(startPart: String): AnalyzerState {
    headerParser.text = startPart
    return analyzeImpl()
  }

  fun getCurrentResult() = CsvAnalysisSuccess(result = extractData(),
                                               delimiter = findDelimiter(),
                                               hasHeader = !noHeader,
                                               quoteChar = expectedQuote
  )

  private fun extractData(): List<CsvField> {
    // When a header exists but no data row has finished yet, parsedTypes is empty and every column
    // is reported as StringType.
    if (noHeader || parsedTypes.size != 0) {
      val data = if (noHeader) {
        val names = parsedNames.indices.map { "Field #${it + 1}" }
        parsedTypes.zip(names)
      }
      else {
        parsedTypes.zip(parsedNames)
      }
      // In strict mode a column count mismatch fails. Otherwise zip has already cut the pairs to
      // the shorter list.
      if (strict && parsedTypes.size != parsedNames.size) {
        throw InvalidDataException("Column count mismatch, columns expected: ${parsedNames.size}, columns found: ${parsedTypes.size}")
      }
      // Resizes parsedNames to the type count for later calls: 3 names and 5 types gain Unnamed
      // field #1 and #2.
      if (parsedTypes.size > parsedNames.size) {
        val delta = parsedTypes.size - parsedNames.size
        for (i in 0 until delta) {
          parsedNames.add("Unnamed field #${i + 1}")
        }
      }
      else if (parsedTypes.size < parsedNames.size) {
        val needed = parsedNames.take(parsedTypes.size)
        parsedNames.clear()
        parsedNames.addAll(needed)
      }
      return data.map { CsvField(name = it.second, type = it.first) }
    }
    else return parsedNames.map { CsvField(name = it, type = StringType) }
  }

  private fun shouldContinue(): Boolean {
    return rowsCount < 0 || rowsProcessed < rowsCount
  }

  private fun analyzeImpl(): AnalyzerState {
    while (shouldContinue()) {
      when (val state = parserRun()) {
        CsvParserState.FINISHED -> {
          rowsProcessed++
          when(rowsProcessed) {
            else -> {
              // After a data row, later rows merge into its types. After a header row, the
              // header's types are dropped, so the first data row starts the list afresh.
              if (noHeader || rowsProcessed != 1) {
                parsedIterator = parsedTypes.listIterator()
              }
              else {
                parsedTypes.clear()
              }
            }
          }
          // Must follow each finished row, or parse would stop at once on FINISHED.
          headerParser.reset()
        }
        else -> return nextSampleRequest()
      }
    }
    return getCurrentResult()
  }

  private fun parserRun(): CsvParserState {
    headerParser.parse()
    return headerParser.state
  }

  private fun nextSampleRequest(): NextPartNeeded {
    // Once any types exist, the caller gets a partial result together with the way to send more
    // text.
    return if (parsedTypes.isNotEmpty())
      PartialSuccessImpl(extractData())
    else NextPartNeededImpl()
  }

  private fun addName(name: String) {
    if (!headerOver)
      parsedNames.add(name)
  }

  private fun addType(typeString: String) {
    addType(typeParser.parse(typeString))
  }

  private fun addType(newType: TableColumnType) {
    when (val iterator = parsedIterator) {
      null -> {
        parsedTypes.add(newType)
        // Any non-string type in the first row marks that row as data rather than a header, unless
        // fixedNoHeader was given.
        if (newType != StringType && rowsProcessed == 0 && fixedNoHeader == null) {
          noHeader = true
        }
      }
      else -> {
        // A row with more fields than the stored list loses its extra fields, while a shorter row
        // leaves the trailing types unchanged.
        if (!iterator.hasNext()) {
          reportError("Lines size mismatch")
          return
        }
        val oldType = iterator.next()
        iterator.set(oldType.union(newType))
      }
    }
  }

  fun reportError(msg: String) {

  }

  private fun addField(text: String) {
    addName(text)
    addType(text)
  }

  private fun countDelimiter(d: Char) {
    if (knownDelimiter != null)
      return
    val counter = delimiters.computeIfAbsent(d) { arrayListOf() }
    // The first use in a row writes 0, padding any skipped rows with 0, and each further use adds
    // one; a,b,c in row 0 gives [1].
    if (counter.size <= rowsProcessed) {
      for (i in counter.size..rowsProcessed)
        counter.add(i, 0)
    }
    else
      counter[rowsProcessed] = counter[rowsProcessed] + 1
    lastDelimiter = d
  }

  private fun findDelimiter(): Char {
    if (knownDelimiter != null)
      return knownDelimiter
    for ((k, v) in delimiters) {
      // Takes the first candidate, in insertion order, that was used at least twice in row 0 and
      // equally often in every counted row.
      if (v.isNotEmpty() && v[0] > 0 && v.all { it == v[0] })
        return k
    }
    return lastDelimiter
  }

  /**
   * Returned while a row is incomplete but types already exist; providePart resumes the same
   * analyzer state.
   */
  private inner class PartialSuccessImpl(override val result: List<CsvField>) : CsvSuccessBase(),
                                                                                AnalysisPartialSuccess,
                                                                                NextPartNeeded {
    override fun providePart(part: String): AnalyzerState {
      return this@CsvFileAnalyzer.continueAnalysis(part)
    }
  }

  private inner class NextPartNeededImpl : NextPartNeeded {
    override fun providePart(part: String): AnalyzerState {
      return this@CsvFileAnalyzer.continueAnalysis(part)
    }
  }
}
