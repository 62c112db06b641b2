/*
 * Annotation kept at runtime for reflection on fields: an optional name, flags for whether a value
 * comes from properties or runtime and whether it is required there, a textual default, and two
 * extra switches.
 */
package com.wellaza.jbsf;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JbsfConfigProperty
{
    String name() default "";
    
    boolean inProperties() default false;
    
    boolean requiredInProperties() default false;
    
    boolean inRuntime() default true;
    
    boolean requiredInRuntime() default true;
    
    String defaultValue() default "";
    
    boolean strictTypeValidation() default false;
    
    boolean supportsAuto() default false;
}
