/*
 * Holds the endpoint URLs that the request classes post to; all share one host, port and /kefu/
 * path and end with a slash. LoopCreateConRequest and LoopGetMessageRequest use the entries with
 * an lx path segment, while the send, vote and other requests use the rest.
 */
package com.renvanex.cs.net;

public class NetConstant {

    public static final String URL_PUBLIC_SEND_PICTURE = "http://cs-host.example:8003/kefu/sendpic/";

    public static final String URL_PUBLIC_SEND_MESSAGE = "http://cs-host.example:8003/kefu/sendmsg/";

    public static final String URL_PUBLIC_LOOP_CREATECON = "http://cs-host.example:8003/kefu/lx/createcon/";

    public static final String URL_PUBLIC_LOOP_CLOSECON = "http://cs-host.example:8003/kefu/lx/closecon/";

    public static final String URL_PUBLIC_CREATECON = "http://cs-host.example:8003/kefu/createcon/";

    public static final String URL_PUBLIC_CLOSECON = "http://cs-host.example:8003/kefu/closecon/";

    public static final String URL_PUBLIC_INIT = "http://cs-host.example:8003/kefu/init/";

    public static final String URL_PUBLIC_VOTE = "http://cs-host.example:8003/kefu/myd/";

    public static final String URL_PUBLIC_LOOP_MESSAGE = "http://cs-host.example:8003/kefu/lx/msglist/";
}
