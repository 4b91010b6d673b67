// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.csv;

public final class CsvFormatter {
  private CsvFormatter() {
  }

  public static CsvFormat setFirstRowIsHeader(CsvFormat format, boolean header) {
    return format.withFirstRowHeader(header);
  }
}
