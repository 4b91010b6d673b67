// Stand-in for the IDE host, written from this project's calls.
package com.apple.eawt.event;

public abstract class GestureAdapter {
  public void gestureBegan(GesturePhaseEvent event) {
  }

  public void gestureEnded(GesturePhaseEvent event) {
  }

  public void magnify(MagnificationEvent event) {
  }
}
