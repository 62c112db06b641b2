package com.wellaza.imagegear.licservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element for the solution-listing reply. It wraps a status block with a list of names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getSolutionNamesResult"
})
@XmlRootElement(name = "GetSolutionNamesResponse")
public class GetSolutionNamesResponse {

    // May be null if the reply omits it, so check it before reading the status or the list.
    @XmlElement(name = "GetSolutionNamesResult")
    protected AccuWSStrArr getSolutionNamesResult;

    /**
     * Gets the value of the getSolutionNamesResult property.
     * 
     * @return
     *     possible object is
     *     {@link AccuWSStrArr }
     *     
     */
    public AccuWSStrArr getGetSolutionNamesResult() {
        return getSolutionNamesResult;
    }

    /**
     * Sets the value of the getSolutionNamesResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link AccuWSStrArr }
     *     
     */
    public void setGetSolutionNamesResult(AccuWSStrArr value) {
        this.getSolutionNamesResult = value;
    }

}
