package com.renvanex.platform.action;

import android.content.Context;

import com.renvanex.platform.UserInterface;
import com.renvanex.platform.util.Logger;

import org.json.JSONObject;

/**
 * 提交当前用户的实名认证信息：datas[0] 姓名，datas[1] 身份证号
 */
public class RequestSaveIdentityAction extends ActionSupport {

	public RequestSaveIdentityAction(Context context) {
		super(context);
	}

	@Override
	public void putReqData(Object... datas) {
		try {
			JSONObject jo = new JSONObject();
			putBasicData(jo);
			jo.put("pid", UserInterface.getInstance().getPid());
			JSONObject identity = new JSONObject();
			// Fewer than two datas throws into the catch, and a null entry drops that key from the
			// JSON.
			identity.put("name", datas[0]);
			identity.put("id_card", datas[1]);
			jo.put("data", identity);
			pContent = jo.toString();
			Logger.i("ActionSupport", "request content is " + pContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getURL() {
		return formatUrl("identity/save");
	}

	@Override
	protected void onSuccess(JSONObject obj) throws Exception {
		// Leaves data null when the reply has no data object, instead of throwing.
		this.data = obj.optJSONObject("data");
	}
}
