// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.csv;

import java.util.ArrayList;
import java.util.List;

public final class CsvFormat {
  private final char separator;
  private final char quote;
  private final boolean firstRowHeader;

  public CsvFormat(char separator, char quote, boolean firstRowHeader) {
    this.separator = separator;
    this.quote = quote;
    this.firstRowHeader = firstRowHeader;
  }

  public boolean isFirstRowHeader() {
    return firstRowHeader;
  }

  CsvFormat withFirstRowHeader(boolean header) {
    return new CsvFormat(separator, quote, header);
  }

  /** Records of the text; quoted values may hold separators, line breaks and doubled quotes. */
  public List<List<String>> parse(String text) {
    List<List<String>> records = new ArrayList<>();
    List<String> record = new ArrayList<>();
    StringBuilder value = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (quoted) {
        if (c != quote) value.append(c);
        else if (i + 1 < text.length() && text.charAt(i + 1) == quote) value.append(text.charAt(++i));
        else quoted = false;
      }
      else if (c == quote) quoted = true;
      else if (c == separator) {
        record.add(value.toString());
        value.setLength(0);
      }
      else if (c == '\n' || c == '\r') {
        if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
        record.add(value.toString());
        value.setLength(0);
        records.add(record);
        record = new ArrayList<>();
      }
      else value.append(c);
    }
    if (value.length() > 0 || !record.isEmpty()) {
      record.add(value.toString());
      records.add(record);
    }
    return records;
  }
}
