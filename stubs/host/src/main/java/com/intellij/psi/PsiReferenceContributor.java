// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

public abstract class PsiReferenceContributor {
  public abstract void registerReferenceProviders(PsiReferenceRegistrar registrar);
}
