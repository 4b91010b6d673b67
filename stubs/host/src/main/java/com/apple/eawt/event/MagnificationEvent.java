// Stand-in for the IDE host, written from this project's calls.
package com.apple.eawt.event;

public class MagnificationEvent {
  private final double magnification;
  private boolean consumed;

  public MagnificationEvent(double magnification) {
    this.magnification = magnification;
  }

  public double getMagnification() {
    return magnification;
  }

  public void consume() {
    consumed = true;
  }
}
