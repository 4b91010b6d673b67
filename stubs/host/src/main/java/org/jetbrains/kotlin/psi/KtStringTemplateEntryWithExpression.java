// Stand-in for the IDE host (the Kotlin plug-in's PSI and descriptors), written from this project's calls.
package org.jetbrains.kotlin.psi;

/** $name or ${expression} */
public interface KtStringTemplateEntryWithExpression extends KtStringTemplateEntry {
  KtExpression getExpression();
}
