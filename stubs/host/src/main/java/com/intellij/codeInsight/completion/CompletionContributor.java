// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.util.ProcessingContext;
import java.util.ArrayList;
import java.util.List;

public abstract class CompletionContributor {
  private final List<CompletionType> types = new ArrayList<>();
  private final List<ElementPattern<?>> places = new ArrayList<>();
  private final List<CompletionProvider<CompletionParameters>> providers = new ArrayList<>();

  public final void extend(CompletionType type, ElementPattern<?> place, CompletionProvider<CompletionParameters> provider) {
    types.add(type);
    places.add(place);
    providers.add(provider);
  }

  /** Hands the parameters to each provider whose type and place take them. */
  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    for (int i = 0; i < providers.size(); i++) {
      if (types.get(i) == parameters.getCompletionType() && places.get(i).accepts(parameters.getPosition())) {
        providers.get(i).addCompletionVariants(parameters, new ProcessingContext(), result);
      }
    }
  }
}
