// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class IOUtil {
  private IOUtil() {
  }

  public static void writeString(String value, DataOutput out) throws IOException {
    out.writeUTF(value);
  }

  public static String readString(DataInput in) throws IOException {
    return in.readUTF();
  }
}
