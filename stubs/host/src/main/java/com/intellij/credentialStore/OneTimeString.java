// Stand-in for the IDE host, written from this project's calls.
package com.intellij.credentialStore;

public final class OneTimeString {
  private final char[] chars;

  public OneTimeString(char[] chars) {
    this.chars = chars.clone();
  }

  public OneTimeString(String value) {
    this(value.toCharArray());
  }

  /**
   * Never wipes the chars on read; the platform class can, on request.
   */
  public char[] toCharArray() {
    return chars.clone();
  }

  public char[] getChars() {
    return chars.clone();
  }

  @Override
  public String toString() {
    return new String(chars);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof OneTimeString && java.util.Arrays.equals(chars, ((OneTimeString)o).chars);
  }

  @Override
  public int hashCode() {
    return java.util.Arrays.hashCode(chars);
  }
}
