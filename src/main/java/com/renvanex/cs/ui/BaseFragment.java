/*
 * Base fragment that adds an onSelected hook, routes onAttach(Activity) into an overridable
 * onAttach(Context), and returns the host Activity from getContext.
 */
package com.renvanex.cs.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * 所有Fragment的基类
 */
public class BaseFragment extends Fragment {
	
	
	/**
	 * Fragment被选中时的回调. 
	 * 子类在此进行初始化操作
	 */
	public void onSelected(){};
	
	// support-v4 r7 的 Fragment 只有 onAttach(Activity)，没有 getContext()
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		onAttach((Context) activity);
	}
	
	/**
	 * Empty hook; subclasses override it and receive the host Activity.
	 */
	public void onAttach(Context context) {
	}
	
	public Context getContext() {
		return getActivity();
	}
}
