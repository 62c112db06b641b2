/*
 * Reports which form technologies a PDF uses. It returns an empty FormTypes when the catalog has
 * no AcroForm entry, adds "acroform" when it has one, and adds "xfa" as well when that form also
 * carries XFA data; parse only delegates, and the useCropBox flag goes unused.
 */
package com.wellaza.pdfps.formdetect;

import com.wellaza.pdfps.form.model.FormTypes;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;

 /**
 * The <tt>FormTypeLoader</tt> is used to polymorphically detect for an AcroForm
 * file. 
 */
public class FormTypeLoader extends DocumentLoader<FormTypes> {

	protected FormTypes buildFormTypes(PDDocument document, boolean useCropBox) {
		FormTypes formTypes = new FormTypes();
		
		// The AcroForm key is read straight from the trailer's Root dictionary, and the cast
		// assumes Root resolves to a dictionary.
		if (null == ((COSDictionary)document.getDocument().getTrailer().getDictionaryObject(COSName.ROOT)).getDictionaryObject(COSName.getPDFName("AcroForm"))) {
			return formTypes;
		}
		formTypes.addFormType("acroform");
		PDAcroForm acroForm = document.getDocumentCatalog().getAcroForm();
		if (acroForm != null && null != acroForm.getXFA()) {
            formTypes.addFormType("xfa");
          }

		return formTypes;
	}

	@Override
	protected FormTypes parse(PDDocument document, boolean useCropBox) {
		return buildFormTypes(document, useCropBox);
	}
}
