// Stand-in for the IDE host, written from this project's calls.
package com.intellij.remote;

public enum AuthType {
  PASSWORD, KEY_PAIR, OPEN_SSH
}
