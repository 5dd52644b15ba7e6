package com.renvanex.cs.ui;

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
	
	
}
