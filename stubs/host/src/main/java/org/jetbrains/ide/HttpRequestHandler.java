// Stand-in for the IDE host, written from this project's calls.
package org.jetbrains.ide;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.net.URI;

/** A handler of the built-in server (extension point com.intellij.httpRequestHandler); see {@link BuiltInServerManager}. */
public abstract class HttpRequestHandler {
  public enum OriginCheckResult { ALLOW, FORBID, ASK_CONFIRMATION }

  /** Requests without an Origin header or from a loopback origin are allowed. */
  public OriginCheckResult isOriginAllowed(HttpRequest request) {
    String origin = request.headers().get(HttpHeaderNames.ORIGIN);
    if (origin == null) return OriginCheckResult.ALLOW;
    String host = URI.create(origin).getHost();
    return "localhost".equals(host) || "127.0.0.1".equals(host) ? OriginCheckResult.ALLOW : OriginCheckResult.FORBID;
  }

  public boolean isSupported(FullHttpRequest request) {
    HttpMethod method = request.method();
    return method == HttpMethod.GET || method == HttpMethod.HEAD || method == HttpMethod.POST;
  }

  /** Returns true when the request was answered. */
  public abstract boolean process(QueryStringDecoder urlDecoder, FullHttpRequest request, ChannelHandlerContext context)
    throws java.io.IOException;
}
