package com.wellaza.imagegear.licservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element for the key-paging reply. It wraps a status block with a list of strings.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getAccKeysResult"
})
@XmlRootElement(name = "GetAccKeysResponse")
public class GetAccKeysResponse {

    // May be null if the reply omits it, so check it before reading the status or the list.
    @XmlElement(name = "GetAccKeysResult")
    protected AccuWSStrArr getAccKeysResult;

    /**
     * Gets the value of the getAccKeysResult property.
     * 
     * @return
     *     possible object is
     *     {@link AccuWSStrArr }
     *     
     */
    public AccuWSStrArr getGetAccKeysResult() {
        return getAccKeysResult;
    }

    /**
     * Sets the value of the getAccKeysResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link AccuWSStrArr }
     *     
     */
    public void setGetAccKeysResult(AccuWSStrArr value) {
        this.getAccKeysResult = value;
    }

}
