// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Disposer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Delivers a publisher's calls synchronously to the handlers subscribed to its topic, then to the listeners
 * that plugin.xml declares for the topic (given by the host as a lookup by topic class name).
 */
public class MessageBus implements Disposable {
  private static final Logger LOG = Logger.getInstance(MessageBus.class);
  private final List<MessageBusConnection> connections = new CopyOnWriteArrayList<>();
  private final MessageBus parent;
  private final Function<String, List<Object>> declaredListeners;
  private final List<MessageBus> children = new CopyOnWriteArrayList<>();
  private volatile boolean disposed;

  public MessageBus(MessageBus parent, Function<String, List<Object>> declaredListeners) {
    this.parent = parent;
    this.declaredListeners = declaredListeners;
    if (parent != null) parent.children.add(this);
  }

  public MessageBusConnection connect() {
    MessageBusConnection connection = new MessageBusConnection(this);
    connections.add(connection);
    return connection;
  }

  public MessageBusConnection connect(Disposable parentDisposable) {
    MessageBusConnection connection = connect();
    Disposer.register(parentDisposable, connection);
    return connection;
  }

  public SimpleMessageBusConnection simpleConnect() {
    return connect();
  }

  void removeConnection(MessageBusConnection connection) {
    connections.remove(connection);
  }

  @SuppressWarnings("unchecked")
  public <L> L syncPublisher(Topic<L> topic) {
    Class<L> cls = topic.getListenerClass();
    return (L)Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[]{cls}, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) {
        return switch (method.getName()) {
          case "toString" -> "publisher of " + topic;
          case "hashCode" -> System.identityHashCode(proxy);
          default -> proxy == args[0];
        };
      }
      if (disposed) return null;
      for (Object handler : handlers(topic)) {
        try {
          method.invoke(handler, args);
        }
        catch (InvocationTargetException e) {
          LOG.error("Listener failed on " + topic + "." + method.getName(), e.getCause());
        }
      }
      return null;
    });
  }

  private List<Object> handlers(Topic<?> topic) {
    List<Object> result = new ArrayList<>();
    collect(topic, result);
    return result;
  }

  private void collect(Topic<?> topic, List<Object> result) {
    for (MessageBusConnection connection : connections) {
      result.addAll(connection.handlersOf(topic));
    }
    if (declaredListeners != null) result.addAll(declaredListeners.apply(topic.getListenerClass().getName()));
    for (MessageBus child : children) {
      if (!child.disposed) child.collect(topic, result);
    }
  }

  public boolean isDisposed() {
    return disposed;
  }

  @Override
  public void dispose() {
    disposed = true;
    connections.clear();
    if (parent != null) parent.children.remove(this);
  }
}
