/*
 * Checks PageNumberTokens.replaceTokens for page 7 of 12. A token may add an offset and zero-pad
 * to a width, so {{pageCount+1,4}} gives 0013.
 */
package com.wellaza.pdfps.render.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PageNumberTokensTest {

    @Test
    void eachTokenKeepsItsOwnOffsetAndWidth() {
        assertEquals("Page 007 of 12 / 17 / 0013 / 9",
                PageNumberTokens.replaceTokens(
                        "Page {{pageNumber,3}} of {{pageCount}} / {{10+pageNumber}} / {{pageCount+1,4}} / {{pageNumber+2}}",
                        7, 12));
    }
}
