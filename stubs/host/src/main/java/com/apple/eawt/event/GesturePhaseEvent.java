// Stand-in for the IDE host, written from this project's calls.
package com.apple.eawt.event;

public class GesturePhaseEvent {
}
