/**
 * Registers this package as a service under the PDFPS URL prefix, with its version number.
 */
@ServiceDefinition(urlPrefix = "PDFPS", versionNumber = "1.9.4259.63287ef")
package com.wellaza.pdfps;

import com.wellaza.jbsf.ServiceDefinition;
