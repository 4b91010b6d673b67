// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.tree;

import java.util.Arrays;
import java.util.List;

public final class TokenSet {
  private final List<IElementType> types;

  private TokenSet(IElementType[] types) {
    this.types = Arrays.asList(types);
  }

  public static TokenSet create(IElementType... types) {
    return new TokenSet(types);
  }

  public boolean contains(IElementType type) { return types.contains(type); }
}
