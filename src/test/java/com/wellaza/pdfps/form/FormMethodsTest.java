/*
 * Checks the formInfo and extractForm service methods on a two-page letter document whose AcroForm
 * is built by form. The form holds a required date text field with a format script, two check
 * boxes, a two-button radio group, a push button, a hidden text field, a text field with a widget
 * on each page and a signature field. place names each field, gives it widget rectangles, optional
 * appearance states and a page, and then adds it to the form. The tests compare formInfo's list of
 * form types and extractForm's per-page field listing, including each field's options, against the
 * exact expected order and values.
 */
package com.wellaza.pdfps.form;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellaza.jbsf.ServiceTest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.action.PDFormFieldAdditionalActions;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDPushButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.jupiter.api.Test;

class FormMethodsTest extends ServiceTest {

    private static PDDocument twoPages() {
        PDDocument doc = new PDDocument();
        doc.addPage(new PDPage(PDRectangle.LETTER));
        doc.addPage(new PDPage(PDRectangle.LETTER));
        return doc;
    }

    /** Places the field's widget (merged, or kids with {@code kids}) on a page, with appearance states when given. */
    private static <T extends PDTerminalField> T place(T field, String name, boolean kids, String[] states, PDPage page, float... rects) throws IOException {
        field.setPartialName(name);
        List<PDAnnotationWidget> widgets = new ArrayList<>();
        // rects holds four numbers per widget: x, y, width and height. Widget i / 4 takes states[i
        // / 4]. Without kids, every round works on the field's own merged widget.
        for (int i = 0; i < rects.length; i += 4) {
            PDAnnotationWidget widget = kids ? new PDAnnotationWidget() : field.getWidgets().get(0);
            widget.setRectangle(new PDRectangle(rects[i], rects[i + 1], rects[i + 2], rects[i + 3]));
            widget.setPage(page);
            widget.setPrinted(true);
            if (states != null) {
                // The normal appearance holds the given on state plus Off; these match the
                // buttonOnValue and buttonOffValue the test expects.
                COSDictionary normal = new COSDictionary();
                normal.setItem(states[i / 4], new COSStream());
                normal.setItem(COSName.Off, new COSStream());
                COSDictionary appearance = new COSDictionary();
                appearance.setItem(COSName.N, normal);
                widget.getCOSObject().setItem(COSName.AP, appearance);
            }
            page.getAnnotations().add(widget);
            widgets.add(widget);
        }
        // Kid widgets are attached only after all of them are built, while a merged field already
        // owns its widget.
        if (kids) {
            field.setWidgets(widgets);
        }
        field.getAcroForm().getFields().add(field);
        return field;
    }

    private static PDDocument form() throws IOException {
        PDDocument doc = twoPages();
        PDPage one = doc.getPage(0), two = doc.getPage(1);
        PDAcroForm form = new PDAcroForm(doc);
        doc.getDocumentCatalog().setAcroForm(form);
        PDResources resources = new PDResources();
        // Helv is the font named in the date field's default appearance, and it is reported back
        // as Helvetica.
        resources.put(COSName.getPDFName("Helv"), PDType1Font.HELVETICA);
        form.setDefaultResources(resources);

        PDTextField date = place(new PDTextField(form), "date1", false, null, one, 50, 700, 150, 20);
        // The default appearance sets Helv at 12 points in blue, which is reported as textColor "0
        // 0 1 rg".
        date.setDefaultAppearance("/Helv 12 Tf 0 0 1 rg");
        date.setMaxLen(10);
        date.setRequired(true);
        PDFormFieldAdditionalActions actions = new PDFormFieldAdditionalActions();
        // The format action calls AFDate_FormatEx, which is expected back as formatCategory Date
        // with the options mm/dd/yyyy.
        actions.setF(new PDActionJavaScript("AFDate_FormatEx(\"mm/dd/yyyy\");"));
        date.getCOSObject().setItem(COSName.AA, actions);

        PDCheckBox agree = place(new PDCheckBox(form), "agree", false, new String[] {"Yes"}, one, 50, 650, 20, 20);
        agree.getCOSObject().setName(COSName.V, "Yes");
        // opt has its one widget as a kid and the value Off. choice has two kid widgets with
        // states A and B and the value B.
        place(new PDCheckBox(form), "opt", true, new String[] {"On"}, one, 100, 650, 20, 20).getCOSObject().setName(COSName.V, "Off");
        place(new PDRadioButton(form), "choice", true, new String[] {"A", "B"}, one, 50, 600, 20, 20, 100, 600, 20, 20)
                .getCOSObject().setName(COSName.V, "B");
        place(new PDPushButton(form), "submit", false, null, one, 50, 550, 80, 20);
        // The hidden widget must not appear in the field listing.
        place(new PDTextField(form), "hidden", false, null, one, 50, 500, 80, 20).getWidgets().get(0).setHidden(true);
        // one field with a widget on each page
        place(new PDTextField(form), "both", true, null, one, 50, 450, 80, 20, 50, 400, 80, 20).getWidgets().get(1).setPage(two);
        // place put both widgets of "both" into page one's annotation list, so the last one is
        // moved to page two.
        two.getAnnotations().add(one.getAnnotations().remove(one.getAnnotations().size() - 1));
        place(new PDSignatureField(form), "sig", false, null, two, 300, 100, 200, 50);
        return doc;
    }

    @Test
    void formInfoListsFormTypes() throws IOException {
        // A document without a form gives an empty formTypes array. Adding an XFA entry to the
        // form adds "xfa" after "acroform".
        assertEquals("[]", call("formInfo", "{\"src\":" + save(twoPages(), "no-form.pdf") + "}").data().get("formTypes").toString());
        PDDocument doc = form();
        assertEquals("[\"acroform\"]", call("formInfo", "{\"src\":" + save(doc, "form-info.pdf") + "}").data().get("formTypes").toString());
        doc = form();
        doc.getDocumentCatalog().getAcroForm().getCOSObject().setItem(COSName.XFA, new COSStream());
        assertEquals("[\"acroform\",\"xfa\"]", call("formInfo", "{\"src\":" + save(doc, "xfa.pdf") + "}").data().get("formTypes").toString());
    }

    @Test
    void extractFormListsTheFields() throws IOException {
        String src = save(form(), "form.pdf");
        Reply reply = call("extractForm", "{\"src\":" + src + ",\"formType\":\"acroform\"}");
        assertEquals(200, reply.status, reply.body);
        JsonArray pages = reply.data().getAsJsonObject("acroform").getAsJsonArray("pages");
        assertEquals(2, pages.size());
        JsonObject one = pages.get(0).getAsJsonObject();
        // Re-parsing both sides compares the numbers as JSON values, so 612 and 612.0 count as
        // equal.
        assertEquals(JsonParser.parseString("{\"page\":1,\"width\":612,\"height\":792}"),
                JsonParser.parseString(String.format("{\"page\":%s,\"width\":%s,\"height\":%s}", one.get("page"), one.get("width"), one.get("height"))));
        List<String> summary = new ArrayList<>();
        // Each widget is one entry. The radio group appears once per button, with buttonValue B
        // only on the B widget, and "both" appears once on each page. The hidden field is absent,
        // and the signature has no options.
        for (JsonElement page : pages) {
            for (JsonElement element : page.getAsJsonObject().getAsJsonArray("fields")) {
                JsonObject field = element.getAsJsonObject();
                summary.add(page.getAsJsonObject().get("page") + " " + field.get("name").getAsString() + " " + field.get("fieldType").getAsString()
                        + " " + field.get("options"));
            }
        }
        assertEquals(Arrays.asList(
                "1 date1 Text {\"multiline\":false,\"maxLen\":10}",
                "1 agree Button {\"radio\":false,\"pushButton\":false,\"buttonOnValue\":\"Yes\",\"buttonOffValue\":\"Off\",\"buttonValue\":\"Yes\"}",
                "1 opt Button {\"radio\":false,\"pushButton\":false,\"buttonOnValue\":\"On\",\"buttonOffValue\":\"Off\",\"buttonValue\":\"Off\"}",
                "1 choice Button {\"radio\":true,\"pushButton\":false,\"buttonOnValue\":\"A\",\"buttonOffValue\":\"Off\",\"buttonValue\":\"Off\"}",
                "1 choice Button {\"radio\":true,\"pushButton\":false,\"buttonOnValue\":\"B\",\"buttonOffValue\":\"Off\",\"buttonValue\":\"B\"}",
                "1 submit Button {\"radio\":false,\"pushButton\":true}",
                "1 both Text {\"multiline\":false,\"maxLen\":-1}",
                "2 both Text {\"multiline\":false,\"maxLen\":-1}",
                "2 sig Signature null"), summary);
        JsonObject date = pages.get(0).getAsJsonObject().getAsJsonArray("fields").get(0).getAsJsonObject();
        // The bounding box turns the 50,700 rectangle of size 150×20 into the corners 50,700 and
        // 200,720.
        assertEquals(JsonParser.parseString("{\"name\":\"date1\",\"fieldType\":\"Text\",\"required\":true,\"readOnly\":false,\"tabOrder\":0,"
                + "\"format\":{\"formatCategory\":\"Date\",\"formatOptions\":\"mm/dd/yyyy\"},"
                + "\"appearance\":{\"font\":\"Helvetica\",\"textColor\":\"0 0 1 rg\"},"
                + "\"boundingBox\":{\"lowerLeftX\":50,\"lowerLeftY\":700,\"upperRightX\":200,\"upperRightY\":720},"
                + "\"options\":{\"multiline\":false,\"maxLen\":10}}"), date);

        // Asking for xfa on a file that has only an AcroForm gives 480 InvalidInput.
        Reply xfa = call("extractForm", "{\"src\":" + src + ",\"formType\":\"xfa\"}");
        assertEquals(480, xfa.status);
        assertEquals("InvalidInput", xfa.errorCode());
    }
}
