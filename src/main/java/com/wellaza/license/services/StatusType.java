/*
 * Maps the status strings used in service replies to Java constants. JAXB marshals each constant
 * by its XmlEnumValue string. value() and fromValue give the same mapping by hand, through the
 * string stored in each constant.
 */
package com.wellaza.license.services;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "StatusType")
@XmlEnum
public enum StatusType
{

    @XmlEnumValue("Success")
    SUCCESS("Success"),
    @XmlEnumValue("Exception")
    EXCEPTION("Exception"),
    @XmlEnumValue("EmailNotRegistered")
    EMAIL_NOT_REGISTERED("EmailNotRegistered"),
    @XmlEnumValue("InstallationLimitExceeded")
    INSTALLATION_LIMIT_EXCEEDED("InstallationLimitExceeded"),
    @XmlEnumValue("HardwareIdRegisteredToDifferentEmail")
    HARDWARE_ID_REGISTERED_TO_DIFFERENT_EMAIL("HardwareIdRegisteredToDifferentEmail"),
    @XmlEnumValue("LicenseExpired")
    LICENSE_EXPIRED("LicenseExpired"),
    @XmlEnumValue("HardwareIdNotRegistered")
    HARDWARE_ID_NOT_REGISTERED("HardwareIdNotRegistered"),
    @XmlEnumValue("EvaluationExtensionSubmitted")
    EVALUATION_EXTENSION_SUBMITTED("EvaluationExtensionSubmitted"),
    @XmlEnumValue("EvaluationInstallationIncreaseSubmitted")
    EVALUATION_INSTALLATION_INCREASE_SUBMITTED("EvaluationInstallationIncreaseSubmitted"),
    @XmlEnumValue("EvaluatorNotFound")
    EVALUATOR_NOT_FOUND("EvaluatorNotFound"),
    @XmlEnumValue("ProductHasNeverBeenEvaluated")
    PRODUCT_HAS_NEVER_BEEN_EVALUATED("ProductHasNeverBeenEvaluated"),
    @XmlEnumValue("ProductHasNeverBeenEvaluatedOnThisDevice")
    PRODUCT_HAS_NEVER_BEEN_EVALUATED_ON_THIS_DEVICE("ProductHasNeverBeenEvaluatedOnThisDevice"),
    @XmlEnumValue("RequestHasAlreadyBeenSubmitted")
    REQUEST_HAS_ALREADY_BEEN_SUBMITTED("RequestHasAlreadyBeenSubmitted");
    /**
     * Wire string of the constant; equal to its XmlEnumValue text.
     */
    private final String value;

    StatusType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans all thirteen constants in order and compares exactly, case included: "LicenseExpired"
     * returns LICENSE_EXPIRED, but "licenseExpired", an empty string or null matches none and ends
     * in an IllegalArgumentException whose message is the input.
     */
    public static StatusType fromValue(String v) {
        for (StatusType c: StatusType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
