package com.wellaza.imagegear.licservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request root element that pages through keys using a start index and a count, fields in the
 * listed order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "solutionName",
    "poolName",
    "startIndex",
    "numbKeys"
})
@XmlRootElement(name = "GetAccKeys")
public class GetAccKeys {

    protected String solutionName;
    protected String poolName;
    // Both are primitive ints that default to zero and are always sent. This class does not check
    // for negative values or for overflow of startIndex plus numbKeys.
    protected int startIndex;
    protected int numbKeys;

    /**
     * Gets the value of the solutionName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSolutionName() {
        return solutionName;
    }

    /**
     * Sets the value of the solutionName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSolutionName(String value) {
        this.solutionName = value;
    }

    /**
     * Gets the value of the poolName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPoolName() {
        return poolName;
    }

    /**
     * Sets the value of the poolName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPoolName(String value) {
        this.poolName = value;
    }

    /**
     * Gets the value of the startIndex property.
     * 
     */
    public int getStartIndex() {
        return startIndex;
    }

    /**
     * Sets the value of the startIndex property.
     * 
     */
    public void setStartIndex(int value) {
        this.startIndex = value;
    }

    /**
     * Gets the value of the numbKeys property.
     * 
     */
    public int getNumbKeys() {
        return numbKeys;
    }

    /**
     * Sets the value of the numbKeys property.
     * 
     */
    public void setNumbKeys(int value) {
        this.numbKeys = value;
    }

}
