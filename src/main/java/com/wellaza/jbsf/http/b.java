package com.wellaza.jbsf.http;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpServerCodec;

/**
 * Creates the pipeline of each connection: the HTTP codec and a new {@link HttpServerHandler}.
 */
public class b {

    public ChannelInitializer<SocketChannel> a(final int port, final com.wellaza.jbsf.f server, final g executor) {
        return new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel channel) {
                channel.pipeline().addLast(new HttpServerCodec(), new HttpServerHandler(port, server, executor));
            }
        };
    }
}
