/*
 * A Log4j 2 layout plugin that turns each log event into one JSON object. The object holds a
 * numeric level and either the MapMessage entries or the formatted message plus alternating
 * key/value parameters. It also holds a UTC timestamp, any throwable with its causes, the thread
 * name, and fields from the current JbsfRequestContext. Gson serializes the map in compact or
 * pretty-printed form and appends the configured line ending. When complete is set, the header and
 * footer add an opening and a closing square bracket around the output.
 */
package com.wellaza.jbsf.log4j2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.AbstractStringLayout;
import org.apache.logging.log4j.message.MapMessage;
import org.apache.logging.log4j.message.Message;

/**
 * Formats a client stats log entry in JSON format
 * with common fields for all PCC services.
 *
 */
@Plugin(name = "CustomJsonLayout", category = "Core", elementType = "layout", printObject = true)
public final class CustomJsonLayout extends AbstractStringLayout {

    private static final long serialVersionUID = 1L;
    protected static final String DEFAULT_EOL = "\r\n";
    protected static final String COMPACT_EOL = "";
    /**
     * Empty only when compact is true and eventEol is false; otherwise CRLF, which covers every
     * non-compact layout whatever eventEol says.
     */
    protected final String eol;
    protected final boolean compact;
    protected final boolean complete;
    private final Gson gson;
    /**
     * The Z is a literal after formatting in UTC; epoch millisecond 0 gives
     * "1970-01-01T00:00:00.000Z".
     */
    private static final DateTimeFormatter DATE_FORMAT;

    /**
     * Content Type for JSON.
     */
    static final String CONTENT_TYPE = "application/json";

    static {
        DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    }

    /**
     * Creates the layout.
     *
     * @param locationInfo
     *        Not used.
     * @param properties
     *        Not used.
     * @param complete
     *        If true, includes the JSON header and footer.
     * @param compact
     *        If true, does not use indentation, and no end-of-line unless eventEol is set.
     * @param eventEol
     *        If true, forces an EOL after each event in compact mode.
     * @param charset
     *        The character set to use.
     */
    protected CustomJsonLayout(
            final boolean locationInfo,
            final boolean properties,
            final boolean complete,
            final boolean compact,
            final boolean eventEol,
            final Charset charset) {
        super(charset);
        this.compact = compact;
        this.complete = complete;
        this.eol = compact && !eventEol ? COMPACT_EOL : DEFAULT_EOL;
        // Compact mode uses a default Gson with single-line output; otherwise pretty printing adds
        // indentation and newlines inside each object.
        if (compact) {
            this.gson = new Gson();
        } else {
            this.gson = new GsonBuilder().setPrettyPrinting().create();
        }
    }

    @Override
    public String toSerializable(LogEvent event) {

        // A HashMap, so field order in the JSON follows hash order, not the order of the puts
        // below.
        Map<String, Object> map = new HashMap<>();
        map.put("level", getLevelValue(event.getLevel()));

        Message msg = event.getMessage();
        // All MapMessage entries are copied, so a key such as "level" in the message overwrites
        // the computed level. Keys put afterwards, such as "time", "tid" and "taskid", win over
        // the same keys from the message.
        if (msg instanceof MapMessage) {
            MapMessage mapMessage = (MapMessage) msg;
            map.putAll(mapMessage.getData());
        } else {
            // use fixed message
            String message = event.getMessage().getFormattedMessage();
            if (message != null && !message.isEmpty()) {
                map.put("message", message);
            }

            // Parameters are paired: ["version","1.2","os","Linux"] yields version=1.2 and
            // os=Linux. An odd trailing element is dropped, and a null key becomes "null" through
            // String.valueOf.
            Object args[] = event.getMessage().getParameters();
            if (args != null && args.length > 0) {
                for (int i = 0; i + 1 < args.length; i += 2) {
                    map.put(String.valueOf(args[i]), args[i + 1]);
                }
            }
        }

        map.put("time", DATE_FORMAT.format(Instant.ofEpochMilli(event.getTimeMillis())));

        if (event.getThrown() != null) {
            map.put("error", wrapThrowable(event.getThrown()));
        }
        map.put("tid", event.getThreadName());

        // current() is dereferenced without a null check, so it must return a context on every
        // thread that logs.
        com.wellaza.jbsf.JbsfRequestContext jbsfRequestContext = com.wellaza.jbsf.JbsfRequestContext.current();
        if (jbsfRequestContext.getLabel() != null) {
            map.put("name", jbsfRequestContext.getLabel());
        }
        if (jbsfRequestContext.getParentContext() != null) {
            map.put("parent", jbsfRequestContext.getParentContext());
        }
        // A non-null request id always overwrites "gid". With a null request id, a "gid" from the
        // message is kept; if there is none, "gid" is put with a null value.
        if (jbsfRequestContext.getRequestId() != null || map.get("gid") == null) {
            map.put("gid", jbsfRequestContext.getRequestId());
        }
        // Always put last, so it overrides any "taskid" key from the message.
        map.put("taskid", jbsfRequestContext.getSequenceNumber());

        return gson.toJson(map) + eol;
    }

    /**
     * Recurses through the cause chain and stops only when a cause is null or is the throwable
     * itself. Each level's stackTrace is the full printStackTrace text, which already includes its
     * own "Caused by" sections.
     */
    private static JsonObject wrapThrowable(Throwable throwable) {
        final JsonObject json = new JsonObject();
        json.addProperty("message", throwable.getMessage());
        final StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        json.addProperty("stackTrace", sw.getBuffer().toString());

        if (throwable.getCause() != null && throwable.getCause() != throwable) {
            json.add("cause", wrapThrowable(throwable.getCause()));
        }

        return json;
    }

    /**
     * TRACE through ERROR map to 10 to 50 in steps of 10. FATAL, OFF, ALL and any custom level all
     * fall through to 60.
     */
    private static int getLevelValue(Level level) {
        if (Level.TRACE.equals(level)) { return 10; }

        if (Level.DEBUG.equals(level)) { return 20; }

        if (Level.INFO.equals(level)) { return 30; }

        if (Level.WARN.equals(level)) { return 40; }

        if (Level.ERROR.equals(level)) { return 50; }

        return 60;
    }

    @Override
    public byte[] getHeader() {
        // Outputs "[" followed by eol; in compact mode without eventEol, that is just "[".
        if (!this.complete) {
            return null;
        }
        final StringBuilder buf = new StringBuilder();
        buf.append('[');
        buf.append(this.eol);
        return getBytes(buf.toString());
    }

    @Override
    public byte[] getFooter() {
        if (!this.complete) {
            return null;
        }
        // Mirrors the header: eol, "]", eol, so compact mode without eventEol gives just "]".
        return getBytes(this.eol + ']' + this.eol);
    }

    @Override
    public Map<String, String> getContentFormat() {
        final Map<String, String> result = new HashMap<>();
        result.put("version", "2.0");
        return result;
    }

    @Override
    public String getContentType() {
        // With the default charset this gives "application/json; charset=UTF-8".
        return CONTENT_TYPE + "; charset=" + this.getCharset();
    }

    @PluginFactory
    public static CustomJsonLayout createLayout(
            @PluginAttribute(value = "locationInfo", defaultBoolean = false) final boolean locationInfo,
            @PluginAttribute(value = "properties", defaultBoolean = false) final boolean properties,
            @PluginAttribute(value = "complete", defaultBoolean = false) final boolean complete,
            @PluginAttribute(value = "compact", defaultBoolean = false) final boolean compact,
            @PluginAttribute(value = "eventEol", defaultBoolean = false) final boolean eventEol,
            @PluginAttribute(value = "charset", defaultString = "UTF-8") final Charset charset) {
        // Each attribute left out of the configuration takes its default: false for the flags and
        // UTF-8 for the charset.
        return new CustomJsonLayout(locationInfo, properties, complete, compact, eventEol, charset);
    }

    /**
     * Default charset is "UTF-8".
     *
     * @return a JSON layout
     *
     */
    public static CustomJsonLayout createDefaultLayout() {
        // Pretty-printed output with CRLF after each event and no array header or footer.
        return new CustomJsonLayout(false, false, false, false, false, StandardCharsets.UTF_8);
    }
}
