package com.wellaza.imagegear.licservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request root element CreateNewLics. Its empty type name makes it an anonymous type, so it is
 * used only through the root element. Fields map by their Java names in the listed order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "solutionName",
    "poolName",
    "numbLics",
    "sendKeys"
})
@XmlRootElement(name = "CreateNewLics")
public class CreateNewLics {

    protected String solutionName;
    protected String poolName;
    // A primitive int defaults to zero if never set, and a zero is still sent. No range is checked
    // here.
    protected int numbLics;
    // A primitive boolean defaults to false, so unless it is set the element is always written as
    // false.
    protected boolean sendKeys;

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
     * Gets the value of the numbLics property.
     * 
     */
    public int getNumbLics() {
        return numbLics;
    }

    /**
     * Sets the value of the numbLics property.
     * 
     */
    public void setNumbLics(int value) {
        this.numbLics = value;
    }

    /**
     * Gets the value of the sendKeys property.
     * 
     */
    public boolean isSendKeys() {
        return sendKeys;
    }

    /**
     * Sets the value of the sendKeys property.
     * 
     */
    public void setSendKeys(boolean value) {
        this.sendKeys = value;
    }

}
