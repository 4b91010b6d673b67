// Stand-in for the IDE host, written from this project's calls.
package com.intellij.credentialStore;

import java.util.Objects;

public final class Credentials {
  private final String userName;
  private final OneTimeString password;

  public Credentials(String userName, OneTimeString password) {
    this.userName = userName;
    this.password = password;
  }

  public Credentials(String userName, String password) {
    this(userName, password == null ? null : new OneTimeString(password));
  }

  public Credentials(String userName, char[] password) {
    this(userName, password == null ? null : new OneTimeString(password));
  }

  public Credentials(String userName) {
    this(userName, (OneTimeString)null);
  }

  public String getUserName() {
    return userName;
  }

  public OneTimeString getPassword() {
    return password;
  }

  public String getPasswordAsString() {
    return password == null ? null : password.toString();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Credentials && Objects.equals(userName, ((Credentials)o).userName) && Objects.equals(password, ((Credentials)o).password);
  }

  @Override
  public int hashCode() {
    return Objects.hash(userName, password);
  }
}
