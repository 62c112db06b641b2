package com.wellaza.jbsf;

/**
 * JBSF Spec acceptable method.
 */
public interface JbsfMethod {
	public Object EMPTY_BODY = new Object();
	
	Object handleRequest(final JbsfConfiguration config);
}
