// Stand-in for the IDE host, written from this project's calls.
package com.intellij.internal.statistic.eventLog.validator;

public enum ValidationResultType { ACCEPTED, REJECTED }
