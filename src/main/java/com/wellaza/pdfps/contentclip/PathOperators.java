/*
 * Groups PDF operator names into fixed-size lists: path construction, fill and fill-and-stroke
 * painting, all path building and painting operators together, and clipping.
 */
package com.wellaza.pdfps.contentclip;

import java.util.Arrays;
import java.util.List;

public class PathOperators
{
    public static final List<String> PATH_CONSTRUCTORS = Arrays.asList( "m", "l", "c", "v", "y", "re" );
    public static final List<String> FILL_OPERATORS = Arrays.asList( "f", "F", "f*", "b", "b*", "B", "B*" );
    public static final List<String> PATH_OPERATORS =
            Arrays.asList( "c", "v", "y", "s", "S", "h", "m", "re", "l", "f", "F", "f*", "b", "b*", "B", "B*" );
    public static final List<String> CLIP_OPERATORS = Arrays.asList( "W", "W*" );
}
