// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util;

import java.util.Arrays;

public final class ArrayUtil {
  private ArrayUtil() {
  }

  public static boolean startsWith(byte[] array, byte[] prefix) {
    return array.length >= prefix.length && Arrays.equals(Arrays.copyOf(array, prefix.length), prefix);
  }

  public static byte[] mergeArrays(byte[] a, byte[] b) {
    byte[] result = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, result, a.length, b.length);
    return result;
  }
}
