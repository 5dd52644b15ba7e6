/*
 * Receives CRMHelper events: code is one of the constants here, and object carries a ChatEntity
 * list for 101, the vote message ChatEntity for 103, and null for the other codes CRMHelper sends.
 */
package com.renvanex.cs;

public interface CRMListener {

    public static final int CODE_ID_INIT_SUCCESS = 110;
    public static final int CODE_ID_CONNECT_SUCCESS = 111;
    public static final int CODE_ID_CS_CONNECTED = 112;

    public static final int CODE_ID_MSG_NOTIFY = 101;
    public static final int CODE_ID_START_VOTE = 102;
    public static final int CODE_ID_VOTE_MSG_NOTIFY = 103;

    public void onCallback(int code, Object object);
}
