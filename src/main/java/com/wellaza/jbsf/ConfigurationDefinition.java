package com.wellaza.jbsf;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for setting the configuration data type on implementing service.
 * @see JbsfConfiguration
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConfigurationDefinition {

	/**
	 * Configuration data type for a service.
	 * @return data type
	 */
	Class<? extends JbsfConfiguration> value();
	
	/**
	 * Configuration data type created method name for a service.
	 * @return static method name
	 */
	String methodName() default "";
}
