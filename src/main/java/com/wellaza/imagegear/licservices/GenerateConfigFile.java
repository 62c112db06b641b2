package com.wellaza.imagegear.licservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request root element GenerateConfigFile with fields in the listed order. Both durations are
 * primitive ints that default to zero and are sent even when unset.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "solutionName",
    "poolName",
    "duration1",
    "duration2"
})
@XmlRootElement(name = "GenerateConfigFile")
public class GenerateConfigFile {

    protected String solutionName;
    protected String poolName;
    // These values are passed on as given; this class does not check their range or their order
    // relative to each other.
    protected int duration1;
    protected int duration2;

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
     * Gets the value of the duration1 property.
     * 
     */
    public int getDuration1() {
        return duration1;
    }

    /**
     * Sets the value of the duration1 property.
     * 
     */
    public void setDuration1(int value) {
        this.duration1 = value;
    }

    /**
     * Gets the value of the duration2 property.
     * 
     */
    public int getDuration2() {
        return duration2;
    }

    /**
     * Sets the value of the duration2 property.
     * 
     */
    public void setDuration2(int value) {
        this.duration2 = value;
    }

}
