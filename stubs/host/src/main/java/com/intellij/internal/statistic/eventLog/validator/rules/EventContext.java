// Stand-in for the IDE host, written from this project's calls.
package com.intellij.internal.statistic.eventLog.validator.rules;

/** The event a value belongs to, handed to validation rules. */
public class EventContext {
  public final String eventId;

  public EventContext(String eventId) {
    this.eventId = eventId;
  }
}
