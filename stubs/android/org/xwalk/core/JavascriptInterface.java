/*
 * Stand-in for the Crosswalk web runtime (org.xwalk.core), a renderer that no registry here serves.
 * It renders nothing and runs no script: it only lets the project's code run.
 */
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
