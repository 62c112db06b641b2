package com.wellaza.pdfps.form.model.field;

import com.wellaza.jbsf.JbsfResponseObject;

// Button: set of radio buttons or a checkbox
@JbsfResponseObject
public final class ButtonField
{
	public boolean radio;
	public boolean pushButton;
	public String buttonOnValue; // Value set to the field when the radio button or checkbox is on.
	public String buttonOffValue; // Value that will be set to the field when the radio button or checkbox is off.
	public String buttonValue; // Current value of the field: the on value or the off value.

	public void setValues(boolean pushButton, String checkedValue)
	{
		this.buttonOnValue = checkedValue;
		this.buttonOffValue = "Off";
		this.buttonValue = pushButton ? buttonOnValue : buttonOffValue;
	}
}
