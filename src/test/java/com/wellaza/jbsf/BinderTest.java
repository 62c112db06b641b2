/*
 * Tests how the service configuration is bound. bind fills a Config from a properties object with
 * initFrom, then passes it and a data object to b_2.b. The tests check converted values, defaults,
 * nested arrays, and the errors raised for missing or wrong input. Both objects come from JSON
 * that Gson parses into plain maps.
 */
package com.wellaza.jbsf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.Gson;
import com.wellaza.jbsf.errors.JbsfErrorDetailsException;

import java.util.Map;

import org.junit.jupiter.api.Test;

class BinderTest {

    enum Mode { normal, draft }

    public static class Item {
        @JbsfConfigProperty(defaultValue = "0-")
        public String pages;

        @JbsfConfigProperty(defaultValue = "0")
        public int angle;
    }

    public static class Config extends JbsfConfiguration {
        /**
         * The data key for this field is src, not source, as the first test and the missing-input
         * error at src show.
         */
        @JbsfConfigProperty(name = "src")
        public String source;

        /**
         * Not required, so absent data leaves it null rather than raising MissingInput.
         */
        @JbsfConfigProperty(requiredInRuntime = false)
        public String pages;

        @JbsfConfigProperty(defaultValue = "normal")
        public Mode mode;

        @JbsfConfigProperty(defaultValue = "0.5")
        public float opacity;

        @JbsfConfigProperty(defaultValue = "11")
        public String fontSize;

        @JbsfConfigProperty(requiredInRuntime = false)
        public Item[] items;

        @JbsfConfigProperty(requiredInRuntime = false)
        public String[][] lines;

        /**
         * Taken from the properties when the data lacks it: properties true with no data gives
         * true, while data false overrides properties true.
         */
        @JbsfConfigProperty(inProperties = true, defaultValue = "false")
        public boolean sort;
    }

    private static Map<String, ?> json(String json) {
        // Gson turns JSON numbers in an untyped map into Double, so the binder receives 12 as 12.0
        // and 90 as 90.0.
        return new Gson().fromJson(json, Map.class);
    }

    private static Config bind(String properties, String data) {
        Config config = new Config();
        config.initFrom(json(properties), false);
        b_2.b(config, json(data), false);
        return config;
    }

    private static JbsfErrorDetailsException refused(String properties, String data) {
        return assertThrows(JbsfErrorDetailsException.class, () -> bind(properties, data));
    }

    @Test
    void valuesDefaultsAndNestedObjectsAreBound() {
        // Strings convert to numbers and numbers to strings, and a missing nested pages takes its
        // default. The address in the data is ignored in favour of the one in the properties,
        // threadCount auto binds as 0, and fields not given keep base defaults such as the
        // 300-second timeout.
        Config config = bind("{\"address\":\"127.0.0.1\",\"threadCount\":\"auto\",\"sort\":true,\"port\":8080}",
                "{\"src\":\"a.pdf\",\"mode\":\"draft\",\"opacity\":\"0.25\",\"fontSize\":12,"
                        + "\"items\":[{\"angle\":90},{\"pages\":\"1\",\"angle\":\"180\"}],\"lines\":[[\"a\",\"b\"]],"
                        + "\"address\":\"0.0.0.0\"}");
        assertEquals("a.pdf", config.source);
        assertNull(config.pages);
        assertEquals(Mode.draft, config.mode);
        assertEquals(0.25f, config.opacity);
        assertEquals("12", config.fontSize);
        assertEquals("0-", config.items[0].pages);
        assertEquals(90, config.items[0].angle);
        assertEquals(180, config.items[1].angle);
        assertArrayEquals(new String[][] {{"a", "b"}}, config.lines);
        assertEquals(0, config.threadCount);
        assertEquals(8080, config.port);
        assertEquals(300, config.requestTimeoutSeconds);
        assertEquals("127.0.0.1", config.address);
        assertEquals(true, config.sort);
        assertEquals(false, bind("{\"address\":\"a\",\"sort\":true}", "{\"src\":\"a\",\"sort\":false}").sort);
        assertEquals(Mode.normal, bind("{\"address\":\"a\"}", "{\"src\":\"a\"}").mode);
    }

    @Test
    void missingAndInvalidValuesAreRefused() {
        // Missing required src gives error number 480 and code MissingInput, pointing at src.
        JbsfErrorDetailsException missing = refused("{\"address\":\"a\"}", "{}");
        assertEquals("MissingInput", missing.getJbsfError().getErrorCode());
        assertEquals(480, missing.getErrorNumber());
        assertEquals("src", missing.getAt());

        JbsfErrorDetailsException badEnum = refused("{\"address\":\"a\"}", "{\"src\":\"a\",\"mode\":\"other\"}");
        assertEquals("InvalidInput", badEnum.getJbsfError().getErrorCode());
        // The expected values list the enum constants in declaration order, joined by commas.
        assertEquals("normal,draft", badEnum.getJbsfError().getErrorDetails().getExpected().get("values"));

        assertEquals("number", refused("{\"address\":\"a\"}", "{\"src\":\"a\",\"opacity\":\"x\"}")
                .getJbsfError().getErrorDetails().getExpected().get("type"));
        // A fractional number for an int field is refused, and the position names both the array
        // index and the field.
        assertEquals("items[0].angle", refused("{\"address\":\"a\"}", "{\"src\":\"a\",\"items\":[{\"angle\":1.5}]}").getAt());
        assertEquals("array", refused("{\"address\":\"a\"}", "{\"src\":\"a\",\"items\":{}}")
                .getJbsfError().getErrorDetails().getExpected().get("type"));
        assertEquals("object", refused("{\"address\":\"a\"}", "{\"src\":\"a\",\"items\":[1]}")
                .getJbsfError().getErrorDetails().getExpected().get("type"));
        // Properties without an address are refused with 580, whereas the data errors above give
        // 480.
        assertEquals(580, refused("{}", "{\"src\":\"a\"}").getErrorNumber());
    }
}
