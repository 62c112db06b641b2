/*
 * Package-level annotation, kept at runtime, carrying a required URL prefix and a version number
 * string.
 */
package com.wellaza.jbsf;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PACKAGE)
public @interface ServiceDefinition {
	String urlPrefix();
	String versionNumber();
}
