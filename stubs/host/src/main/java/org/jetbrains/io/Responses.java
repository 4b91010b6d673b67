// Stand-in for the IDE host, written from this project's calls.
package org.jetbrains.io;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;

import java.nio.charset.StandardCharsets;

/** Builds and sends the built-in server's responses. */
public final class Responses {
  private Responses() {
  }

  /** A plain-text response with the description (or the status's reason) as its body. */
  public static FullHttpResponse response(HttpResponseStatus status, HttpRequest request, String description) {
    String text = description != null ? description : status.toString();
    ByteBuf content = Unpooled.copiedBuffer(text, StandardCharsets.UTF_8);
    FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, content);
    response.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/plain; charset=utf-8");
    return response;
  }

  public static void send(HttpResponse response, Channel channel, HttpRequest request) {
    if (response instanceof FullHttpResponse full) {
      HttpUtil.setContentLength(response, full.content().readableBytes());
    }
    channel.writeAndFlush(response);
  }
}
