package com.wellaza.jbsf.http;

import com.wellaza.jbsf.e;

import io.netty.channel.ChannelHandlerContext;

/**
 * The handler of a channel, as the pooled executor calls it back.
 */
interface f {

    void handleRequest(ChannelHandlerContext ctx, e req, DataWrapper dataWrapper);

    void initContext(e req, ChannelHandlerContext ctx);

    void exceptionCaught(ChannelHandlerContext ctx, Throwable cause);
}
