/*
 * Stand-in helper for the PDF library's redaction (com.gnostice.pdfone.PdfDocument.redactRegion),
 * written over PDFBox 2.0.x: removes from a page's own content streams the glyphs whose centre lies
 * in a rectangle (PDF user space). Each glyph removed from a text-showing operator is replaced by a
 * TJ offset of the same advance, so the text around it stays in place. Text inside form XObjects is
 * not touched.
 */
package com.gnostice.pdfone;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.contentstream.PDFStreamEngine;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.contentstream.operator.state.Concatenate;
import org.apache.pdfbox.contentstream.operator.state.Restore;
import org.apache.pdfbox.contentstream.operator.state.Save;
import org.apache.pdfbox.contentstream.operator.state.SetMatrix;
import org.apache.pdfbox.contentstream.operator.text.BeginText;
import org.apache.pdfbox.contentstream.operator.text.EndText;
import org.apache.pdfbox.contentstream.operator.text.MoveText;
import org.apache.pdfbox.contentstream.operator.text.MoveTextSetLeading;
import org.apache.pdfbox.contentstream.operator.text.NextLine;
import org.apache.pdfbox.contentstream.operator.text.SetCharSpacing;
import org.apache.pdfbox.contentstream.operator.text.SetFontAndSize;
import org.apache.pdfbox.contentstream.operator.text.SetTextHorizontalScaling;
import org.apache.pdfbox.contentstream.operator.text.SetTextLeading;
import org.apache.pdfbox.contentstream.operator.text.SetTextRise;
import org.apache.pdfbox.contentstream.operator.text.SetWordSpacing;
import org.apache.pdfbox.contentstream.operator.text.ShowText;
import org.apache.pdfbox.contentstream.operator.text.ShowTextAdjusted;
import org.apache.pdfbox.contentstream.operator.text.ShowTextLine;
import org.apache.pdfbox.contentstream.operator.text.ShowTextLineAndSpace;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdfwriter.ContentStreamWriter;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.state.PDTextState;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.Vector;

/**
 * Redaction works in two passes. First, processPage replays the page's own content; for each
 * top-level text-showing operator it records the font and one entry per glyph, which is a TJ
 * offset when the glyph's centre falls in rect and null otherwise. Then the tokens are parsed
 * again, and each operator that loses glyphs is rewritten as a TJ array with those offsets. The
 * rewritten tokens go into the first stream, and every other stream is emptied.
 */
class TextRemover extends PDFStreamEngine {
    private static final List<String> SHOW = Arrays.asList("Tj", "TJ", "'", "\"");

    /** Per text-showing operator: its font, then per glyph the TJ offset if removed, else null. */
    private final List<PDFont> fonts = new ArrayList<>();
    private final List<List<Float>> glyphs = new ArrayList<>();
    private final Rectangle2D rect;
    private int depth;
    private boolean any;

    private TextRemover(Rectangle2D rect) {
        this.rect = rect;
        addOperator(new BeginText());
        addOperator(new EndText());
        addOperator(new SetFontAndSize());
        addOperator(new ShowText());
        addOperator(new ShowTextAdjusted());
        addOperator(new ShowTextLine());
        addOperator(new ShowTextLineAndSpace());
        addOperator(new MoveText());
        addOperator(new MoveTextSetLeading());
        addOperator(new NextLine());
        addOperator(new SetMatrix());
        addOperator(new SetTextLeading());
        addOperator(new SetCharSpacing());
        addOperator(new SetWordSpacing());
        addOperator(new SetTextHorizontalScaling());
        addOperator(new SetTextRise());
        addOperator(new Concatenate());
        addOperator(new Save());
        addOperator(new Restore());
    }

    /** Removes the glyphs centred in rect from the given content (a stream or an array of streams) of the page. */
    static void remove(PDPage page, COSBase contents, Rectangle2D rect) throws IOException {
        List<COSStream> streams = new ArrayList<>();
        if (contents instanceof COSStream) {
            streams.add((COSStream) contents);
        } else if (contents instanceof COSArray) {
            for (int i = 0; i < ((COSArray) contents).size(); i++) {
                COSBase o = ((COSArray) contents).getObject(i);
                if (o instanceof COSStream) {
                    streams.add((COSStream) o);
                }
            }
        }
        if (streams.isEmpty()) {
            return;
        }

        // measure every glyph of the page's own content
        COSDictionary copy = new COSDictionary(page.getCOSObject());
        copy.setItem(COSName.CONTENTS, contents);
        PDPage own = new PDPage(copy);
        TextRemover remover = new TextRemover(rect);
        remover.processPage(own);
        if (!remover.any) {
            return;
        }

        // rewrite the text-showing operators that lose glyphs
        PDFStreamParser parser = new PDFStreamParser(own);
        parser.parse();
        List<Object> out = new ArrayList<>();
        List<Object> operands = new ArrayList<>();
        int index = 0;
        for (Object token : parser.getTokens()) {
            if (!(token instanceof Operator)) {
                operands.add(token);
                continue;
            }
            String name = ((Operator) token).getName();
            if (SHOW.contains(name) && index < remover.glyphs.size() && remover.glyphs.get(index).stream().anyMatch(g -> g != null)) {
                COSArray array = remover.rebuild(index, operands.get(operands.size() - 1));
                if (name.equals("\"")) {
                    out.add(operands.get(0));
                    out.add(Operator.getOperator("Tw"));
                    out.add(operands.get(1));
                    out.add(Operator.getOperator("Tc"));
                }
                if (!name.equals("Tj") && !name.equals("TJ")) {
                    out.add(Operator.getOperator("T*"));
                }
                out.add(array);
                out.add(Operator.getOperator("TJ"));
            } else {
                out.addAll(operands);
                out.add(token);
            }
            if (SHOW.contains(name)) {
                index++;
            }
            operands.clear();
        }
        out.addAll(operands);

        for (int i = 0; i < streams.size(); i++) {
            try (OutputStream o = streams.get(i).createOutputStream(COSName.FLATE_DECODE)) {
                if (i == 0) {
                    new ContentStreamWriter(o).writeTokens(out);
                }
            }
        }
    }

    private COSArray rebuild(int index, Object operand) throws IOException {
        PDFont font = fonts.get(index);
        List<Float> offsets = glyphs.get(index);
        int glyph = 0;
        COSArray result = new COSArray();
        Iterable<COSBase> items = operand instanceof COSArray ? (COSArray) operand : List.of((COSBase) operand);
        for (COSBase item : items) {
            if (!(item instanceof COSString)) {
                result.add(item);
                continue;
            }
            byte[] string = ((COSString) item).getBytes();
            InputStream in = new ByteArrayInputStream(string);
            ByteArrayOutputStream kept = new ByteArrayOutputStream();
            int start = 0;
            while (in.available() > 0) {
                font.readCode(in);
                int end = string.length - in.available();
                Float offset = glyph < offsets.size() ? offsets.get(glyph) : null;
                glyph++;
                if (offset == null) {
                    kept.write(string, start, end - start);
                } else {
                    if (kept.size() > 0) {
                        result.add(new COSString(kept.toByteArray()));
                        kept.reset();
                    }
                    result.add(new COSFloat(offset));
                }
                start = end;
            }
            if (kept.size() > 0) {
                result.add(new COSString(kept.toByteArray()));
            }
        }
        return result;
    }

    @Override
    protected void processOperator(Operator operator, List<COSBase> operands) throws IOException {
        if (depth == 0 && SHOW.contains(operator.getName())) {
            fonts.add(getGraphicsState().getTextState().getFont());
            glyphs.add(new ArrayList<>());
        }
        depth++;
        try {
            super.processOperator(operator, operands);
        } finally {
            depth--;
        }
    }

    @Override
    protected void showGlyph(Matrix textRenderingMatrix, PDFont font, int code, Vector displacement) throws IOException {
        Point2D.Float centre = textRenderingMatrix.transformPoint(displacement.getX() / 2, 0.35f);
        Float offset = null;
        if (rect.contains(centre)) {
            PDTextState state = getGraphicsState().getTextState();
            float size = state.getFontSize() == 0 ? 1 : state.getFontSize();
            float spacing = state.getCharacterSpacing() + (code == 32 && !(font instanceof PDType0Font) ? state.getWordSpacing() : 0);
            offset = -(displacement.getX() * 1000 + spacing * 1000 / size);
            any = true;
        }
        glyphs.get(glyphs.size() - 1).add(offset);
    }
}
