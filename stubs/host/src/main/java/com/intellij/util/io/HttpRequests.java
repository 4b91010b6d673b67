// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.io;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpRequests {
  private HttpRequests() {
  }

  public static RequestBuilder request(String url) {
    return new RequestBuilder(url);
  }

  public static final class RequestBuilder {
    private final String myUrl;

    private RequestBuilder(String url) {
      myUrl = url;
    }

    /** Opens the connection and reads the response code. */
    public void tryConnect() throws IOException {
      HttpURLConnection connection = (HttpURLConnection)new URL(myUrl).openConnection();
      try {
        connection.getResponseCode();
      }
      finally {
        connection.disconnect();
      }
    }
  }
}
