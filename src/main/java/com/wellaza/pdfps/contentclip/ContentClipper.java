/*
 * Rewrites a page's content stream so that vector paths touching the given clip regions are
 * removed or split. filterTokens walks the parsed tokens once and copies operands and operators
 * into outputTokens, tracking the transformation matrix through cm, q and Q. Path construction
 * operators go to handlePathOp. It first uses scanPathOperators to look ahead and learn whether
 * the path will be filled or used for clipping. It then drops rectangles that lie over a region,
 * drops whole filled subpaths whose bounds overlap one, or replaces stroked segments with the
 * pieces returned by findCrossings. Fields such as currentPoint, subpathStart, markIndex and the
 * pending flags are shared across these calls, so an instance serves one pass over one page.
 */
package com.wellaza.pdfps.contentclip;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import lombok.SneakyThrows;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdfwriter.ContentStreamWriter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.graphics.state.PDGraphicsState;
import org.apache.pdfbox.util.Matrix;

import com.wellaza.pdf.PageBoxes;

public class ContentClipper {
    /**
     * Tokens parsed from the page; tokenIndex points at the next one to read, and the look-ahead
     * helpers scan from there without consuming anything.
     */
    private List<Object> tokens;
    /**
     * Rewritten token list, returned only if some change was made.
     */
    private List<Object> outputTokens = new ArrayList<>();
    /**
     * Operands seen since the last operator; numberAt reads them from the end, so the last operand
     * is position 1.
     */
    private List operands = new ArrayList<>(6);
    private PDGraphicsState graphicsState;
    private Operator currentOperator;
    private String operatorName;
    private int tokenIndex = 0;
    /**
     * Set by scanPathOperators from the operators that end the current path: a fill means each
     * subpath is judged by its bounds, and a clip means the path is left unchanged.
     */
    private boolean fillPending;
    private boolean noClipPending;
    private boolean modified = false;
    /**
     * True if the path has been clipped and the current subpath still needs to be closed.
     */
    private boolean pathClipped = false;
    /**
     * Set when a filled path was clipped; its remaining path operators are dropped.
     */
    private boolean closePath = false;
    /**
     * True from the first constructor of a path until an operator other than a constructor or h
     * ends it; pathStarted tracks a subpath within it.
     */
    private boolean pathOpen = false;
    private boolean pathStarted = false;
    private final double tolerance;
    /**
     * Page-space bounds of the current subpath's points, reset at each subpath start and tested
     * when a filled subpath ends.
     */
    BoundsTracker pathTracker = new BoundsTracker();
    
    private Point2D subpathStart;
    /**
     * Index of tokens that constitute pending one or more pending path operations. This is an index into {@link #outputTokens}.
     */
    private int segmentStart = -1;
    /**
     * Current point in content stream coordinates.
     */
    private Point2D currentPoint;
    /**
     * Output index where the current subpath begins; removeClipOps deletes path tokens from here
     * when a filled subpath is dropped.
     */
    private int markIndex = -1;
    private final PDPage page;
    private final List<Rectangle2D.Double> clipRegions;
    
    public ContentClipper(PDPage page, List<Rectangle2D.Double> clipRegions, double tolerance) {
        this.page = page;
        this.clipRegions = clipRegions;
        this.tolerance = tolerance;
        Rectangle2D bounds = PageBoxes.getPageBounds(page, false);
        graphicsState = new PDGraphicsState(page.getBBox());
        // When the page bounds do not start at the origin, the matrix starts as a translation by
        // the negated corner, e.g. bounds at (10, 20) give translate(-10, -20).
        if (bounds.getX() != 0 || bounds.getY() != 0) {
            graphicsState.setCurrentTransformationMatrix(new Matrix(1, 0, 0, 1,
                    (float)-bounds.getX(), (float)-bounds.getY()));
        }
    }
    
    public static boolean clipPageContent(PDDocument document, PDPage page, List<Rectangle2D.Double> clipRegions, double tolerance) {
        boolean modified = false;
        // A null result means no path was changed; the page keeps its existing contents and false
        // is returned.
        List tokens = new ContentClipper(page, clipRegions, tolerance).filterTokens();
        if (tokens != null) {
            modified = true;
            
            PDStream newStream = new PDStream(document);
            writeStream(newStream, tokens);
            page.setContents(newStream);
        }
        return modified;
    }
    
    /**
     * Write the content stream to this stream.
     * @param stream
     * @param tokens 
     */
    @SneakyThrows
    private static void writeStream(PDStream stream, List<Object> tokens) {
        // The new stream is Flate-compressed, and @SneakyThrows lets an IOException from writing
        // pass unchecked.
        try (OutputStream out = stream.createOutputStream(COSName.FLATE_DECODE)) {
            final ContentStreamWriter contentStreamWriter = new ContentStreamWriter(out);
            contentStreamWriter.writeTokens( tokens );
        }
    }
    
    @SneakyThrows
    private List<Object> filterTokens() {
        final PDFStreamParser parser = new PDFStreamParser(page);
        Stack<PDGraphicsState> stack = new Stack<>();
        parser.parse();
        
        tokens = parser.getTokens();

        final int len = tokens.size();
        while (tokenIndex < len) {
            Object token = tokens.get(tokenIndex++);
            if (token instanceof Operator) {
                currentOperator = (Operator)token;
                operatorName = currentOperator.getName();
                boolean keep = false;
                boolean isPathOp = true;
                // Constructors are handled by handlePathOp; every other operator first finishes
                // any started subpath.
                if (PathOperators.PATH_CONSTRUCTORS.contains(operatorName)) {
                    keep = handlePathOp();
                } else {
                    // Any move left trailing in the output is removed before a non-constructor
                    // operator is written.
                    CurveSegment.removeTrailingMove(outputTokens);
                    isPathOp = PathOperators.PATH_OPERATORS.contains(operatorName);
                    // While the remaining path operators of a dropped filled subpath are being
                    // skipped, the first non-path operator ends that skipping.
                    if (closePath && !isPathOp) {
                        closePath = false;
                    }
                    if (pathStarted) {
                        closeSubpath();
                    }
                    // After h the current point returns to the subpath start and the path stays
                    // open; any other operator here ends the path.
                    if ("h".equals(operatorName)) {
                        currentPoint = subpathStart;
                    } else {
                        pathOpen = false;
                        if ("cm".equals(operatorName)) {
                            // The cm operands a b c d e f are read from the end, position 6 being
                            // a, and the new matrix is premultiplied onto the current one.
                            Matrix matrix = new Matrix(
                                    numberAt(operands, 6),
                                    numberAt(operands, 5),
                                    numberAt(operands, 4),
                                    numberAt(operands, 3),
                                    numberAt(operands, 2),
                                    numberAt(operands, 1));
                            graphicsState.setCurrentTransformationMatrix(matrix.multiply(graphicsState.getCurrentTransformationMatrix()));
                        } else if ("q".equals(operatorName)) {
                            // q saves a copy of the state so that Q can restore the matrix.
                            stack.push(graphicsState.clone());
                        } else if ("Q".equals(operatorName)) {
                            graphicsState = stack.pop();
                        }
                    }
                }
                // A non-path operator is always copied. A path operator is copied only when its
                // handler has not already dealt with it, it is not part of a dropped filled
                // subpath, and either the path is open or hasPendingOperands finds output.
                // pathOpen was just cleared for painting operators, so a paint whose path shrank
                // to nothing or to a lone move is dropped.
                if (!isPathOp || (pathOpen || hasPendingOperands()) && !keep && (!closePath || noClipPending)) {
                    outputTokens.addAll(operands);
                    // Once closeSubpath has written the closing segment explicitly, s (close and
                    // stroke) becomes S and h is dropped, so the path is not closed twice.
                    if ("s".equals(currentOperator.getName()) && pathClipped) {
                        token = Operator.getOperator("S");
                    }
                    if (!"h".equals(operatorName) || !pathClipped) {
                        outputTokens.add(token);
                    }
                }
                operands.clear();
            } else {
                operands.add(token);
            }
        }
        // A move left at the very end is removed before returning.
        if (modified) {
            CurveSegment.removeTrailingMove(outputTokens);
        }
        return modified ? outputTokens : null;
    }

    /**
     * If there are pending operands, but they do not constitute a line that will become a connection after clipping,
     * (i.e. they're not the only operands after a path constructor and before a pending path operator).
     * @return 
     */
    private boolean hasPendingOperands() {
        // Counts the tokens written since segmentStart; e.g. exactly x y m gives 3 with m last and
        // returns false, while x y m x y l gives 6 and returns true.
        final int pendingOperandCount = outputTokens.size() - segmentStart;
        if (pendingOperandCount == 3  // Only one point (moveTo)
                && "m".equals(operatorAt(outputTokens, 1))) {
            return false;
        }
        return pendingOperandCount > 0;
    }

    /**
     * Handle a path operator: {@code r {v y} m c l}
     * @return True if the operator should be kept.
     */
    private boolean handlePathOp() {
        // The first constructor of a path runs the look-ahead; the first constructor after a
        // finished subpath starts a new subpath.
        boolean startOfPath = false;
        if (!pathOpen) {
            scanPathOperators();
            startOfPath = true;
        } else if (!pathStarted) {
            beginSubpath();
            startOfPath = true;
        }
        // A rectangle over a region is not copied; a move to its corner is written in its place.
        if ("re".equals(operatorName)) {
            if (tryClipRect()) {
                // Done; add the move back to the stripped path and return
                CurveSegment.moveTo(outputTokens, currentPoint);
                return true;
            }
        } else {
            if ("m".equals(operatorName)) {
                if (!startOfPath) {
                    // Start a new path
                    beginSubpath();
                }
                // A new move replaces any move still trailing in the output.
                CurveSegment.removeTrailingMove(outputTokens);
            } else {
                if (tryClipSegments()) {
                    return true;
                }
            }
            // For m, l, c, v and y the last two operands are the end point, which becomes the
            // current point.
            currentPoint = new Point2D.Double(numberAt(operands, 2), numberAt(operands, 1));
        }
        return false;
    }

    /**
     * Starts a subpath for this rectangle and returns true if it overlaps a clip region.
     * 
     * @return
     */
    private boolean tryClipRect() {
        // The rectangle's corner x y are operands 4 and 3 counted from the end of the four.
        TextBounds textBounds = new TextBounds(operands, graphicsState.getCurrentTransformationMatrix(), page.getCropBox().getHeight());
        currentPoint = new Point2D.Double(numberAt(operands, 4), numberAt(operands, 3));
        beginSubpath();
        // A rectangle is a complete subpath, so pathStarted is cleared and the next constructor
        // begins a new one.
        pathStarted = false;
        markIndex = outputTokens.size();
        // Rectangles used for clipping are never dropped.
        if (textBounds.overlapsAnyRegion(clipRegions, tolerance) && !noClipPending) {
            modified = true;
            return true;
        }
        return false;
    }
    
    private Point2D toPageCoords(Point2D pt) {
        // Applies the current matrix, then flips y against the crop box height; e.g. an identity
        // matrix, height 792 and point (100, 700) give (100, 92).
        Point2D point = graphicsState.getCurrentTransformationMatrix().transformPoint((float)pt.getX(), (float)pt.getY());
        point.setLocation(point.getX(), page.getCropBox().getHeight() - point.getY());
        return point;
    }
    
    private boolean tryClipSegments() {
        final PathSegment segment = CurveSegment.create(currentPoint, operands, currentOperator);
        // Every segment's end point is added to the subpath bounds, even when nothing is clipped,
        // so a filled subpath is judged on all its points.
        pathTracker.include(toPageCoords(segment.getEnd()));

        // Paths used for clipping are left unchanged.
        if (noClipPending) {
            return false;
        }
        
        if (fillPending) {
            // All segments count
            if (nextOpEndsPath() && TextBounds.overlapsRatio(pathTracker.getBounds(), clipRegions, tolerance)) {
                closePath = true;
                removeClipOps(outputTokens, markIndex);
                modified = true;
                return true;
            }
        } else {
            // Replace crossing segments with lines
            List<PathSegment> crossings = segment.findCrossings(clipRegions,
                    graphicsState.getCurrentTransformationMatrix(),
                    page.getCropBox().getHeight());
            if (crossings != null) {
                modified = true;
                pathClipped = true;
                PathSegment lastChunk = null;
                
                // Each piece is appended from the running current point, and the last piece is
                // then passed to appendConnection.
                for (PathSegment crossing: crossings) {
                    crossing.appendSegment(outputTokens, currentPoint);
                    lastChunk = crossing;
                    currentPoint = crossing.getEnd();
                }
                segment.appendConnection(outputTokens, lastChunk);
                // The current point is taken from the last x y written before the final operator;
                // e.g. output ending 50 60 l gives (50, 60).
                currentPoint = new Point2D.Double(numberAt(outputTokens, 3), numberAt(outputTokens, 2));
                return true;
            }
        }
        return false;
    }
    
    /**
     * Remove path operators and their operands from {@code pos} to the end of the list.
     * @param tokens
     * @param pos 
     */
    private static void removeClipOps(List<Object> tokens, int pos) {
        // operands counts the tokens since the last operator met in this scan.
        int operands = 0;
        while (pos < tokens.size()) {
            Object token = tokens.get(pos++);
            if (token instanceof Operator) {
                String opName = ((Operator)token).getName();
                // E.g. for 1 2 m 3 4 l from pos, m and 1 2 are removed and pos steps back by
                // three, then 3 4 l goes the same way; a non-path operator and its operands stay.
                if (PathOperators.PATH_OPERATORS.contains(opName)) {
                    tokens.remove(pos - 1);
                    for (int i = 1; i <= operands; i++) {
                        tokens.remove(pos -1 -i);
                    }
                    pos -= 1 + operands;
                }
                operands = 0;
            } else {
                operands++;
            }
        }
    }
    
    /**
     * Starts a new subpath at the start point of the current operator.
     */
    private void beginSubpath() {
        pathStarted = true;
        markIndex = outputTokens.size();
        closePath = false;
        pathClipped = false;
        
        subpathStart = null;
        // The start is the m point or the rectangle corner; for any other constructor it is the
        // current point, and a move there is written so the subpath has its own start in the
        // output.
        if ("m".equals(operatorName) && operands.size() >= 2) {
            subpathStart = new Point2D.Double(numberAt(operands, 2), numberAt(operands, 1));
        } else if ("re".equals(operatorName) && operands.size() >= 4) {
            subpathStart = new Point2D.Double(numberAt(operands, 4), numberAt(operands, 3));
        } else {
            subpathStart = currentPoint;
            CurveSegment.moveTo(outputTokens, currentPoint);
        }
        // The tracker bounds restart at the start point in page coordinates.
        pathTracker.reset(toPageCoords(subpathStart));
    }
    
    private void closeSubpath() {
        pathStarted = false;
        // Only closing operators on a path that is not filled are handled here; a filled subpath
        // is judged whole in tryClipSegments.
        if (!fillPending && ("h".equals(operatorName) || "s".equals(currentOperator.getName()))) {
            // read ends with the current operator, so positions 2 and 5 from its end match x0 y0 m
            // x1 y1 l h, a single line that is closed; that case is left unchanged.
            final List<Object> read = tokens.subList(0, tokenIndex);
            if (read.size() >= 5
                    && "l".equals(operatorAt(read, 2))
                    && "m".equals(operatorAt(read, 5))) {
                return;
            }
            
            if (subpathStart != null) {
                // The closing line from the current point back to the start is written explicitly
                // so it can be split like other segments; pathClipped then makes the loop drop h
                // or turn s into S.
                if (!CurveSegment.isNear(subpathStart, currentPoint)) {
                    // Not closed, close it.
                    PathSegment segment = new PathSegment(currentPoint, subpathStart);
                    List<PathSegment> crossings = segment.findCrossings(clipRegions,
                            graphicsState.getCurrentTransformationMatrix(), page.getCropBox().getHeight());
                    if (crossings == null) {
                        if (pathClipped) {
                            // Just add the line without a split.
                            crossings = Collections.singletonList(segment);
                        } else {
                            // No intersections in the middle, no clipping at the start or end. We're done.
                            return;
                        }
                    }
                    pathClipped = true;
                    for (PathSegment crossing: crossings) {
                        crossing.appendSegment(outputTokens, currentPoint);
                        this.currentPoint = crossing.getEnd();
                    }
                    // If the last piece stops short of the start, a move there restores the
                    // current point that h would have given.
                    if (!CurveSegment.isNear(subpathStart, currentPoint)) {
                        // Move back to the beginning.
                        CurveSegment.moveTo(outputTokens, subpathStart);
                    }
                }
            }
        }
    }

    /**
     * Looks only at the next operator: m, re or any non-constructor ends the current subpath, as
     * does the end of the stream; another segment operator returns false.
     */
    private boolean nextOpEndsPath() {
        int pos = tokenIndex;
        while (pos < tokens.size()) {
            Object token = tokens.get(pos++);
            if (token instanceof Operator) {
                String opName = ((Operator)token).getName();
                if ("m".equals(opName) || "re".equals(opName) || !PathOperators.PATH_CONSTRUCTORS.contains(opName)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Marks where the new path starts in the output, then scans ahead without consuming.
     * Constructors and h before the first other operator belong to this path, and a constructor
     * after that starts the next path, where the scan stops. E.g. 0 0 m 9 9 l W n 1 1 m sets
     * noClipPending if W is a clip operator, and the scan stops at the second m.
     */
    private void scanPathOperators() {
        segmentStart = outputTokens.size();
        pathOpen = true;
        beginSubpath();
        noClipPending = false;
        fillPending = false;
        boolean foundNonPathOp = false;
        int pos = tokenIndex;
        while (pos < tokens.size()) {
            Object token = tokens.get(pos++);
            if (token instanceof Operator) {
                final String opName = ((Operator)token).getName();
                if (PathOperators.PATH_CONSTRUCTORS.contains(opName) 
                        || "h".equals(opName)) {
                    // A new path begins after the operators of this one
                    if (foundNonPathOp) {
                        break;
                    }
                } else {
                    foundNonPathOp = true;
                    if (PathOperators.CLIP_OPERATORS.contains(opName)) {
                        noClipPending = true;
                    } else if (PathOperators.FILL_OPERATORS.contains(opName)) {
                        fillPending = true;
                    }
                }
            }
        }
    }

    /**
     * posExt counts from the end of the list, 1 being the last element; that element must be a
     * COSNumber, or the cast throws ClassCastException.
     */
    static float numberAt(List list, int posExt) {
        COSNumber num = (COSNumber)list.get(list.size() - posExt);
        return num.floatValue();
    }
    
    /**
     * Counts the same way; returns null when that element is not an operator.
     */
    static String operatorAt(List list, int posExt) {
        Object obj = list.get(list.size() - posExt);
        return obj instanceof Operator ? ((Operator)obj).getName() : null;
    }
    
    @SneakyThrows
    static void printTokens(String label, PDPage page) {
        System.out.println(label);
        final PDFStreamParser parser = new PDFStreamParser(page);
        Object token;
        while ((token = parser.parseNextToken()) != null) {
            System.out.print("\"" + tokenText(token) + "\",");
        }
        System.out.println();
    }
    
    static String tokenText(Object token) {
        if (token instanceof Operator) {
            return ((Operator)token).getName();
        } else if (token instanceof COSNumber) {
            // Numbers go through doubleValue and are cut to two decimals; other tokens print their
            // own text.
            return truncateDecimals(Double.toString(((COSNumber)token).doubleValue()));
        } else {
            return token.toString();
        }
    }
    
    static String truncateDecimals(String number) {
        int periodPos = number.indexOf(".");
        // Cuts without rounding to at most two digits after the point: 1.999 gives 1.99, and 2.0
        // is unchanged.
        if (periodPos > -1 && number.length() > periodPos + 3) {
            return number.substring(0, periodPos + 3);
        } else {
            return number;
        }
    }
}
