package com.wellaza.pdfps.images;

import com.wellaza.pdf.FileHelper;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import lombok.Lombok;

import org.apache.commons.text.CharacterPredicates;
import org.apache.commons.text.RandomStringGenerator;
import org.apache.pdfbox.contentstream.PDFStreamEngine;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.contentstream.operator.OperatorProcessor;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/// Implements a set of rules for extracting bitmap images from a PDF page.
/// 
/// The image extractor uses an <em>all-or-nothing</em> rule for extracting images off a PDF page:
/// 
/// * If any of the targeted operators are present in the page, no images are extracted. 
/// * If no targeted operators are found and the page resources reference a single XObject, that object is <b>assumed</b> to be a full-page image and is extracted.
/// * If the page resources reference more than one XObject, nothing is extracted. 
/// 
/// Jpg and jpx (JPEG2000) images on unrotated pages are kept in their original encoding; all other images are rotated to the page orientation and written as png.
public class ImageExtractor {
  private static List<String> dctFilters = Arrays.asList(COSName.DCT_DECODE.getName(),
      COSName.DCT_DECODE_ABBREVIATION.getName());
  private static String jpxFilter = COSName.JPX_DECODE.getName();

  private String outputDir;
  private List<ExtractedImage> images;
  private PDPage page;
  private int pageNumber;

  private static RandomStringGenerator nameGenerator = new RandomStringGenerator.Builder().withinRange('0', 'z')
      .filteredBy(CharacterPredicates.LETTERS, CharacterPredicates.DIGITS).build();

  public ImageExtractor(String outputDir, List<ExtractedImage> images) {
    this.outputDir = outputDir;
    this.images = images;

    File dir = new File(this.outputDir);

    if (!dir.exists()) {
      dir.mkdirs();
    }

    this.outputDir = FileHelper.normalizePath(dir.getAbsolutePath());
  }

  public void extractPage(PDPage page, int pageNumber) throws IOException {
    this.page = page;
    this.pageNumber = pageNumber;

    // Cancel extraction if any text or inline image operators are present.
    if (ContentScanner.containsOperators(this.page, textOperators))
      return;

    // Fallback behavior for some pdf files
    if (this.page.getCOSObject().getItem(COSName.RESOURCES) == null) {
      this.page.setResources(this.page.getResources());
    }

    PDResources resources = this.page.getResources();

    if (resources != null) {
      PDXObject firstObject = null;
      Iterable<COSName> imageNames = resources.getXObjectNames();

      // Only a page that references a single XObject is processed.
      for (COSName imageName : imageNames) {
        if (firstObject == null) {
          firstObject = resources.getXObject(imageName);
        } else {
          return;
        }
      }

      if (firstObject != null) {
        addImage(saveObject(firstObject));
      }
    }

  }

  private String saveObject(PDXObject object) {
    String imagePath = null;

    if (object instanceof PDImageXObject) {
      List<?> filters = object.getStream().getFilters();
      imagePath = saveImage((PDImageXObject) object, filters);
    }

    return imagePath;
  }

  private String saveImage(PDImage image, List<?> filters) {
    try {
      String ext = null;
      List<String> outputFilter = null;

      if (filters != null && !filters.isEmpty()) {
        // Use only the last filter for the final encoding
        Object lastFilter = filters.get(filters.size() - 1);
        String filterName = lastFilter instanceof COSName ? ((COSName) lastFilter).getName() : lastFilter.toString();

        if (filterName != null) {

          if (dctFilters.contains(filterName)) {
            ext = "jpg";
            outputFilter = dctFilters;
          } else {
            // Default to keeping the last filter
            outputFilter = Collections.singletonList(filterName);

            if (filterName.equals(jpxFilter)) {
              ext = "jpx";
            }
          }
        }

      }

      String fileName;

      // Keep the original image's filter only if the page isn't rotated.
      if (ext != null && page.getRotation() == 0) {
        fileName = String.format("%s/%s.%s", outputDir, nameGenerator.generate(8), ext);

        try (OutputStream output = new FileOutputStream(fileName);
            InputStream input = image.createInputStream(outputFilter)) {
          IOUtils.copy(input, output);
        }

      } else {
        // No matching standard format or a rotated page. Encode as png instead
        fileName = String.format("%s/%s.%s", outputDir, nameGenerator.generate(8), "png");
        writePng(rotate(image.getImage(), page.getRotation()), fileName);
      }

      return fileName;

    } catch (IOException e) {
      throw Lombok.sneakyThrow(e);
    }
  }

  private void writePng(BufferedImage image, String fileName) throws IOException {
    ImageOutputStream outputStream = ImageIO.createImageOutputStream(new File(fileName));

    ImageTypeSpecifier typeSpecifier = ImageTypeSpecifier.createFromRenderedImage(image);

    ImageWriter writer = ImageIO.getImageWriters(typeSpecifier, "png").next();
    ImageWriteParam param = writer.getDefaultWriteParam();

    // Tell the writer to use lossless compression
    if (param.canWriteCompressed()) {
      param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      param.setCompressionQuality(0f);
    }

    writer.setOutput(outputStream);

    try {
      writer.write(null, new IIOImage(image, null, null), param);
    } finally {
      writer.dispose();
      outputStream.close();
    }
  }

  private BufferedImage rotate(BufferedImage image, int angle) {
    if (angle == 0)
      return image;

    boolean swapDimensions = (angle % 180) > 0;
    int newWidth = swapDimensions ? image.getHeight() : image.getWidth();
    int newHeight = swapDimensions ? image.getWidth() : image.getHeight();

    // TODO: Is ARGB needed for most images?
    BufferedImage result = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);

    AffineTransform transform = new AffineTransform();
    transform.translate((newWidth - image.getWidth()) / 2, (newHeight - image.getHeight()) / 2);
    transform.rotate(Math.toRadians(angle), image.getWidth() / 2, image.getHeight() / 2);

    Graphics2D graphics = result.createGraphics();
    graphics.setTransform(transform);
    graphics.drawImage(image, 0, 0, null);
    graphics.dispose();

    return result;
  }

  private void addImage(String fileName) {
    if (fileName != null) {
      ExtractedImage image = new ExtractedImage();
      image.setFilePath(fileName);
      image.setPageNumber(this.pageNumber);
      this.images.add(image);
    }
  }

  // Text-showing and inline image operators.
  private static String[] textOperators = new String[] { "TJ", "Tj", "BI" };

  /// Provides support for scanning for operators in PDF pages.
  private static class ContentScanner extends PDFStreamEngine {
    /// Indicates whether an operator was found.
    private boolean found;

    /// Determines whether an operator is present in a page.
    /// 
    /// @param page The page to inspect for operators.
    /// @param operatorNames The names of the operator to search for.
    /// @return Whether the page contains any occurrences of any of the operators. 
    static boolean containsOperators(final PDPage page, String... operatorNames) {
      final ContentScanner scanner = new ContentScanner(operatorNames);

      try {
        scanner.processPage(page);
      } catch (IOException | StopSignal e) {
        // Ignore
      }

      return scanner.found;
    }

    /// Creates the operator handlers and processor.
    /// 
    /// @param operatorNames The names of the operator to search for.
    public ContentScanner(String... operatorNames) {
      for (String operatorName : operatorNames) {
        addOperator(new OperatorHandler(operatorName));
      }
    }

    /// As soon as an operator is processed, we halt parsing the content stream.
    private class StopSignal extends RuntimeException {
    }

    /// Implements the handler for an operator.
    private class OperatorHandler extends OperatorProcessor {
      private String operatorName;

      /// Creates an instance of {@link OperatorHandler}.
      /// 
      /// @param operatorName The name of the operator to handle.
      OperatorHandler(String operatorName) {
        this.operatorName = operatorName;
      }

      /// Handles the <c>operator</c>.
      /// For any operator, this sets ContentScanner.found to true and halts further processing by throwing a halt signal.
      /// 
      /// @see org.apache.pdfbox.contentstream.operator.OperatorProcessor#process(org.apache.pdfbox.contentstream.operator.Operator, java.util.List)
      @Override
      public void process(Operator operator, List<COSBase> operands) {
        found = true;
        throw new StopSignal();

      }

      /// Gets the name of the operator handled by this instance.
      /// 
      /// @see org.apache.pdfbox.contentstream.operator.OperatorProcessor#getName()
      @Override
      public String getName() {
        return operatorName;
      }

    }

  }

}
