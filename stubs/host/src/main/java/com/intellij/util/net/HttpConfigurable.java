// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.net;

import com.intellij.openapi.options.ShowSettingsUtil;

import javax.swing.JComponent;

/** The IDE proxy settings; no proxy unless a caller sets the fields. */
public class HttpConfigurable {
  private static final HttpConfigurable INSTANCE = new HttpConfigurable();

  public boolean USE_HTTP_PROXY;
  public boolean PROXY_TYPE_IS_SOCKS;
  public String PROXY_HOST = "";
  public int PROXY_PORT = 80;
  public String PROXY_EXCEPTIONS = "";
  private String myProxyLogin;
  private String myProxyPassword;

  public static HttpConfigurable getInstance() {
    return INSTANCE;
  }

  /**
   * The URL and PROXY_EXCEPTIONS are ignored. The IDE returns false for hosts listed as proxy
   * exceptions.
   */
  public boolean isHttpProxyEnabledForUrl(String url) {
    return USE_HTTP_PROXY;
  }

  public String getProxyLogin() {
    return myProxyLogin;
  }

  public void setProxyLogin(String login) {
    myProxyLogin = login;
  }

  public String getPlainProxyPassword() {
    return myProxyPassword;
  }

  public void setPlainProxyPassword(String password) {
    myProxyPassword = password;
  }

  /**
   * Only shows a message and returns false; the IDE opens its proxy settings dialog here.
   */
  public static boolean editConfigurable(JComponent parent) {
    javax.swing.JOptionPane.showMessageDialog(parent, "The IDE proxy settings are not part of this host.");
    return false;
  }
}
