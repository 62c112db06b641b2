/*
 * Walks a page's content stream with PDFBox and records, for each image painted by a Do operator,
 * an affine transform derived from the graphics state at that moment, keyed by the image's COS
 * object. processPage queues a translation that cancels a crop-box offset, and processOperator
 * folds it into the current transformation matrix before handling the first operator. Do is
 * handled here: images get a transform and forms are recursed into; all other operators go to the
 * registered processors. Callers read, replace or drop entries through getTransform, putTransform
 * and removeTransform.
 */
package com.wellaza.pdfps.contentclip;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.contentstream.PDFStreamEngine;
import org.apache.pdfbox.contentstream.operator.DrawObject;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.contentstream.operator.state.Concatenate;
import org.apache.pdfbox.contentstream.operator.state.Restore;
import org.apache.pdfbox.contentstream.operator.state.Save;
import org.apache.pdfbox.contentstream.operator.state.SetGraphicsStateParameters;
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
import org.apache.pdfbox.contentstream.operator.text.SetTextRenderingMode;
import org.apache.pdfbox.contentstream.operator.text.SetTextRise;
import org.apache.pdfbox.contentstream.operator.text.SetWordSpacing;
import org.apache.pdfbox.contentstream.operator.text.ShowText;
import org.apache.pdfbox.contentstream.operator.text.ShowTextAdjusted;
import org.apache.pdfbox.contentstream.operator.text.ShowTextLine;
import org.apache.pdfbox.contentstream.operator.text.ShowTextLineAndSpace;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.util.Matrix;

public class ImageTransformEngine extends PDFStreamEngine
{
    private static final String DO_OPERATOR = "Do";
    /**
     * Keyed by COS object, so an image drawn more than once keeps only the transform from its last
     * Do. A null value is stored when the CTM cannot be inverted.
     */
    private final Map<COSBase, AffineTransform> transforms = new HashMap<>();
    private static final Logger LOG = LogManager.getLogger( ImageTransformEngine.class );
    /**
     * Set by processPage and cleared by the first processOperator call of the page.
     */
    private Matrix pendingMatrix;

    /**
     * Only these operators get processors; other operators, such as path and colour operators,
     * fall to PDFStreamEngine's handling of unsupported operators and leave the state kept here
     * unchanged.
     */
    public ImageTransformEngine() {
        addOperator(new BeginText());
        addOperator(new Concatenate()); // cm
        addOperator(new DrawObject()); // Do
        addOperator(new EndText());
        addOperator(new SetGraphicsStateParameters()); // gs
        addOperator(new Save()); // q
        addOperator(new Restore()); // Q
        addOperator(new NextLine()); // T*
        addOperator(new SetCharSpacing()); // Tc
        addOperator(new MoveText()); // Td
        addOperator(new MoveTextSetLeading()); // TD
        addOperator(new SetFontAndSize()); // Tf
        addOperator(new ShowText());  // Tj
        addOperator(new ShowTextAdjusted()); //TJ
        addOperator(new SetTextLeading()); // TL
        addOperator(new SetMatrix()); // Tm
        addOperator(new SetTextRenderingMode()); // Tr
        addOperator(new SetTextRise()); // Ts
        addOperator(new SetWordSpacing()); // Tw
        addOperator(new SetTextHorizontalScaling()); // Tz
        addOperator(new ShowTextLine()); // '
        addOperator(new ShowTextLineAndSpace()); // "
    }

    /**
     * Returns a Shape rather than a rectangle because a transform with rotation or shear maps the
     * rectangle to a general quadrilateral.
     */
    public static Shape transformShape(Rectangle2D.Double rectangle, AffineTransform imageTransform)
    {
        return imageTransform.createTransformedShape( rectangle );
    }

    public AffineTransform getTransform( PDImageXObject image )
    {
        // Null when the image was never drawn during processing, or when its CTM was singular.
        return this.transforms.get( image.getCOSObject() );
    }

    public void removeTransform(PDImageXObject image) {
        this.transforms.remove(image.getCOSObject());
    }

    public void putTransform(PDImageXObject image, AffineTransform transform) {
        this.transforms.put(image.getCOSObject(), transform);
    }


    private AffineTransform computeTransform(PDImageXObject image)
    {
        // When the image has a mask, the mask's pixel size drives the scaling. A failure to read
        // the mask is logged, and the image's own size is used instead.
        PDImageXObject mask = null;
        try
        {
            mask = image.getMask();
        }
        catch ( Exception e )
        {
            LOG.error( e );
        }
        PDImageXObject drawObject = mask == null ? image : mask;
        int width = drawObject.getWidth();
        int height = drawObject.getHeight();
        // Uses the crop-box height, consistent with the crop-box shift applied in processPage.
        float pageHeight = getCurrentPage().getCropBox().getHeight();

        Matrix ctm = getGraphicsState().getCurrentTransformationMatrix();

        try
        {

            // Maps y to pageHeight − y; for example, with a height of 792, y = 100 becomes 692.
            Matrix startFlip = Matrix.getTranslateInstance( 0, pageHeight );
            startFlip.scale( 1, -1 );
            AffineTransform invertCtm = ctm.createAffineTransform().createInverse();
            Matrix inverse = new Matrix( invertCtm );

            // Brings in the image's pixel grid: scale by pixel width and height, then flipAdjust
            // maps y to height − y, so with height 200, 0 becomes 200 and 200 becomes 0.
            Matrix imageScale = Matrix.getScaleInstance( width, height );
            Matrix flipAdjust = Matrix.getTranslateInstance( 0, height );
            flipAdjust.scale( 1, -1 );

            // Product of the page flip, the inverse CTM, the pixel scale and the in-image flip, in
            // PDFBox's multiply order.
            Matrix transform =
                            startFlip
                                            .multiply( inverse )
                                            .multiply( imageScale )
                                            .multiply( flipAdjust );
            return transform.createAffineTransform();

        }
        catch ( NoninvertibleTransformException e )
        {
            // A singular CTM, for example one with zero scale, yields null, which processOperator
            // stores as the image's entry.
            return null;
        }

    }

    @Override
    protected void processOperator( Operator operator, List<COSBase> operands ) throws IOException
    {
        // Applied once, when the first operator of the page arrives; clearing it stops later
        // operators and nested form streams from shifting the CTM again.
        if ( pendingMatrix != null )
        {
            getGraphicsState().setCurrentTransformationMatrix(
                            getGraphicsState().getCurrentTransformationMatrix().multiply( pendingMatrix ) );
            pendingMatrix = null;
        }

        String operation = operator.getName();
        if ( DO_OPERATOR.equals( operation ) )
        {
            // Do's single operand is the XObject's resource name.
            COSName objectName = (COSName) operands.get( 0 );
            PDXObject xobject = getResources().getXObject( objectName );
            if ( xobject instanceof PDImageXObject )
            {
                PDImageXObject image = (PDImageXObject) xobject;
                AffineTransform transform = computeTransform( image );
                // Overwrites any transform recorded for an earlier Do of the same image.
                transforms.put( image.getCOSObject(), transform );
            }
            else if ( xobject instanceof PDFormXObject )
            {
                PDFormXObject formXObject = (PDFormXObject) xobject;
                // showForm runs the form's stream through this engine with the form's matrix
                // applied, so images inside forms are recorded as well.
                showForm( formXObject );
            }
        }
        else
        {
            // The registered processors keep the CTM current for cm, q and Q.
            super.processOperator( operator, operands );
        }
    }

    @Override
    public void processPage( PDPage page ) throws IOException {
        PDRectangle cropBox = page.getCropBox();

        // Only an offset crop box queues a shift. Example: lower-left corner (50,30) queues a
        // translation by (-50,-30).
        if ( cropBox.getLowerLeftX() == 0 && cropBox.getLowerLeftY() == 0 )
        {
            pendingMatrix = null;
        }
        else
        {
            pendingMatrix = Matrix.getTranslateInstance( -cropBox.getLowerLeftX(), -cropBox.getLowerLeftY() );
        }
        super.processPage(page);
    }

}
