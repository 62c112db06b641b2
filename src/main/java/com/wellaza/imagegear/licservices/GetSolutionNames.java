/*
 * Binds the XML root element GetSolutionNames to a class with no fields, so it marshals as an
 * empty element.
 */
package com.wellaza.imagegear.licservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty XmlType name makes this type anonymous, so it exists only through its root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "GetSolutionNames")
public class GetSolutionNames {


}
