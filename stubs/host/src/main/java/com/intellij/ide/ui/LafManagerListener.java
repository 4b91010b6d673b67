// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.ui;

import com.intellij.util.messages.Topic;

public interface LafManagerListener {
  Topic<LafManagerListener> TOPIC = new Topic<>("LafManagerListener", LafManagerListener.class);

  void lookAndFeelChanged(LafManager source);
}
