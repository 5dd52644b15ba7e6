/*
 * Hides the ShareSDK logo on the authorization page as soon as the adapter is created.
 */
package com.bf.sgscq;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

/**
 * 授权页面适配器，隐藏ShareSDK标志
 *
 */
public class MyAuthPageAdapter extends AuthorizeAdapter {
	@Override
	public void onCreate() {
		hideShareSDKLogo();
	}
}
