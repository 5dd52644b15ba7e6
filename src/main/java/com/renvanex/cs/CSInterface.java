/*
 * Plugin entry that offers the host platform one function, "cs_show", which opens the
 * customer-service screen. A caller can check isSupportFunction and then run callFunction with
 * that name, which starts CSMActivity from the context saved in init. init must therefore run
 * before callFunction, because the context is only set there. The lifecycle hooks and the
 * one-argument callFunction have empty bodies.
 */
package com.renvanex.cs;

import android.content.Context;
import android.content.Intent;

import com.renvanex.platform.plugin.ExtendPlugin;

public class CSInterface implements ExtendPlugin{

	private Context mContext;
	public static final String CS_SHOW = "cs_show"; 
	
	
	@Override
	public void onStart() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onStop() {
	}

	@Override
	public void onRelease() {
	}
	
	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void init(Context context) {
		mContext = context;
		System.out.println("CSInterface init");
	}
	
	@Override
	public void onLogined() {
	}
	
	@Override
	public boolean isSupportFunction(String function) {
		boolean support = false;
		if(CS_SHOW.equals(function)){
			System.out.println("CSInterface support");
			support = true;
		}
		return support;
	}

	public static final String KEY_USER_ID = "userId";
	public static final String KEY_USER_NAME = "userName";
	
	@Override
	public void callFunction(String function, String[] params) {
		if(CS_SHOW.equals(function)){
			System.out.println("CSInterface call " +params);
			Intent intent = new Intent();
			// With fewer than two params the screen opens without user extras, and CSMActivity
			// then skips setting user info.
			if(params.length >= 2){
				intent.putExtra(KEY_USER_ID, params[0]);
				intent.putExtra(KEY_USER_NAME, params[1]);
			}
			intent.setClass(mContext, CSMActivity.class);
			mContext.startActivity(intent);
		}
		
	}
	@Override
	public void callFunction(String function) {
	}

}
