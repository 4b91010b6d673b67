// Stand-in for the IDE host, written from this project's calls.
package org.jetbrains.ide;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The IDE's built-in HTTP server: a real server on loopback (the JDK's HTTP server) that hands each request to the
 * registered {@link HttpRequestHandler}s as Netty's request types and sends back what they write to the channel.
 * Port: -Dbdt.host.builtin.server.port (default: a free one).
 */
public final class BuiltInServerManager {
  private static final Logger LOG = Logger.getInstance(BuiltInServerManager.class);
  private static final ExtensionPointName<HttpRequestHandler> HANDLERS = ExtensionPointName.create("com.intellij.httpRequestHandler");
  private static BuiltInServerManager ourInstance;
  private HttpServer myServer;

  public static synchronized BuiltInServerManager getInstance() {
    if (ourInstance == null) ourInstance = new BuiltInServerManager();
    return ourInstance;
  }

  public synchronized BuiltInServerManager waitForStart() {
    if (myServer != null) return this;
    try {
      // Port 0 makes the JDK pick a free loopback port at each start, whereas the IDE's own
      // built-in server listens on its configured port; set the property to get a fixed one.
      int port = Integer.getInteger("bdt.host.builtin.server.port", 0);
      myServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      myServer.createContext("/", this::handle);
      myServer.setExecutor(Executors.newCachedThreadPool());
      myServer.start();
      LOG.info("Built-in server on http://127.0.0.1:" + getPort());
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot start the built-in server", e);
    }
    return this;
  }

  public int getPort() {
    return waitForStart().myServer.getAddress().getPort();
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String uri = exchange.getRequestURI().getRawPath() +
                   (exchange.getRequestURI().getRawQuery() != null ? "?" + exchange.getRequestURI().getRawQuery() : "");
      ByteBuf body = Unpooled.wrappedBuffer(exchange.getRequestBody().readAllBytes());
      FullHttpRequest request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.valueOf(exchange.getRequestMethod()), uri, body);
      for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
        request.headers().add(header.getKey(), header.getValue());
      }
      EmbeddedChannel channel = new EmbeddedChannel(new ChannelInboundHandlerAdapter());
      boolean handled = false;
      for (HttpRequestHandler handler : HANDLERS.getExtensionList()) {
        if (handler.isOriginAllowed(request) == HttpRequestHandler.OriginCheckResult.ALLOW && handler.isSupported(request) &&
            handler.process(new QueryStringDecoder(uri), request, channel.pipeline().firstContext())) {
          handled = true;
          break;
        }
      }
      // Only the first message a handler wrote is read, and it must be a FullHttpResponse; a reply
      // streamed as headers and then content chunks, which a real Netty channel would carry, ends
      // here as a 404.
      Object written = channel.readOutbound();
      if (!handled || !(written instanceof FullHttpResponse response)) {
        exchange.sendResponseHeaders(404, -1);
        return;
      }
      response.headers().forEach(h -> exchange.getResponseHeaders().add(h.getKey(), h.getValue()));
      exchange.getResponseHeaders().remove("content-length");
      byte[] bytes = new byte[response.content().readableBytes()];
      response.content().readBytes(bytes);
      exchange.sendResponseHeaders(response.status().code(), bytes.length == 0 ? -1 : bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    }
    catch (RuntimeException e) {
      LOG.warn("Built-in server: " + exchange.getRequestURI(), e);
      exchange.sendResponseHeaders(500, -1);
    }
    finally {
      exchange.close();
    }
  }
}
