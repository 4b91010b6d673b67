// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.util;

import javax.swing.Icon;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Something that has an icon for the given flags. */
public interface Iconable {
  @Retention(RetentionPolicy.SOURCE)
  @interface IconFlags {
  }

  Icon getIcon(@IconFlags int flags);
}
