// Stand-in for the IDE host, written from this project's calls.
package com.intellij.internal.statistic.eventLog.validator.rules.impl;

import com.intellij.internal.statistic.eventLog.validator.ValidationResultType;
import com.intellij.internal.statistic.eventLog.validator.rules.EventContext;

/** A rule that checks the values of usage event fields named by a rule id. */
public abstract class CustomWhiteListRule {
  public abstract boolean acceptRuleId(String ruleId);

  protected abstract ValidationResultType doValidate(String data, EventContext context);

  public ValidationResultType validate(String data, EventContext context) {
    return doValidate(data, context);
  }
}
