package com.wellaza.imagegear.licservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Maps the pool record by field access, so JAXB reads and writes the protected fields directly and
 * the getters and setters are not consulted. The propOrder list fixes the order of child elements
 * on output and must name every mapped field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AccuWSDepPool", propOrder = {
    "result",
    "poolName",
    "poolKey",
    "product",
    "envRest",
    "level",
    "maxLics",
    "usedLics",
    "dpwKey",
    "featArr",
    "verFirst",
    "verLast",
    "platform",
    "appName"
})
public class AccuWSDepPool {

    // Only Result, EnvRest and Level carry an explicit capitalised element name; the other fields
    // use their Java field name as the element name, so renaming such a field changes the XML it
    // reads and writes.
    @XmlElement(name = "Result")
    protected AccuWSResult result;
    protected String poolName;
    protected String poolKey;
    // Primitive short and int fields default to zero when their element is absent, so a missing
    // value cannot be told apart from an explicit zero.
    protected short product;
    @XmlElement(name = "EnvRest")
    protected String envRest;
    @XmlElement(name = "Level")
    protected short level;
    // maxLics and usedLics are stored exactly as received; nothing in this class checks that
    // usedLics stays within maxLics.
    protected int maxLics;
    protected int usedLics;
    protected String dpwKey;
    // Left null when the element is absent. Callers should check for null before calling getInt on
    // it.
    protected ArrayOfInt featArr;
    protected String verFirst;
    protected String verLast;
    protected short platform;
    protected String appName;

    /**
     * Gets the value of the result property.
     * 
     * @return
     *     possible object is
     *     {@link AccuWSResult }
     *     
     */
    public AccuWSResult getResult() {
        return result;
    }

    /**
     * Sets the value of the result property.
     * 
     * @param value
     *     allowed object is
     *     {@link AccuWSResult }
     *     
     */
    public void setResult(AccuWSResult value) {
        this.result = value;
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
     * Gets the value of the poolKey property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPoolKey() {
        return poolKey;
    }

    /**
     * Sets the value of the poolKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPoolKey(String value) {
        this.poolKey = value;
    }

    /**
     * Gets the value of the product property.
     * 
     */
    public short getProduct() {
        return product;
    }

    /**
     * Sets the value of the product property.
     * 
     */
    public void setProduct(short value) {
        this.product = value;
    }

    /**
     * Gets the value of the envRest property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEnvRest() {
        return envRest;
    }

    /**
     * Sets the value of the envRest property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEnvRest(String value) {
        this.envRest = value;
    }

    /**
     * Gets the value of the level property.
     * 
     */
    public short getLevel() {
        return level;
    }

    /**
     * Sets the value of the level property.
     * 
     */
    public void setLevel(short value) {
        this.level = value;
    }

    /**
     * Gets the value of the maxLics property.
     * 
     */
    public int getMaxLics() {
        return maxLics;
    }

    /**
     * Sets the value of the maxLics property.
     * 
     */
    public void setMaxLics(int value) {
        this.maxLics = value;
    }

    /**
     * Gets the value of the usedLics property.
     * 
     */
    public int getUsedLics() {
        return usedLics;
    }

    /**
     * Sets the value of the usedLics property.
     * 
     */
    public void setUsedLics(int value) {
        this.usedLics = value;
    }

    /**
     * Gets the value of the dpwKey property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDpwKey() {
        return dpwKey;
    }

    /**
     * Sets the value of the dpwKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDpwKey(String value) {
        this.dpwKey = value;
    }

    /**
     * Gets the value of the featArr property.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfInt }
     *     
     */
    public ArrayOfInt getFeatArr() {
        return featArr;
    }

    /**
     * Sets the value of the featArr property.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfInt }
     *     
     */
    public void setFeatArr(ArrayOfInt value) {
        this.featArr = value;
    }

    /**
     * Gets the value of the verFirst property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVerFirst() {
        return verFirst;
    }

    /**
     * Sets the value of the verFirst property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVerFirst(String value) {
        this.verFirst = value;
    }

    /**
     * Gets the value of the verLast property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVerLast() {
        return verLast;
    }

    /**
     * Sets the value of the verLast property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVerLast(String value) {
        this.verLast = value;
    }

    /**
     * Gets the value of the platform property.
     * 
     */
    public short getPlatform() {
        return platform;
    }

    /**
     * Sets the value of the platform property.
     * 
     */
    public void setPlatform(short value) {
        this.platform = value;
    }

    /**
     * Gets the value of the appName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Sets the value of the appName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAppName(String value) {
        this.appName = value;
    }

}
