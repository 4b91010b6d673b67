// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.messages;

public interface SimpleMessageBusConnection {
  <L> void subscribe(Topic<L> topic, L handler);

  void disconnect();
}
