package com.intellij.bigdatatools.visualization.dataframe.analyzing

import com.intellij.openapi.util.InvalidDataException
import com.jetbrains.bigdatatools.common.data.dataframe.columns.IntegerType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.StringType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.TableColumnType
import com.jetbrains.bigdatatools.data.analyzing.CsvAnalysisSuccess

/**
 * Samples the first rowsCount rows (a negative value means no limit) to infer column names, types,
 * delimiter, header presence and quote character. The text arrives in chunks through startAnalysis
 * and continueAnalysis.
 */
class CsvFileAnalyzer(private val rowsCount: Int = 2,
                      private val knownDelimiter: Char? = null,
                      private val strict: Boolean = false,
                      private val fixedNoHeader: Boolean? = null,
                      knownQuote: Char? = null) : StructuredFileAnalyzer() {
  private val headerParser = CsvHeaderParser()
  private val typeParser = CsvTypeParser()

  private val parsedNames = mutableListOf<String>()
  private val parsedTypes = mutableListOf<TableColumnType>()
  private var parsedIterator: MutableListIterator<TableColumnType>? = null

  private var rowsProcessed = 0
  private var noHeader: Boolean = fixedNoHeader ?: false

  private val delimiters = mutableMapOf<Char, ArrayList<Int>>()
  var expectedQuote: Char? = knownQuote

  private var lastDelimiter = ','
  private var headerOver = false

  override fun startAnalysis(startPart: String): AnalyzerState {
    headerParser.text = startPart
    return analyzeImpl()
  }

  override fun continueAnalysis(nextPart: String): AnalyzerState {
    headerParser.addText(nextPart)
    return analyzeImpl()
  }

  fun getCurrentResult() = CsvAnalysisSuccess(extractData(), findDelimiter(), !noHeader, expectedQuote)

  private fun extractData(): List<CsvField> {
    // With a header and no data row parsed yet, the branch below reports every column as
    // StringType.
    if (noHeader || parsedTypes.size != 0) {
      val data = if (noHeader) {
        // zip pairs entries only up to the shorter list, so the padding or trimming below affects
        // only later results.
        parsedTypes.zip(parsedNames.indices.map { i -> "Field #${i + 1}" })
      }
      else {
        parsedTypes.zip(parsedNames)
      }
      if (strict && parsedTypes.size != parsedNames.size) {
        throw InvalidDataException("Column count mismatch, columns expected: ${parsedNames.size}, columns found: ${parsedTypes.size}")
      }
      if (parsedTypes.size > parsedNames.size) {
        for (k in 0 until parsedTypes.size - parsedNames.size) {
          parsedNames.add("Unnamed field #${k + 1}")
        }
      }
      else if (parsedTypes.size < parsedNames.size) {
        val needed = parsedNames.take(parsedTypes.size)
        parsedNames.clear()
        parsedNames.addAll(needed)
      }
      return data.map { (tpe, name) -> CsvField(name, tpe) }
    }
    return parsedNames.map { name -> CsvField(name, StringType) }
  }

  /**
   * A negative rowsCount keeps parsing until the text runs out.
   */
  private fun shouldContinue() = rowsCount < 0 || rowsProcessed < rowsCount

  private fun analyzeImpl(): AnalyzerState {
    while (shouldContinue()) {
      val state = parserRun()
      // The buffered text ended mid-row, so the row is not counted yet and more text is requested.
      if (state != CsvFileAnalyzer.CsvParserState.FINISHED) {
        return nextSampleRequest()
      }
      rowsProcessed++
      if (noHeader || rowsProcessed != 1) {
        // the types of the following rows are merged into the ones found so far
        parsedIterator = parsedTypes.listIterator()
      }
      else {
        // The first row was the header, so its types are discarded. The next row fills parsedTypes
        // afresh because parsedIterator is still null.
        parsedTypes.clear()
      }
      headerParser.reset()
    }
    return getCurrentResult()
  }

  private fun parserRun(): CsvFileAnalyzer.CsvParserState {
    headerParser.parse()
    return headerParser.state
  }

  private fun nextSampleRequest() = if (parsedIterator != null) PartialSuccessImpl(extractData()) else NextPartNeededImpl()

  private fun addName(name: String) {
    // Names are collected only until the first line feed sets headerOver.
    if (!headerOver) parsedNames.add(name)
  }

  private fun addType(typeString: String) = addType(typeParser.parse(typeString))

  private fun addType(newType: TableColumnType) {
    val it = parsedIterator
    if (it == null) {
      parsedTypes.add(newType)
      // A non-string cell in the first row means it holds data rather than names, unless the
      // caller fixed fixedNoHeader.
      if (newType != StringType && rowsProcessed == 0 && fixedNoHeader == null) {
        noHeader = true
      }
      // A first data row longer than the header joins its surplus cells into the last named column.
      if (parsedTypes.size > parsedNames.size && parsedNames.isNotEmpty()) parsedTypes[parsedNames.lastIndex] = StringType
    }
    else if (!it.hasNext()) {
      // Cells beyond the column count found so far are joined into the last column as text.
      reportError("Lines size mismatch")
      parsedTypes[parsedTypes.lastIndex] = StringType
    }
    // NOTE: we do not have something smarter than just union for now since
    //  that each of the lines could have different types or unknown cells
    else {
      val oldType = it.next()
      it.set(oldType.union(newType))
    }
  }

  private fun addField(text: String) {
    addName(text)
    addType(text)
  }

  private fun countDelimiter(d: Char) {
    if (knownDelimiter != null) return
    val counter = delimiters.computeIfAbsent(d) { arrayListOf() }
    // The first occurrence on a row creates that row's slot with 1, and later ones add 1. For
    // example, "a,b,c" records 2 for ','.
    if (counter.size <= rowsProcessed) {
      (counter.size..rowsProcessed).forEach { counter.add(it, if (it == rowsProcessed) 1 else 0) }
    }
    else {
      counter[rowsProcessed] = counter[rowsProcessed] + 1
    }
    lastDelimiter = d
  }

  private fun findDelimiter(): Char {
    if (knownDelimiter != null) return knownDelimiter
    // a delimiter that occurs on the first line and the same number of times on every processed line is chosen
    for ((delimiter, counters) in delimiters) {
      if (counters.isNotEmpty() && counters[0] > 0 && counters.all { it == counters[0] }) return delimiter
    }
    // otherwise accept one whose count matches the first line on most of the lines
    for ((delimiter, counters) in delimiters) {
      // More than size / 2 + 1 rows must match. With 5 rows that means at least 4.
      if (counters.isNotEmpty() && counters[0] > 0 && counters.count { it == counters[0] } > counters.size / 2 + 1) return delimiter
    }
    // fall back to the only delimiter that occurs on every line
    val commonDelimiters = delimiters.filter { it.value.isNotEmpty() && it.value.size >= rowsProcessed - 3 && !it.value.contains(0) }
    if (commonDelimiters.size == 1) {
      return commonDelimiters.toList().first().first
    }
    // This is the last delimiter counted, or ',' if none was seen.
    return lastDelimiter
  }

  private fun reportError(msg: String) {
    // errors are ignored
  }

  private enum class CsvParserState {
    START_ENTRY,
    AFTER_ENTRY, // the same as START_ENTRY but final (auto-add the entry)
    INSIDE_ENTRY,
    INSIDE_QUOTED, // the field is enclosed with quotes so it should end with same quote
    INSIDE_ENTRY_QUOTE, // quote that happened in the middle of the entry
    INSIDE_QUOTED_QUOTE, // quote that is used to escape quote inside 'quoted' field: "a""b""" (only odd "" counts)
    FINISHED
  }

  private inner class CsvHeaderParser {
    var text = ""
    var state = CsvFileAnalyzer.CsvParserState.START_ENTRY
      private set
    private var offset = 0
    private val currentField = StringBuilder()
    private var quoteCount = 0

    private fun addEmptyField() {
      addName("")
      // An empty cell is typed IntegerType. In the first row this marks the file as headerless
      // under the rule in addType.
      addType(IntegerType)
      afterNewField()
    }

    private fun addCurrentField() {
      addField(currentField.toString())
      afterNewField()
    }

    private fun afterNewField() {
      currentField.clear()
      state = CsvFileAnalyzer.CsvParserState.AFTER_ENTRY
    }

    private fun lookUp(i: Int): Char? {
      val j = i + offset
      if (j >= text.length) return null
      else return text[j]
    }

    /**
     * Only the state and the quote count are reset. The offset stays past the line feed so the next row starts there.
     */
    fun reset() {
      state = CsvFileAnalyzer.CsvParserState.START_ENTRY
      quoteCount = 0
    }

    fun addText(newText: String) {
      // The unconsumed tail is kept, so a field split across chunks continues with the new text.
      text = ((if (offset < text.length) text.substring(offset) else "") + newText)
      offset = 0
    }

    fun parse() {

      fun processLineFeed(c: Char) {
        when (state) {
          CsvFileAnalyzer.CsvParserState.AFTER_ENTRY -> { // line ends right after a delimiter
            addEmptyField() // add empty field to the array
            // A line ending right after a delimiter yields an empty last field.
            state = CsvFileAnalyzer.CsvParserState.FINISHED
          }
          CsvFileAnalyzer.CsvParserState.INSIDE_ENTRY -> {
            addCurrentField() // add parsed so far field to the array
            state = CsvFileAnalyzer.CsvParserState.FINISHED
          }

          CsvFileAnalyzer.CsvParserState.INSIDE_QUOTED,
          CsvFileAnalyzer.CsvParserState.INSIDE_QUOTED_QUOTE,
          CsvFileAnalyzer.CsvParserState.INSIDE_ENTRY_QUOTE -> if (quoteCount % 2 == 0) {  // newline terminates the header/list
            addCurrentField()
            state = CsvFileAnalyzer.CsvParserState.FINISHED
            quoteCount = 0
          }
          else {
            // An odd quote count means the quoted field is still open, so the line break belongs
            // to its text.
            currentField.append(c)  // keep instead of being an error
          }
          else -> {
          }
        }
        // Any line feed ends name collection, even one kept inside a quoted field.
        headerOver = true
      }

      while (offset < text.length && state != CsvFileAnalyzer.CsvParserState.FINISHED) {
        val c = text[offset]
        // If we use knownDelimiter, parsing is context independent
        if (knownDelimiter != null && knownDelimiter == c) {
          when (state) {
            CsvFileAnalyzer.CsvParserState.START_ENTRY,
            CsvFileAnalyzer.CsvParserState.AFTER_ENTRY -> addEmptyField()

            CsvFileAnalyzer.CsvParserState.INSIDE_ENTRY -> addCurrentField()

            CsvFileAnalyzer.CsvParserState.INSIDE_QUOTED,
            CsvFileAnalyzer.CsvParserState.INSIDE_QUOTED_QUOTE -> {
              if (quoteCount % 2 == 0) {
                addCurrentField()
                quoteCount = 0
              }
              else {
                currentField.append(c)
              }
            }

            CsvFileAnalyzer.CsvParserState.INSIDE_ENTRY_QUOTE -> currentField.append(c)

            else -> {
            }
          }
        }
        else if (c == ',' || c == '\t' || c == ';') { // we should or not add this delimiter to current entry
          // Occurrences are counted only while the delimiter is being detected.
          if (knownDelimiter == null) { // we need to count occurrence of this symbol
            when (state) {
              CsvFileAnalyzer.CsvParserState.START_ENTRY, // no delimiters yet
              CsvFileAnalyzer.CsvParserState.AFTER_ENTRY -> {
                addEmptyField()
                countDelimiter(c)
              }

              CsvFileAnalyzer.CsvParserState.INSIDE_ENTRY -> {
                addCurrentField()
                countDelimiter(c)
              }

              CsvFileAnalyzer.CsvParserState.INSIDE_QUOTED,
              CsvFileAnalyzer.CsvParserState.INSIDE_QUOTED_QUOTE -> {
                if (quoteCount % 2 == 0) { //check that quotes are in pair, as we are in 'quoted' state, for every line
                  addCurrentField()
                  countDelimiter(c)
                  quoteCount = 0
                }
                else {
                  currentField.append(c)
                }
              }
              // after a quote in the middle of an entry the delimiter is kept as text
              CsvFileAnalyzer.CsvParserState.INSIDE_ENTRY_QUOTE -> currentField.append(c)

              CsvFileAnalyzer.CsvParserState.FINISHED -> reportError("Wrong token: [ , ] after parsing has been finished")
            }
          }
          else {
            // With a known delimiter, these characters are ordinary text.
            if (state == CsvFileAnalyzer.CsvParserState.START_ENTRY || state == CsvFileAnalyzer.CsvParserState.AFTER_ENTRY) {
              state = CsvFileAnalyzer.CsvParserState.INSIDE_ENTRY
            }
            currentField.append(c)
          }
        }
        else if (c == '"' || c == '\'') {
          when (state) {
            CsvFileAnalyzer.CsvParserState.START_ENTRY,
            CsvFileAnalyzer.CsvParserState.AFTER_ENTRY -> {
              state = CsvFileAnalyzer.CsvParserState.INSIDE_QUOTED
              // The first opening quote seen fixes expectedQuote for the rest of the analysis.
              expectedQuote = expectedQuote ?: c  //that is the expected quote
              quoteCount = 1
              currentField.append(c)
            }
            CsvFileAnalyzer.CsvParserState.INSIDE_ENTRY -> {
              // Only the expected quote reopens a quoted field. Any other quote stays as text and
              // counts toward pairing.
              if (expectedQuote != null && c == expectedQuote) {
                // Report issue and continue as a quoted field
                reportError("Wrong token [ \" ] inside field not enclosed with double quotes")
                state = CsvFileAnalyzer.CsvParserState.INSIDE_QUOTED
              }
              else {
                currentField.append(c)
                quoteCount++
              }
            }
            CsvFileAnalyzer.CsvParserState.INSIDE_QUOTED,
            CsvFileAnalyzer.CsvParserState.INSIDE_QUOTED_QUOTE -> {
              currentField.append(c)
              if (c == expectedQuote)
                quoteCount++
            }
            CsvFileAnalyzer.CsvParserState.INSIDE_ENTRY_QUOTE -> {
              state = CsvFileAnalyzer.CsvParserState.INSIDE_QUOTED_QUOTE
            }
            CsvFileAnalyzer.CsvParserState.FINISHED -> reportError("Wrong token: [ \" ] after parsing has been finished")
          }
        }
        else if (c == '\n') {
          processLineFeed(c)
        }
        else if (c == '\r') {
          // Handle case of CRLF, \r is unused and there might be \n after it
          val right = lookUp(1)
          // A \r followed by \n is skipped so the \n ends the line. A \r that is the last buffered
          // character is skipped too.
          if (right != null && right != '\n') {
            processLineFeed(c) // a lone \r ends the line
          }
        }
        else {
          if (state == CsvFileAnalyzer.CsvParserState.START_ENTRY || state == CsvFileAnalyzer.CsvParserState.AFTER_ENTRY) {
            state = CsvFileAnalyzer.CsvParserState.INSIDE_ENTRY
          }
          currentField.append(c)
        }
        offset++
      } // end of while
    }
  }

  /**
   * Returned when some types are known. Providing a part resumes this same analyzer.
   */
  private inner class PartialSuccessImpl(override val result: List<CsvField>) : CsvSuccessBase(),
                                                                                AnalysisPartialSuccess,
                                                                                NextPartNeeded {
    override fun providePart(part: String): AnalyzerState {
      return continueAnalysis(part)
    }
  }

  private inner class NextPartNeededImpl : NextPartNeeded {
    override fun providePart(part: String): AnalyzerState {
      return continueAnalysis(part)
    }
  }
}
