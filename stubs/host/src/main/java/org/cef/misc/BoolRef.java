// Stand-in for the IDE host (its browser engine, JCEF), written from this project's calls.
package org.cef.misc;

public class BoolRef {
  private boolean value;

  public BoolRef() {
  }

  public BoolRef(boolean value) {
    this.value = value;
  }

  public void set(boolean value) {
    this.value = value;
  }

  public boolean get() {
    return value;
  }
}
