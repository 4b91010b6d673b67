// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem;

import java.util.List;

public interface ActionPromoter {
  List<AnAction> promote(List<? extends AnAction> actions, DataContext context);
}
