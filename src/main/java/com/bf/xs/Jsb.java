/*
 * Bridges Java calls to native callbacks. The numbered onCmnFail and onCmnSuccess wrappers pad
 * their arguments with empty strings up to five. The private helpers then post a Runnable that
 * calls the matching native method on the thread of the Handler given to init. init must run
 * before any wrapper, because the helpers post to the stored Handler directly.
 */
package com.bf.xs;

import android.os.Handler;

public class Jsb {
	/**
	 * Set by init and read by both posting helpers; it decides which thread runs the native
	 * onCmnFail and onCmnSuccess callbacks.
	 */
	private static Handler s_handler=null;
	
	public static void init(Handler handler)
	{
		s_handler = handler;
	}
	
	/**
	 * The number suffix counts the string arguments including cb; for example onCmnFail3(cb, x, y)
	 * ends in onCmnFail(cb, x, y, "", "", "").
	 */
	public static void onCmnFail1(String cb) {
		_onCmnFail(cb,"","","","","");
    }
	public static void onCmnSuccess1(String cb) {
		_onCmnSuccess(cb,"","","","","");
    }		

	public static void onCmnFail2(String cb,String a1) {
		_onCmnFail(cb,a1,"","","","");
		
    }	
	public static void onCmnSuccess2(String cb,String a1) {
		_onCmnSuccess(cb,a1,"","","","");
    }		

	public static void onCmnFail3(String cb,String a1,String a2) {
		_onCmnFail(cb,a1,a2,"","","");
    }	
	public static void onCmnSuccess3(String cb,String a1,String a2) {
		_onCmnSuccess(cb,a1,a2,"","","");
    }			

	public static void onCmnFail4(String cb,String a1,String a2,String a3) {
		_onCmnFail(cb,a1,a2,a3,"","");
    }
	public static void onCmnSuccess4(String cb,String a1,String a2,String a3) {
		_onCmnSuccess(cb,a1,a2,a3,"","");
    }			
    
    /**
     * The parameters are final so the anonymous Runnable can capture them; the native call runs
     * later, when the Handler's thread handles the post.
     */
    private static void _onCmnFail(final String cb,final String a1,final String a2,final String a3,final String a4,final String a5) {
    	Runnable run = new Runnable(){ 
			public void run(){ 
				onCmnFail(cb,a1,a2,a3,a4,a5); 
			} 
		};
    	s_handler.post(run);
	}
    private static void _onCmnSuccess(final String cb,final String a1,final String a2,final String a3,final String a4,final String a5) {
    	Runnable run = new Runnable(){ 
			public void run(){ 
				onCmnSuccess(cb,a1,a2,a3,a4,a5); 
			} 
		};
    	s_handler.post(run);
	}
    
    public native static void onExecuteScript(String script);    
    public native static void onNotify(String title,String id,String i0,String i1,String i2,String i3);
    
    public native static void onCmnFail(String cb,String a1,String a2,String a3,String a4,String a5);
    public native static void onCmnSuccess(String cb,String a1,String a2,String a3,String a4,String a5);
    
    public native static void onTestFail(String cb,String a1,String a2,String a3,String a4,String a5);
    public native static void onTestSuccess(String cb,String a1,String a2,String a3,String a4,String a5);
}
