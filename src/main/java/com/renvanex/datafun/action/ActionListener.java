package com.renvanex.datafun.action;

import com.renvanex.datafun.protocol.entity.Response;

/**
 * Result of an action: the decoded Response on success, or a code and message on failure.
 */
public interface ActionListener {

    void onSuccess(Response response);

    void onFailure(int code, String msg);
}
