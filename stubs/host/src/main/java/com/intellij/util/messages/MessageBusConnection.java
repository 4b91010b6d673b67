// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBusConnection implements SimpleMessageBusConnection, Disposable {
  private final MessageBus bus;
  private final Map<Topic<?>, List<Object>> handlers = new ConcurrentHashMap<>();

  MessageBusConnection(MessageBus bus) {
    this.bus = bus;
  }

  @Override
  public <L> void subscribe(Topic<L> topic, L handler) {
    handlers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(handler);
  }

  List<Object> handlersOf(Topic<?> topic) {
    List<Object> list = handlers.get(topic);
    return list == null ? List.of() : new ArrayList<>(list);
  }

  @Override
  public void disconnect() {
    Disposer.dispose(this);
  }

  @Override
  public void dispose() {
    handlers.clear();
    bus.removeConnection(this);
  }
}
