// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Storage {
  String value() default "";

  String file() default "";

  RoamingType roamingType() default RoamingType.DEFAULT;
}
