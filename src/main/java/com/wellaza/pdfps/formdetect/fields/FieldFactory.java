/*
 * Reaches PDFBox's non-public PDFieldFactory.createField by looking it up once through reflection
 * in the static initializer and calling it in create. createParent builds a field for the
 * dictionary a field points to through its Parent key, or P when Parent is absent, without giving
 * that new field a parent of its own.
 */
package com.wellaza.pdfps.formdetect.fields;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDNonTerminalField;

/**
 * Creates fields through PDFBox's non-public <tt>PDFieldFactory</tt>,
 * reached by reflection.
 */
public class FieldFactory {
	private static final Logger logger = LogManager.getLogger(FieldFactory.class);
	/**
	 * Set once by the static block; when the class or method is not found, the failure is only
	 * logged and the field stays null.
	 */
	private static Method createFieldMethod;

	static {
		try {
			Class<?> factoryClass = FieldFactory.class.getClassLoader()
					.loadClass("org.apache.pdfbox.pdmodel.interactive.form.PDFieldFactory");

			createFieldMethod = factoryClass.getDeclaredMethod("createField", 
					PDAcroForm.class, COSDictionary.class, PDNonTerminalField.class);
			// Needed because createField is not public; without it invoke throws
			// IllegalAccessException.
			createFieldMethod.setAccessible(true);
			
		} catch (ClassNotFoundException e) {
			logger.error("", e);
		} catch (NoSuchMethodException e) {
			logger.error("", e);
		}
	}

	public static PDField create(PDAcroForm acroForm, COSDictionary fieldDict, PDNonTerminalField parent) {
		try {
			// The receiver is null because createField is static; anything it throws arrives
			// wrapped in InvocationTargetException and is rethrown unchecked.
			return (PDField) createFieldMethod.invoke(null, acroForm, fieldDict, parent);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	public static PDField createParent(PDAcroForm acroForm, PDField field) {
		// The two-key lookup returns the Parent entry if present, otherwise P; a missing entry
		// yields null.
		COSDictionary parentDict = (COSDictionary) field.getCOSObject().getDictionaryObject(COSName.PARENT, COSName.P);
		return parentDict == null ? null : create(acroForm, parentDict, null);
	}
}
