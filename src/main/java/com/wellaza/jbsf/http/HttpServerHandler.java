/*
 * Handles HTTP POST calls on a Netty channel. It parses a /service/method path, gathers body
 * chunks into a per-channel buffer and decodes the JSON body. Once the last chunk arrives it runs
 * the call on the I/O thread for a few prioritized methods, or hands it to the pooled executor
 * otherwise. handleRequest invokes the server, and sendResponseAndClose writes one reply and
 * closes the channel. Per-request state lives in channel attributes: the parsed request, the body
 * buffer, the request context and a closed flag. Exceptions thrown while reading reach
 * exceptionCaught, which turns them into a status and a JSON error body.
 */
package com.wellaza.jbsf.http;

import com.wellaza.jbsf.JbsfMethod;
import com.wellaza.jbsf.JbsfRequestContext;
import com.wellaza.jbsf.d;
import com.wellaza.jbsf.e;
import com.wellaza.jbsf.errors.JbsfErrorDetailsException;
import com.wellaza.jbsf.errors.JbsfException;
import com.wellaza.jbsf.metrics.JbsfMetrics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpContent;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.LastHttpContent;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.util.AttributeKey;
import io.netty.util.CharsetUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;

class HttpServerHandler extends SimpleChannelInboundHandler<Object> implements f {

    private static final d logger = new d(LogManager.getLogger(b.class));
    /**
     * Only ever reset to length zero for each new request; nothing is appended to it.
     */
    private final StringBuilder buf = new StringBuilder();
    /**
     * Custom status whose code comes from the input error number, used as the default status in
     * ErrorWrapper.
     */
    private static final HttpResponseStatus STATUS_BAD_REQUEST_480 = new HttpResponseStatus(JbsfException.INPUT_ERROR_NUMBER, "Request failed due to a problem with the request itself.");
    /**
     * Custom status whose code comes from the server error number, used in getErrorWrapper for any
     * exception that is not a JbsfException.
     */
    private static final HttpResponseStatus STATUS_SERVER_ERROR_580 = new HttpResponseStatus(JbsfException.SERVER_ERROR_NUMBER, "Request failed due to a problem on the server.");
    private static final AttributeKey<e> JBSF_REQUEST_ATTRIBUTE_KEY = AttributeKey.<e>valueOf("jbsfRequest");
    /**
     * Set by close and read by isContextClosed, so late chunks or interrupted jobs on a closed
     * channel end quietly instead of answering.
     */
    private static final AttributeKey<Boolean> CTX_CLOSED_ATTRIBUTE_KEY = AttributeKey.<Boolean>valueOf("ctxClosed");
    private static final String INFO_METHOD_NAME = "info";
    /**
     * Calls to these method names skip the pooled executor, so they can still be answered while
     * the pool is busy.
     */
    private static final Set<String> PRIORITIZED_METHODS = new HashSet<String>(Arrays.asList(INFO_METHOD_NAME, "setRequestTimeout", "unblockDelays"));
    private static final AttributeKey<ByteArrayOutputStream> ATT_BODY_BUF = AttributeKey.valueOf("Wellaza-Body-Buffer");
    private static final AttributeKey<JbsfRequestContext> ATT_JBSF_REQUEST_CONTEXT = AttributeKey.valueOf("Wellaza-Jbsf-Request-Context");
    /**
     * Gson used for every response: NaN becomes 0, while infinities and values below 1 (including
     * all negatives) pass unchanged. Other values are rounded half-up to two decimals, so 3.14159
     * is sent as 3.14 and 1.5 as 1.50.
     */
    private static final Gson floatRoundingGson = new GsonBuilder()
            .registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
                public JsonElement toJsonElement(Double d, Type type, JsonSerializationContext jsc) {
                    if (d.isNaN()) {
                        return new JsonPrimitive(0);
                    } else if (d.isInfinite() || d < 1) {
                        return new JsonPrimitive(d);
                    } else {
                        // new BigDecimal(d) uses the exact binary value of the double, so
                        // halfway-looking inputs may round down when their binary form lies just
                        // below the half.
                        return new JsonPrimitive(new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP));
                    }
                }

                @Override
                public JsonElement serialize(Double t, Type type, JsonSerializationContext jsc) {
                    return toJsonElement(t, type, jsc);
                }
            })
            .registerTypeAdapter(Float.class, new JsonSerializer<Float>() {
                public JsonElement toJsonElement(Float d, Type type, JsonSerializationContext jsc) {
                    if (d.isNaN()) {
                        return new JsonPrimitive(0);
                    } else if (d.isInfinite() || d < 1) {
                        return new JsonPrimitive(d);
                    } else {
                        // The Float is widened to double before the BigDecimal is built, so the
                        // same exact-binary rounding applies.
                        return new JsonPrimitive(new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP));
                    }
                }

                @Override
                public JsonElement serialize(Float t, Type type, JsonSerializationContext jsc) {
                    return toJsonElement(t, type, jsc);
                }
            })
            .create();

    private int port;
    private com.wellaza.jbsf.f jbsfServer;
    private g pooledExecutor;

    public HttpServerHandler(int port, com.wellaza.jbsf.f jbsfServer, g pooledExecutor) {
        this.port = port;
        this.jbsfServer = jbsfServer;
        this.pooledExecutor = pooledExecutor;
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) {
        ctx.flush();
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) {

        if (msg instanceof HttpRequest) {
            HttpRequest request = (HttpRequest) msg;

            // Only accept POST
            if (request.getMethod() != HttpMethod.POST) {
                throw new JbsfException("InvalidInput", HttpResponseStatus.METHOD_NOT_ALLOWED.code());
            }

            logger.a(request.getMethod().name(), port, request.getUri());
            e req = new e();
            req.a(request.headers());
            // Passing false starts a fresh context with no parent and stores it on the channel, so
            // later calls can use it as their parent.
            initContext(req, ctx, false);

            QueryStringDecoder queryStringDecoder = new QueryStringDecoder(request.getUri());
            // Resets the per-handler builder; it is not used again for this request.
            buf.setLength(0);
            final String uri = queryStringDecoder.path();
            if (!uri.startsWith("/")) {
                throw new JbsfErrorDetailsException("InvalidInput", HttpResponseStatus.NOT_FOUND.code(), "querystring", null);
            }

            Map<String, List<String>> params = queryStringDecoder.parameters();
            // Any query parameter rejects the request with 404, because the whole call must be in
            // the path and the body.
            if (params.size() > 0) {
                throw new JbsfErrorDetailsException("InvalidInput", HttpResponseStatus.NOT_FOUND.code(), "querystring", null);
            }

            // For "/svc/run", path is "svc/run", slash is 3, service is "svc" and method is "run".
            // "/svc" gives slash -1 and "//run" gives slash 0, and both are rejected.
            String path = uri.substring(1);    // skip '/'
            int slash = path.indexOf('/');
            if (slash < 1 || path.indexOf('?') > -1) {
                throw new JbsfErrorDetailsException("InvalidInput", HttpResponseStatus.NOT_FOUND.code(), "querystring", "service");
            }

            String service = path.substring(0, slash);
            String method = path.substring(slash + 1);
            // A deeper path such as "/a/b/c" leaves "b/c" as the method and is rejected with a 404
            // naming the method.
            if (method.indexOf('/') > -1) {
                throw new JbsfErrorDetailsException("InvalidInput", HttpResponseStatus.NOT_FOUND.code(), "querystring", "method");
            }

            req.c(service);
            JbsfRequestContext.current().setLabel(service);
            req.b(method);
            // Stored so the last-chunk branch, which may arrive in a later message, can find the
            // parsed request.
            ctx.attr(JBSF_REQUEST_ATTRIBUTE_KEY).set(req);
        }

        if (msg instanceof HttpContent) {
            HttpContent httpContent = (HttpContent) msg;
            ByteArrayOutputStream bodyBuffer = getBodyBuffer(ctx);
            ByteBuf buf = httpContent.content();
            try {
                // Copies every readable byte of this chunk into the channel's body buffer, which
                // builds up across chunks until the last one.
                buf.readBytes(bodyBuffer, buf.readableBytes());
            } catch (IOException ex) {
                throw new JbsfException(ex);
            }
        }

        if (msg instanceof LastHttpContent) {
            try {
                if (JbsfMetrics.getClient() != null) {
                    JbsfMetrics.getClient().recordHistogramValue("Histogram.HttpRequestSize", getBodyBuffer(ctx).size());
                }

                e req = ctx.attr(JBSF_REQUEST_ATTRIBUTE_KEY).get();
                // No stored request means the head was never accepted. If the channel was already
                // closed by an earlier error this chunk is dropped; otherwise a generic error is
                // raised.
                if (req == null) {
                    if (isContextClosed(ctx)) {
                        return;
                    }
                    throw new JbsfException();
                }

                String content = null;
                try {
                    content = new String(getBodyBuffer(ctx).toByteArray(), "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    throw new JbsfException(ex);
                }

                DataWrapper dataWrapper = null;
                // An empty body leaves dataWrapper null and gives the request an empty map.
                if ((content != null) && !content.isEmpty()) {
                    try {
                        dataWrapper = new Gson().fromJson(content, DataWrapper.class);
                    } catch (JsonSyntaxException ex) {
                        throw new JbsfException("InvalidInput", JbsfException.INPUT_ERROR_NUMBER, "Data is not a valid JSON");
                    }
                    Map data = null;
                    try {
                        // A "data" value that is not a JSON object fails this cast and is reported
                        // as an input error expecting type object.
                        data = (Map) dataWrapper.getData();
                    } catch (ClassCastException ex) {
                        JbsfErrorDetailsException error = new JbsfErrorDetailsException("InvalidInput", JbsfException.INPUT_ERROR_NUMBER, "body", "data");
                        error.getJbsfError().getErrorDetails().setExpectedEntry("type", "object");
                        throw error;
                    }
                    // A body without a data entry still yields an empty map, so the request never
                    // receives null data.
                    if (data == null) {
                        data = Collections.EMPTY_MAP;
                    }
                    req.a(data);
                } else {
                    req.a(Collections.EMPTY_MAP);
                }

                // Prioritized methods bypass the pooled executor
                if (PRIORITIZED_METHODS.contains(req.b())) {
                    // When the executor reports two or more, an info call gets no reply: the
                    // channel is deregistered, so the caller times out instead of seeing a healthy
                    // answer.
                    if (INFO_METHOD_NAME.equals(req.b()) && ((pooledExecutor.a() >= 2))) {
                        logger.warn("Info call will timeout, since service is unhealthy.", "stuckThreads", pooledExecutor.a());
                        ctx.deregister();
                    } else {
                        // handled on the current thread
                        handleRequest(ctx, req, dataWrapper);
                    }
                } else {
                    pooledExecutor.a(ctx, req, dataWrapper);
                }
            } finally {
                // Runs whether the request was handled, queued or failed, so this thread never
                // keeps the context started in initContext.
                clearContext();
            }
        }
    }

    /**
     * Invokes the server with the parsed request and replies with the result wrapped as data, or
     * with an empty body when the server returns EMPTY_BODY. The elapsed time is recorded as a
     * metric even when the call throws.
     */
    public void handleRequest(ChannelHandlerContext ctx, e req, DataWrapper dataWrapper) {
        long start = System.currentTimeMillis();
        try {
            JbsfRequestContext.current().setLabel(req.a());
            if (dataWrapper != null) {
                logger.a(dataWrapper);
            }
            logger.a();
            Object response = jbsfServer.a(req);

            // if a destination file is given, write the result there and send an empty response
            String destFilePath = (String) req.c().get("dest");
            if ((destFilePath != null) && !destFilePath.isEmpty()) {
                try {
                    org.apache.commons.io.FileUtils.writeStringToFile(new File(destFilePath),
                            toResponseJson(response),
                            "UTF-8");
                    response = JbsfMethod.EMPTY_BODY;
                } catch (IOException ex) {
                    throw new JbsfErrorDetailsException("InvalidInput", JbsfException.INPUT_ERROR_NUMBER, "body", "dest", ex);
                }
            }

            sendResponseAndClose(ctx, (response == JbsfMethod.EMPTY_BODY) ? null : new DataWrapper(response), HttpResponseStatus.OK);
        } finally {
            if (JbsfMetrics.getClient() != null) {
                long end = System.currentTimeMillis();
                // The metric name joins the request's two lowercased labels, so different letter
                // case maps to the same timer.
                final String taskName =
                        "Task.Http.Post" +
                                "." + req.a().toLowerCase() +
                                "_" + req.b().toLowerCase();
                JbsfMetrics.getClient().recordExecutionTime(taskName, (end - start));
            }
        }
    }

    public void initContext(e req, ChannelHandlerContext ctx) {
        initContext(req, ctx, true);
    }

    /**
     * Reads the four propagation headers and rejects the request when the gid header is not a
     * valid 16-byte id. With inheritParent the new context takes the channel's stored context
     * sequence number as its parent (-1 when none). Without it, the new context becomes the
     * channel's stored one.
     */
    public void initContext(e req, ChannelHandlerContext ctx, boolean inheritParent) {
        String pname = req.a(j.WELLAZA_HEADER_PNAME);
        String ppid = req.a(j.WELLAZA_HEADER_PPID);
        String ptaskid = req.a(j.WELLAZA_HEADER_PTASKID);
        String gid = req.a(j.WELLAZA_HEADER_GID);

        if (!validateGid(gid)) {
            throw new JbsfException("InvalidInput", JbsfException.INPUT_ERROR_NUMBER);
        }

        long parentRtmTaskId = -1L;
        if (inheritParent) {
            JbsfRequestContext jbsfRequestContext = ctx.attr(ATT_JBSF_REQUEST_CONTEXT).get();
            if (jbsfRequestContext != null) {
                parentRtmTaskId = jbsfRequestContext.getSequenceNumber();
            }
        }

        JbsfRequestContext context = JbsfRequestContext.start(gid, pname, ppid, ptaskid, parentRtmTaskId);
        if (!inheritParent) {
            ctx.attr(ATT_JBSF_REQUEST_CONTEXT).set(context);
        }
    }

    private void clearContext() {
        JbsfRequestContext.clear();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        if (isRemoteHostDisconnectedError(cause)) {
            close(ctx);
            // Passes the channel to the pooled executor; the returned flag is only logged, as
            // cancelStatus.
            boolean cancelStatus = pooledExecutor.a(ctx);
            logger.error("Remote host disconnected.", "cancelStatus", cancelStatus, cause);

            return;
        }

        if (cause != null && cause.getCause() instanceof InterruptedException) {
            logger.error("Interrupted already started job", "closed", isContextClosed(ctx), "cancelled", pooledExecutor.b(ctx), cause.getCause());
            // An interrupt on a channel that is still open and not cancelled falls through and is
            // answered like any other error.
            if (isContextClosed(ctx) || pooledExecutor.b(ctx)) {
                return;
            } else {
                logger.error("InterruptedException caught on active channel", "closed", isContextClosed(ctx), "cancelled", pooledExecutor.b(ctx), cause.getCause());
            }
        }

        ErrorWrapper wrapper = getErrorWrapper(cause);
        // The error JSON has stack traces removed before it is sent.
        sendResponseAndClose(ctx, toJava6ErrorJson(wrapper.error), wrapper.status, wrapper.headers);
        logger.error("", cause);
    }


    /**
     * Bundles the error body, status and optional header pairs that exceptionCaught sends.
     */
    static class ErrorWrapper {

        Object error;
        HttpResponseStatus status = STATUS_BAD_REQUEST_480;
        String[] headers;
    }

    static ErrorWrapper getErrorWrapper(Throwable cause) {
        ErrorWrapper wrapper = new ErrorWrapper();
        if (cause instanceof JbsfException) {
            final JbsfException exc = (JbsfException) cause;
            wrapper.error = exc.getJbsfError();
            // The exception's error number becomes the HTTP status. When it should not be retried,
            // an error-scope header with the value "document" is added.
            wrapper.status = HttpResponseStatus.valueOf(exc.getErrorNumber());
            if (!exc.shouldRetry()) {
                wrapper.headers = new String[]{"Wellaza-Error-Scope", "document"};
            }
        } else {
            // Any other throwable is wrapped as a JbsfException inside a data envelope and sent
            // with the server error status.
            wrapper.error = new DataWrapper(new JbsfException(cause));
            wrapper.status = STATUS_SERVER_ERROR_580;
        }
        return wrapper;
    }

    /**
     * True only for an IOException whose stack trace has no frame from the project's own package
     * and has class names containing both "socket" and "read". The match is case-sensitive.
     */
    private boolean isRemoteHostDisconnectedError(Throwable cause) {
        boolean ioException = false;
        boolean isAcusoftClassInTrace = false;
        boolean isSocketInTrace = false;
        boolean isReadInTrace = false;

        if (cause instanceof IOException) {
            ioException = true;

            StackTraceElement[] st = cause.getStackTrace();
            if ((st != null) && (st.length > 0)) {
                for (StackTraceElement ste : st) {
                    final String cname = ste.getClassName();
                    if (cname.startsWith("com.wellaza")) {
                        isAcusoftClassInTrace = true;
                        // Once a project frame is found the result is false, so the rest of the
                        // trace need not be scanned.
                        break;
                    }

                    if (cname.contains("read")) {
                        isReadInTrace = true;
                    }

                    if (cname.contains("socket")) {
                        isSocketInTrace = true;
                    }
                }
            }
        }

        return (ioException && !isAcusoftClassInTrace && isSocketInTrace && isReadInTrace);
    }

    protected void sendResponseAndClose(final ChannelHandlerContext ctx,
                                        final Object content,
                                        final HttpResponseStatus httpResponseStatus,
                                        String... extraHeaders) {
        // A null content becomes an empty body rather than the JSON text null.
        String json = content == null
                ? ""
                : toResponseJson(content);
        sendResponseAndClose(ctx, json, httpResponseStatus, extraHeaders);
    }

    protected void sendResponseAndClose(final ChannelHandlerContext ctx,
                                        final String json,
                                        final HttpResponseStatus httpResponseStatus,
                                        String... extraHeaders) {
        // The body is copied as UTF-8 and labelled text/plain even though it holds JSON.
        final FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, httpResponseStatus, Unpooled.copiedBuffer(json, CharsetUtil.UTF_8));
        final HttpHeaders headers = response.headers();
        headers.set(HttpHeaders.Names.CONTENT_TYPE, "text/plain; charset=UTF-8");
        if (extraHeaders != null && extraHeaders.length > 0) {
            // Extra headers come as name/value pairs, so the array must have an even length.
            for (int i = 0; i < extraHeaders.length; i += 2) {
                headers.set(extraHeaders[i], extraHeaders[i + 1]);
            }
        }

        // The channel is closed only after the write completes, and the close also marks the
        // channel closed.
        ctx.writeAndFlush(response).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                close(ctx);
                logger.c();
                logger.b();
            }
        });

        // record metrics for HTTP response
        if (JbsfMetrics.getClient() != null) {
            JbsfMetrics.getClient().increment("HttpStatusCode." + Integer.toString(httpResponseStatus.code()));
            // Runs of non-alphanumeric characters in the reason phrase become underscores, so
            // "Method Not Allowed" is counted as HttpStatusMessage.Method_Not_Allowed.
            JbsfMetrics.getClient().increment("HttpStatusMessage." + httpResponseStatus.reasonPhrase().replaceAll("[^0-9a-zA-Z]+", "_"));
            // Size is measured in characters of the JSON string, not in encoded bytes.
            JbsfMetrics.getClient().recordHistogramValue("Histogram.HttpResponseSize", (json != null) ? json.length() : 0L);
        }
    }

    protected void close(ChannelHandlerContext ctx) {
        ctx.close();
        // The flag is set even if the close is still pending, so isContextClosed reports true from
        // this point on.
        ctx.attr(CTX_CLOSED_ATTRIBUTE_KEY).set(true);
    }

    private static boolean isContextClosed(ChannelHandlerContext ctx) {
        Boolean closed = ctx.attr(CTX_CLOSED_ATTRIBUTE_KEY).get();
        return closed != null && closed;
    }

    static String toResponseJson(Object object) {
        return floatRoundingGson.toJson(object);
    }

    /**
     * Serializes an error and removes stackTrace and suppressedExceptions from the error object
     * and from each nested cause. A root with a "data" entry is unwrapped first. If any level is
     * not a JSON object the resulting exception is logged, and plain serialization is returned
     * instead.
     */
    static String toJava6ErrorJson(Object object) {
        try {
            JsonObject root = floatRoundingGson.toJsonTree(object).getAsJsonObject();
            JsonObject errObj = root.has("data") ? root.get("data").getAsJsonObject() : root;
            JsonElement causeElm = errObj; // to start the while loop below
            while (causeElm != null) {
                JsonObject causeObj = causeElm.getAsJsonObject();
                causeObj.remove("stackTrace");
                causeObj.remove("suppressedExceptions");
                causeElm = causeObj.get("cause");
            }
            return root.toString();
        } catch (RuntimeException rte) {
            logger.error("toJava6ErrorJson", rte);
            // fall back to the plain float-rounding serialization
            return toResponseJson(object);
        }
    }

    /**
     * A gid is valid only when it is Base64 text that decodes to exactly 16 bytes. Either failure
     * is logged as a warning.
     */
    private static boolean validateGid(String gidStr) {
        boolean valid = true;
        if (Base64.isBase64(gidStr)) {
            Base64 gidb64 = new Base64();
            byte[] gid = gidb64.decode(gidStr);
            if (gid.length != 16) {
                valid = false;
                StringBuilder sb = new StringBuilder();
                for (byte bb : gid) {
                    sb.append(bb);
                    sb.append(", ");
                }
                logger.warn("Decoded Gid is NOT 16 bytes length", "length", gid.length, "bytes", sb.toString());
            }
        } else {
            valid = false;
            logger.warn("Gid is NOT base64", "gid", gidStr);
        }
        return valid;
    }

    /**
     * Creates the channel's body buffer on first use and returns the same buffer for every later
     * chunk.
     */
    private static ByteArrayOutputStream getBodyBuffer(ChannelHandlerContext ctx) {
        ByteArrayOutputStream bodyBuffer = ctx.attr(ATT_BODY_BUF).get();
        if (bodyBuffer == null) {
            bodyBuffer = new ByteArrayOutputStream();
            ctx.attr(ATT_BODY_BUF).set(bodyBuffer);
        }
        return bodyBuffer;
    }

    /**
     * Delegates shutdown to the pooled executor when one was given.
     */
    public void stop() {
        if (this.pooledExecutor != null) {
            pooledExecutor.b();
        }
    }

}
