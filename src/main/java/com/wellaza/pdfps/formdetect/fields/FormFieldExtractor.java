/*
 * Builds an AcroForm model of a PDF's interactive fields grouped by page. buildResult resets
 * per-document state, then collectWidgets turns each widget annotation on each page into a
 * PDField, and processFields walks these, recursing into non-terminal fields. processField skips
 * flagged fields, fills the common data (box, name, tab order, font, colour) and lets the first
 * accepting handler add type-specific data before filing the field under its page. The page map,
 * form, resources and counters are instance fields, so concurrent parse calls on one instance
 * would share them.
 */
package com.wellaza.pdfps.formdetect.fields;

import com.wellaza.pdfps.form.model.field.AcroForm;
import com.wellaza.pdfps.form.model.field.Appearance;
import com.wellaza.pdfps.form.model.field.BoundingBox;
import com.wellaza.pdfps.form.model.field.FieldFormat;
import com.wellaza.pdfps.form.model.field.FormField;
import com.wellaza.pdfps.form.model.field.FormPage;
import com.wellaza.pdfps.form.model.field.FormatCategory;
import com.wellaza.pdfps.formdetect.DocumentLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDNonTerminalField;

/**
 * The <tt>FormFieldExtractor</tt> class is used to extract all AcroForm
 * fields from the document.
 */
public class FormFieldExtractor extends DocumentLoader<AcroForm> {
	private static final Logger logger = LogManager.getLogger(FormFieldExtractor.class);
    // Invisible | Hidden | NoView | ReadOnly annotation flags
    private static final int HIDDEN_FLAGS = 99;

	private static final List<FieldHandler> handlers = new ArrayList<>();
	/**
	 * Filled by addToPage; being a HashMap it has no order, which is why buildResult sorts the
	 * pages afterwards.
	 */
	Map<PDPage, List<FormField>> fieldsByPage = new HashMap<PDPage, List<FormField>>();
	private PDAcroForm acroForm;
	PDResources resources;
	private boolean rightToLeft = false;
	/**
	 * Gives tabOrder 0, 1, 2 and so on in the order fields are processed; only fields that reach
	 * the page check take a number.
	 */
	private int tabCounter = 0;

	static {
		// findHandler takes the first match, so the radio handler comes before the check box
		// handler and claims check boxes whose parent is a radio group, which CheckBoxFieldHandler
		// would also accept.
		handlers.add(new RadioButtonFieldHandler());
		handlers.add(new CheckBoxFieldHandler());
		handlers.add(new PushButtonFieldHandler());
		handlers.add(new TextFieldHandler());
		handlers.add(new SignatureFieldHandler());
	}

	/**
	 * Extracts the fields from the document. Said parts are returned
	 * <b>unmolested</b> for serialization.
	 * <p/>
	 *
	 * @param document
	 *            the document to be parsed (for parts)
	 * @return the form fields
	 */
	protected AcroForm buildResult(PDDocument document, boolean useCropBox) {
		AcroForm result = new AcroForm();
		// Kept in a field because collectWidgets and processField pass it to FieldFactory.
		acroForm = document.getDocumentCatalog().getAcroForm();
		if (null == acroForm) {
			return result;
		}
		// reset the state left by a previous document
		fieldsByPage.clear();
		tabCounter = 0;
		rightToLeft = false;
		if (document.getDocumentCatalog().getViewerPreferences() != null) {
			COSDictionary viewerPreferenceDict = document.getDocumentCatalog().getViewerPreferences().getCOSObject();
			if (viewerPreferenceDict != null) {
				String direction = viewerPreferenceDict.getNameAsString("Direction");			
				if (direction != null) {
					// Compared after upper-casing, so "R2L" and "r2l" both set right-to-left; any
					// other value or a missing key leaves it false.
					rightToLeft = "R2L".equals(direction.toUpperCase());
				}
			}
		}
		PDPageTree pages = document.getPages();
		// Stored so extractFontName can resolve DA font names; it may be null, in which case fonts
		// are reported as null.
		resources = acroForm.getDefaultResources();
		// Fields are built from the widget annotations found on the pages rather than from the
		// form's field tree.
		processFields(collectWidgets(pages), useCropBox);
		for (PDPage page : fieldsByPage.keySet()) {
			FormPage formPage = new FormPage();
			// indexOf is zero-based, so the first page becomes 1; a page not found in the tree
			// gets -1 + 1 = 0.
			formPage.page = pages.indexOf(page) + 1;
			// Page size always comes from the MediaBox, truncated to int, whatever useCropBox
			// says.
			formPage.width = (int)page.getMediaBox().getWidth();
			formPage.height = (int)page.getMediaBox().getHeight();
			formPage.fields = fieldsByPage.get(page);
			result.pages.add(formPage);
		}
		Collections.sort(result.pages, new Comparator<FormPage>() {
			@Override
			public int compare(FormPage p1, FormPage p2) {
				return p1.page - p2.page;
			}
		});
		return result;
	}

	/**
	 * Lets the IOException from getAnnotations escape undeclared; load's IOException handler still
	 * maps it to a JbsfException.
	 */
	@SneakyThrows
	private List<PDField> collectWidgets(PDPageTree pages) {
		List<PDField> result = new ArrayList<PDField>();
		for (PDPage page : pages) {
			List<PDAnnotation> annotations = page.getAnnotations();
			for (PDAnnotation a : annotations) {
				if (a instanceof PDAnnotationWidget) {
					if (a.getPage() == null) {
						// Widgets without a page reference are given the page they were found on,
						// since processField drops fields whose widget has no page.
						a.setPage(page);
					}
					PDNonTerminalField parentNode = null;
					COSDictionary widgetDict = a.getCOSObject();
					// Each widget dictionary becomes a field with no parent node; processField
					// looks the parent up later through the field or its Parent key.
					result.add(FieldFactory.create(acroForm, widgetDict, parentNode));
				}
			}
		}
		return result;
	}

	/**
	 * Takes the token two places before "Tf" as the font key: "/Helv 12 Tf 0 g" splits into
	 * "/Helv", "12", "Tf", "0", "g", so "Helv" is looked up in the default resources and that
	 * font's own name is returned. Without a Tf the first token is used; the result is null when
	 * there are no resources or no such font.
	 */
	@SneakyThrows
	private String extractFontName(COSString DA) {
		String font = null;
		String DAstring = DA.getString();
		String[] tokenArray = DAstring.split(" ");
		int tfIndex = 0;
		for (int i = 0; i < tokenArray.length; i++) {
			if (tokenArray[i].equals("Tf") && i >= 2) {
				// tfIndex holds the position of the font name,
				// two tokens before the "Tf" operator.
				tfIndex = i - 2;
				break;
			}
		}
		// the font name is followed by the font size in PDF data.
		font = tokenArray[tfIndex];

		if (!font.isEmpty() && font.charAt(0) == '/') {
			font = font.substring(1);
		}

		// Now try to get the font name, from the PDFont resources.
		if (this.resources != null) {
			PDFont resFont = this.resources.getFont(COSName.getPDFName(font));
			return (resFont == null ? null : resFont.getName());
		}
		return null;
	}

	/**
	 * Gathers the numbers just before the first g, rg or k operator: for "/Helv 12 Tf 0 0 1 rg"
	 * the name and Tf reset the buffer, "12" is dropped by that reset, and "0 0 1 rg" is returned.
	 * Matching ignores case, so G, RG and K end the scan too; null comes back when nothing is
	 * gathered.
	 */
	private String extractTextColor(COSString DA) {
		String colorS = null;
		String DAstring = DA.getString();
		String[] tokenArray = DAstring.split(" ");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < tokenArray.length; i++) {
			// Skips the empty tokens that repeated spaces produce, which would otherwise fail on
			// charAt(0).
			if (tokenArray[i].isEmpty()) {
				continue;
			}
			if (tokenArray[i].charAt(0) == '/') {
				tokenArray[i] = tokenArray[i].substring(1);
			}
			if (Character.isDigit(tokenArray[i].charAt(0))) {
				sb.append(tokenArray[i]);
				sb.append(' ');
			} 
			else if (tokenArray[i].equalsIgnoreCase("g") || tokenArray[i].equalsIgnoreCase("rg")
					|| tokenArray[i].equalsIgnoreCase("k")) {
				sb.append(tokenArray[i]);
				break;
			} else {
				sb.setLength(0);
			}
		}
		if (sb.length() > 0) {
			colorS = sb.toString();
		}
		return colorS;
	}

	private void processField(PDField field, boolean useCropBox) {
		PDField parent = field.getParent();
		if (parent == null) {
			// A field without a parent object gets one built from its Parent or P key, so the
			// read-only flag, name, DA and radio-group checks can still use it.
			parent = FieldFactory.createParent(acroForm, field);
		}
		int flags = field.getCOSObject().getInt(COSName.F, -1);
        // A missing F entry reads as -1 and counts as visible. With mask 99, F = 4 (Print) passes
        // while F = 6 is skipped because bit 2 is set.
        if(flags != -1 && (flags & HIDDEN_FLAGS) != 0) {
			return; //ignores hidden and invisible fields
        }
		FormField ff = new FormField();
		// Only the first widget's page and rectangle are used for the entry.
		PDAnnotationWidget annotation = field.getWidgets().get(0);
		if (annotation == null) {
			annotation = new PDAnnotationWidget(field.getCOSObject());
		}
		// Fields whose widget has no page are dropped without taking a tab number.
		if (annotation.getPage() != null) {
			PDRectangle rect = annotation.getRectangle();

			ff.readOnly = (field.isReadOnly() || (parent != null && parent.isReadOnly()));

			ff.boundingBox = new BoundingBox();
			// Without useCropBox the rectangle is shifted by the MediaBox origin, so x 120 on a
			// box starting at 20 gives 100; with it the raw coordinates are kept.
			ff.boundingBox.lowerLeftX = (useCropBox ? Math.round(rect.getLowerLeftX()) : Math.round(rect.getLowerLeftX() - annotation.getPage().getMediaBox().getLowerLeftX()));
			ff.boundingBox.lowerLeftY = (useCropBox ? Math.round(rect.getLowerLeftY()) : Math.round(rect.getLowerLeftY() - annotation.getPage().getMediaBox().getLowerLeftY()));
			// Built from the already rounded lower-left corner, so 100 plus a width of 50.4 gives
			// 150.
			ff.boundingBox.upperRightX = Math.round(ff.boundingBox.lowerLeftX + rect.getWidth());
			ff.boundingBox.upperRightY = Math.round(ff.boundingBox.lowerLeftY + rect.getHeight());
			// The field's own partial name wins; only a nameless field with a parent borrows the
			// parent's name, and handlers may still change it.
			ff.name = (field.getPartialName() != null || parent == null ? field.getPartialName() : parent.getPartialName());
            ff.required = field.isRequired();
            ff.format = new FieldFormat();
			ff.format.formatCategory = FormatCategory.None; 
			ff.tabOrder = tabCounter++;
			ff.appearance = new Appearance();
			// DA is inherited from the parent when the field has none; the cast assumes the entry
			// is a string.
			COSString DA = (COSString) field.getCOSObject().getDictionaryObject(COSName.DA);
			if (DA == null && parent != null) {
				DA = (COSString) parent.getCOSObject().getDictionaryObject(COSName.DA);
			}
			if (DA != null) {
				ff.appearance.font = extractFontName(DA);
				ff.appearance.textColor = extractTextColor(DA);
			}
			FieldHandler handler = findHandler(field, parent);
			if (handler != null) {
				// Only fields some handler accepts reach a page; findHandler logs the rest, and
				// they are left out.
				handler.handle(field, parent, ff);
                addToPage(ff, annotation.getPage());
			}
		}
	}

	private void processFields(List<PDField> fields, boolean useCropBox) {
		for (PDField field : fields) {
			if (!(field instanceof PDNonTerminalField)) {
				processField(field, useCropBox);
			} else {
				PDNonTerminalField ntf = (PDNonTerminalField) field;
				// Non-terminal nodes without children are skipped; the children are copied into a
				// new list before recursing.
				if (null == ntf.getChildren())
					continue;
				List<PDField> kids = new ArrayList<>();
				for (PDField child : ntf.getChildren()) {
					kids.add(child);
				}
				if (!kids.isEmpty())
					processFields(kids, useCropBox);
			}
		}
	}

	/**
	 * Creates a page's list on first use, and fields keep the order in which they were processed.
	 */
	private void addToPage(FormField ff, PDPage page) {
		if (!fieldsByPage.containsKey(page)) {
			fieldsByPage.put(page, new ArrayList<FormField>());
		}
		fieldsByPage.get(page).add(ff);
	}
	
	/**
	 * Returns the first handler in registration order that accepts the field, or null after
	 * logging the field's class, type and full name.
	 */
	private FieldHandler findHandler(PDField field, PDField parent) {
		for (FieldHandler h : handlers) {
			if (h.accepts(field, parent)) {
				return h;
			}
		}
		logger.warn("unsupported field", "type", field.getClass().getSimpleName(), "field type",
				field.getFieldType(), "field name", field.getFullyQualifiedName());
		return null;
	}

    /**
     * Extracts the required parts from the specified document. Said parts are returned <b>unmolested</b> for
     * serialization.
     * <p/>
     * Sub-classes are encouraged to throw <tt>JbsfException</tt> instances to distinguish between <i>checked</i> and
     * <i>runtime</i> failures.
     *
     * @param document the document to be parsed (for parts)
     * @return the document parts
     * @throws JbsfException
     */
	@Override
	protected AcroForm parse(PDDocument document, boolean useCropBox) {
		return buildResult(document, useCropBox);
	}
}
