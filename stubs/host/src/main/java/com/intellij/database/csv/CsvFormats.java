// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.csv;

import java.util.function.Supplier;

public final class CsvFormats {
  public static final Supplier<CsvFormat> CSV_FORMAT = () -> new CsvFormat(',', '"', false);

  private CsvFormats() {
  }
}
