/*
 * Hosts a cocos2d-x game as an Android activity and gives the game a set of bridge methods for
 * third-party login, payment, role info submission, an overlay WebView, file and directory
 * helpers, manifest meta-data lookup and analytics. Most bridge methods are static and work
 * through the instance stored in sgsActivity during onCreate, so onCreate must run before any of
 * them is called. Asynchronous results return to the game through Jsb callbacks, each tagged with
 * a key string such as "and_ali_pay" or "and_bfsdk_login". Activity lifecycle events are forwarded
 * to UnionSdk, which onCreate initialises only after the login and payment listeners are set.
 */
package com.bf.sgscq;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.ShareSDKUtils;

import com.bf.xs.Jsb;
import com.renvanex.base.BaseSdk;
import com.renvanex.base.GameEvent;
import com.renvanex.base.Information;
import com.renvanex.cs.CSMActivity;
import com.renvanex.passport.OnBindListener;
import com.renvanex.passport.OnGetSmsCaptchaListener;
import com.renvanex.passport.Passport;
import com.renvanex.platform.PaymentWrapper;
import com.renvanex.platform.UserWrapper;
import com.renvanex.sdk.pay.OnPayListener;
import com.renvanex.sdk.pay.Order;
import com.renvanex.sdk.pay.PaySdk;
import com.renvanex.union.PaymentInterface;
import com.renvanex.union.UnionSdk;
import com.renvanex.union.UnionSdkListener;
import com.renvanex.union.UserInterface;
import com.renvanex.woa.OnLoginListener;
import com.renvanex.woa.OnRegisterListener;
import com.renvanex.woa.WoaSdk;
import com.igexin.sdk.PushManager;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.umeng.mobclickcpp.MobClickCppHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.OpenUDID.OpenUDID_manager;
import org.apache.http.util.EncodingUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static fields actInstance and sgsActivity hold the same running instance, and m_webView
 * exists only between WebView_addWebView and WebView_removeWebView.
 */
public class SanguoshaDemo extends Cocos2dxActivity {
	static {
        // The native methods declared below (WebViewDidStartLoad and the others) are bound to this
        // library, so it has to load before any instance calls them.
        System.loadLibrary("cocos2djs");
    }
	/**
	 * Passed to ThirdSdkConfig both when choosing the notify URL and when processing each order in
	 * third_pay.
	 */
	public static Boolean isDebug = false;
	static final String Tag = "Sgscq";
    /**
     * Only getThirdNotifyUrl returns this value; third_pay takes its notify URL from
     * ThirdSdkConfig.
     */
    private static final String PUBLISH_THIRD_NOTIFY_URL = "http://pay.game.example/public/game_account/platform/thirdparty/aiyouxi/notify_url.php";
    public static Activity actInstance;
	static SanguoshaDemo sgsActivity;
    
    private LinearLayout m_webLayout;
    private WebView m_webView;
    /**
     * Time of the last Back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long m_exitTime = 0;
    /**
     * Passed as the account to Passport.bindMobile in BFbindMobile.
     */
    public String digitalaccount = "error";
    
    /**
     * All arguments are strings as the game sends them; the order id comes from the "bf_orderId"
     * entry of the EXT JSON. The result is reported asynchronously through the listener below,
     * never through a return value.
     */
    public static void third_pay(String Product_Id, String Product_Name, String Product_Price, final String Product_Count, String Role_Id, String Role_Name, String Role_Grade, 
    		String Role_Balance, String Server_Id, String EXT,String urlHead) {
    	// A fresh listener is registered before every payment, and it reports under the same
    	// "and_ali_pay" key that ali_pay uses, so the game can handle both payment routes with one
    	// callback.
    	PaymentInterface.setListener(new UnionSdkListener() {
			
			@Override
			public void onCallBack(int type, String msg) {
				switch (type) {
	        	case PaymentWrapper.PAYRESULT_SUCCESS://支付回调
	        		// On success the game gets the order id that PaymentInterface reports, not the
	        		// bf_orderId sent in.
	        		Jsb.onCmnSuccess2("and_ali_pay", ""+ PaymentInterface.getInstance().getOrderId());
	        		break;
	        	case PaymentWrapper.PAYRESULT_FAIL:
	        		// Failure passes the message first and the result type second, and cancel uses
	        		// the same order with fixed text.
	        		Jsb.onCmnFail3("and_ali_pay", ""+msg,""+type);
	        		break;
	        	case PaymentWrapper.PAYRESULT_CANCEL:
					Jsb.onCmnFail3("and_ali_pay", "取消支付",""+type);
	        		break;
	        	}
			}
		});
    	
        Map<String, String> payinfo = new HashMap<String, String>();
        payinfo.put("product_id", Product_Id); // 商品id
        payinfo.put("product_name", Product_Name); // 商品名称
        payinfo.put("product_price", Product_Price); // 商品价格
        payinfo.put("product_count", Product_Count); // 商品数量（默认1份）
        payinfo.put("role_id", Role_Id); // 角色id
        payinfo.put("role_name", Role_Name); // 角色名称
        payinfo.put("role_grade", Role_Grade); // 角色等级
        payinfo.put("role_balance", Role_Balance); // 角色账户余额（默认0）
        payinfo.put("server_id", Server_Id); // 服务器id
        payinfo.put("ext", EXT); // 支付描述信息
        // Both the notify URL and the order processing below depend on isDebug, so debug and
        // release builds can send different payment data.
        payinfo.put("notify_url",ThirdSdkConfig.getNotifyUrl(isDebug) ); // 异步回调地址
        // Null when EXT is not valid JSON or has no "bf_orderId" entry; the map then holds a null
        // order_id.
        payinfo.put("order_id", (String) getBfOrderId(EXT)); //订单号
        
        // processOrder receives the same map before payForProduct does, so any change it makes is
        // what the payment SDK sees.
        ThirdSdkConfig.processOrder(payinfo, isDebug);
        System.out.println("call third pay!");
        
        PaymentInterface.getInstance().payForProduct(payinfo);
    }
    
	/**
	 * json.opt returns null for a missing key instead of throwing, and a JSONException from bad
	 * EXT is only printed, so both cases yield null. For example, EXT {"bf_orderId":"A17"} gives
	 * "A17".
	 */
	private static Object getBfOrderId(String EXT) {
		Object obj = null;
		try {
			JSONObject json = new JSONObject(EXT);
			obj = json.opt("bf_orderId");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}
	
	/**
	 * The context argument is not used, so the result is always the constant URL.
	 */
	private String getThirdNotifyUrl(Context context)
    {
        return PUBLISH_THIRD_NOTIFY_URL;
    }
    
    public static void submitPlayerInfo(String Role_Id, String Role_Name, String Role_Grade, String Server_Id, String Server_Name) {
    	System.out.println("=====>>roleId : " + Role_Id + " roleName : " + Role_Name + " roleLevel : zoneId : " + Server_Id + " zoneName : " + Server_Name);
    	// Role_Grade is passed as the role level, even though the log line above does not print
    	// it.
    	submitInfo(Role_Id, Role_Name, Role_Grade, Server_Id, Server_Name);
	}
    
    /**
     * If the active plugin does not support "submitData", nothing is sent and no error is
     * reported. When it does, the order of the five array slots is what the plugin receives.
     */
    private static void submitInfo(final String roleId, final String roleName, final String roleLevel, final String zoneId, final String zoneName) {
    	if (UserInterface.getInstance().isSupportFunction("submitData")) {
    		String[] subParams = new String[5];
			subParams[0] = roleId;
			subParams[1] = roleName;
			subParams[2] = roleLevel;
			subParams[3] = zoneId;
			subParams[4] = zoneName;
			UserInterface.getInstance().callFunction("submitData", subParams);
	 	}
	}
    
    /**
     * str must hold at least seven "|"-separated fields: roleid, rolename, rolelevel, zoneid,
     * zonename, type, vip. For example, "9|hero|30|2|S2|levelup|3" sets vip to "3". With fewer
     * fields, the array index throws an exception that is not caught here.
     */
    public static void submitUserInfo(String str){
		// split drops trailing empty strings, so "1|a|2|3|b|t|" yields only six fields even though
		// it has seven separators.
		String[] infoArgs = str.split("\\|");
		JSONObject callParams   = new JSONObject();
		try {  
			callParams.put("roleid", infoArgs[0]);  
			callParams.put("rolename",infoArgs[1]);
			callParams.put("rolelevel", infoArgs[2]);
			callParams.put("zoneid", infoArgs[3]);
			callParams.put("zonename",infoArgs[4]);
			callParams.put("type", infoArgs[5]);
			// The plugin gets fixed placeholder values for the fields the game does not supply:
			// "无" for the text fields and "0" for the numeric ones.
			callParams.put("gender", "无");
			callParams.put("professionid", "0");
			callParams.put("profession", "无");
			callParams.put("power", "0");
			callParams.put("vip", infoArgs[6]);
			callParams.put("partyid", "无");
			callParams.put("partyname", "无");
			callParams.put("partyroleid", "无");
			callParams.put("partyrolename","无");
			callParams.put("friendlist", "无");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String[] args = new String[1];
		args[0] = callParams.toString();
		// The JSON is built regardless, but it is sent only when the plugin supports
		// "submitUserInfo".
		if (UserInterface.getInstance()
				.isSupportFunction("submitUserInfo")) {
			UserInterface.getInstance().callFunction("submitUserInfo",
					args);
		}
	}
    
    public static String getThirdChannelName() {
    	return UserInterface.getInstance().getPluginName();
	}
    
    /**
     * price must parse as a float (e.g. "6" becomes 6.0f); a non-numeric price throws before
     * PaySdk is called.
     */
    public static void ali_pay(final String orderIdGame, final String uid, final String token, final String title, 
    						   final String desc, final String price,final String urlHead) {
    	Log.i("Sgscq", "orderIdGame : " + orderIdGame);
    	Log.i("Sgscq", "uid : " + uid);
    	// Only whether a token is present is logged, never its value.
    	Log.i("Sgscq", "token : " + (token != null ? "***" : null));
    	Log.i("Sgscq", "title : " + title);
    	Log.i("Sgscq", "desc : " + desc);
    	Log.i("Sgscq", "price : " + price);
    	Log.i("Sgscq", "urlhead : " + urlHead);
		final Order order = new Order(orderIdGame, Float.parseFloat(price), title, desc);
		// Uses the static instance, so onCreate must have run; the outcome arrives later through
		// the listener under "and_ali_pay".
		PaySdk.pay(sgsActivity, order, uid,token,urlHead, new OnPayListener() {

			@Override
			public void onFailure(int statusCode, String msg) {
				// The message comes first and the status code second, matching the failure order
				// in third_pay.
				Jsb.onCmnFail3("and_ali_pay", ""+msg,""+statusCode);
			}

			@Override
			public void onSuccess(Order order) {
				// Success reports the trade number of the Order returned by the SDK.
				Jsb.onCmnSuccess2("and_ali_pay", ""+order.getTradeNo());
			}
		});
	}
    
	@Override
	protected void onDestroy() {
		// The logout event and the SDK release run before super.onDestroy, and then the process is
		// ended outright, so no code after this point runs.
		GameEvent.onLoginOut(sgsActivity, new GameEvent.LoginInfo());
		UnionSdk.getInstance().release();
		super.onDestroy();
	
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
    
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        
        // When the plugin supports "exit", it handles Back entirely. Otherwise two presses within
        // 2000 ms are needed: a press at 10000 ms shows the toast, and a second press at 11500 ms
        // (a gap of 1500) calls finish. A second press at 12500 ms (a gap of 2500) only shows the
        // toast again.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            if(UserInterface.getInstance().isSupportFunction("exit")){
                UserInterface.getInstance().callFunction("exit");
            }else{
                if((System.currentTimeMillis()-m_exitTime) > 2000){
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    m_exitTime = System.currentTimeMillis();
                }else {
                    finish();
                }
            }
            // Returning true consumes the Back press, so the base class never sees it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        // Both static references must be set before anything else here, because the static bridge
        // methods and the SDK callbacks below use them.
        SanguoshaDemo.actInstance = this;
        SanguoshaDemo.sgsActivity = this;
        // The Handler is created on the UI thread during onCreate, so it is bound to the main
        // looper.
        Jsb.init(new Handler());
        
        // 屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
    			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // 创建WebView
        m_webLayout = new LinearLayout(this);
    	
        // The layout fills the screen on top of the GL view and later holds the WebView created by
        // WebView_addWebView.
        addContentView(m_webLayout,
    			new LinearLayout.LayoutParams(
    					ViewGroup.LayoutParams.FILL_PARENT,
    					ViewGroup.LayoutParams.FILL_PARENT));
        
        MobClickCppHelper.init(this);
        ShareSDKUtils.prepare();
		PushManager.getInstance().initialize(this.getApplicationContext());
		
		// Login results map to Jsb calls. A login success also asks the plugin to show its tool
		// bar. Every kind of logout or account switch sends "3rd_logoutSuccess". State 105 and a
		// verify failure report "and_Thirdsdk_login" with the state first and the message second,
		// which is the reverse of the payment failure order. State 112 closes the activity.
		UserInterface.setListener(new UnionSdkListener() { // 设置登录回调
			
			@Override
			public void onCallBack(int state, String msg) {
				switch (state) {
				case UserWrapper.ACTION_RET_LOGIN_SUCCESS:
					System.out.println("================msg" + msg);
					Jsb.onCmnSuccess2("and_Thirdsdk_login", ""+msg);
					// doThirdAction does nothing when the plugin lacks "showToolBar", so this step
					// is harmless on plugins without one.
					doThirdAction("showToolBar");
					break;
					
				case UserWrapper.ACTION_RET_LOGOUT_SUCCESS:
				case UserWrapper.ACTION_RET_CHANNEL_LOGOUT_SUCCESS:
				case UserWrapper.ACTION_RET_ACCOUNT_SWITCH:
					Jsb.onCmnSuccess3("3rd_logoutSuccess", "", "");
					break;
				case 105:
				case UserWrapper.ACTION_RET_LOGIN_VERIFY_FAIL:
					Jsb.onCmnFail3("and_Thirdsdk_login", ""+state, ""+msg);
					break;
				case 112:
					// After finish the case falls into default, which only breaks.
					SanguoshaDemo.this.finish();
				default:
					break;
				}
			}
		});
		
		// A placeholder listener so that a listener is set before UnionSdk.init; third_pay
		// registers its own before each payment.
		PaymentInterface.setListener(new UnionSdkListener() {
			@Override
			public void onCallBack(int state, String msg) {
				// 支付结果由 third_pay 中设置的回调处理
				switch (state) {
				default:
					break;
				}
			}
		});
		
		// Runs last so that both listeners are already in place when the SDK starts and can report
		// results.
		UnionSdk.getInstance().init(this);		
    }
    
    /**
     * Forwards the service and request ids unchanged to CSMActivity with this activity as the
     * context.
     */
    public void onActionWithService(String serviceID, String requestID){
        CSMActivity.onAction(this, serviceID, requestID);
    }

	@Override
	public void onResume() {
		super.onResume();
		// Each lifecycle override calls super first and then forwards the same event to UnionSdk.
		UnionSdk.getInstance().onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		UnionSdk.getInstance().onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		UnionSdk.getInstance().onStop();		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is passed on so that the SDK can read data delivered through it.
		UnionSdk.getInstance().onNewIntent(intent);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SDK receives every activity result, including request codes it did not start.
		UnionSdk.getInstance().onActivityResult(requestCode, resultCode, data);
	}

    @Override public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB565, 16-bit depth, 8-bit stencil
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }
    
    /**
     * Implemented in the native library loaded above; the WebViewClient calls these to report page
     * start, finish and load errors to the game.
     */
    public native void WebViewDidStartLoad();
    public native void WebViewDidFinishLoad();
    public native void WebViewDidFailLoad(String error);
    
    /**
     * Returned as Object so that a caller can receive the activity without using the activity
     * type.
     */
    public static Object getJavaActivity() {
		return SanguoshaDemo.actInstance;
	}
    
    /**
     * sync is called before the check; if OpenUDID is still not initialised afterwards, the empty
     * string is returned.
     */
    public String getOpenUDID() {
        String openUDID = "";
        OpenUDID_manager.sync(SanguoshaDemo.this);
        if(OpenUDID_manager.isInitialized())
        {
            openUDID = OpenUDID_manager.getOpenUDID();
        }
        return openUDID;
    }
    
    public void WebView_addWebView() {
    	// Every WebView_ method posts its work with runOnUiThread, because Android views may only
    	// be changed on the UI thread.
    	runOnUiThread(new Runnable() {
    		@Override public void run() {
    			Log.i("WebView", "addWebView");
    			
    			// Each call creates a new WebView and points m_webView at it, and the other
    			// WebView_ methods act only on that newest one.
    			m_webView = new WebView(actInstance);
    			m_webLayout.addView(m_webView);
    			// Color 0 is fully transparent, so the game's GL surface shows through wherever
    			// the page draws nothing.
    			m_webView.setBackgroundColor(0);
    			
    			// 设置缓存模式
    			m_webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    			
    			//不使用缓存
                m_webView.getSettings().setAppCacheEnabled(false);
    			
    			m_webView.setWebViewClient(new WebViewClient() {
	                @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                	Log.e("WebView", "shouldOverrideUrlLoading");
	                	
	                    // Returning false lets the WebView load the link itself instead of handing
	                    // it to another app.
	                    return false;
	                }
	                
	                @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
	                	Log.i("WebView", "onPageStarted");
	                	
	                	WebViewDidStartLoad();
	                }
	                
	                @Override public void onPageFinished(WebView view, String url) {
	                	Log.i("WebView", "onPageFinished");
	                	
	                	WebViewDidFinishLoad();
	                }
	                
	                @Override
	                public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
	                	Log.i("WebView", "onReceivedError");
	                	
	                	// Only the description reaches the game; the error code and failing URL
	                	// are logged nowhere.
	                	WebViewDidFailLoad(description);
	                }
	            });
    		}
    	});
    }
    
    public void WebView_loadUrl(final String URL) {
    	runOnUiThread(new Runnable() {
    		@Override public void run() {
    			Log.i("WebView", "loadUrl : " + URL);
    			
    			// Does nothing until WebView_addWebView has run, or after WebView_removeWebView;
    			// the same null check guards the other setters.
    			if (m_webView != null) {
    				m_webView.loadUrl(URL);
    			}
    		}
    	});
    }
    
    public void WebView_removeWebView() {
    	runOnUiThread(new Runnable() {
    		@Override public void run() {
    			Log.i("WebView", "removeWebView");
    			
    			if (m_webView != null && m_webLayout != null) {
    				m_webLayout.removeView(m_webView);
    				// destroy runs after the view leaves the layout, and nulling the field makes
    				// later calls no-ops until a new WebView is added.
    				m_webView.destroy();
    				m_webView = null;
    			}
    		}
    	});
    }
    
    public void WebView_setTouchEnable(final boolean bEnabled) {
    	runOnUiThread(new Runnable() {
    		@Override public void run() {
    			Log.i("WebView", "setTouchEnable : " + bEnabled);
    			
    			if (m_webView != null) {
    				m_webView.setEnabled(bEnabled);
    				// The parent layout is toggled too, so that neither view handles touches while
    				// disabled.
    				m_webLayout.setEnabled(bEnabled);
    			}
    		}
    	});
    }
    
    public void WebView_setPosition(final int x, final int y) {
    	runOnUiThread(new Runnable() {
    		@Override public void run() {
    			Log.i("WebView", "setPosition(" + x + ", " + y + ")");
    			
    			if (m_webView != null) {
    				// The cast works because the WebView was added to a LinearLayout, which gives
    				// it LinearLayout.LayoutParams. The position is set as left and top margins in
    				// pixels.
    				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)m_webView.getLayoutParams();
    				linearParams.leftMargin = x;
    				linearParams.topMargin = y;
    				m_webView.setLayoutParams(linearParams);
    			}
    		}
    	});
    }
    
    public void WebView_setContentSize(final int w, final int h) {
    	runOnUiThread(new Runnable() {
    		@Override public void run() {
    			Log.i("WebView", "setContentSize(" + w + ", " + h + ")");
    			
    			if (m_webView != null) {
    				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)m_webView.getLayoutParams();
    				// Width and height are in pixels; setLayoutParams is needed to make the layout
    				// pick up the change.
    				linearParams.width = w;
    				linearParams.height = h;
    				m_webView.setLayoutParams(linearParams);
    			}
    		}
    	});
    }
    
    public void WebView_setVisible(final boolean bVisible) {
    	runOnUiThread(new Runnable() {
    		@Override public void run() {
    			Log.i("WebView", "setVisible : " + bVisible);
    			
    			if (m_webView != null) {
    				if (bVisible) {
    					m_webView.setVisibility(android.view.View.VISIBLE);
    				} else {
    					// GONE, unlike INVISIBLE, also removes the view from layout.
    					m_webView.setVisibility(android.view.View.GONE);
    				}
    			}
    		}
    	});
    }
    

    /**
     * Walks the directory from the last listed entry to the first and reads every ".log" file.
     * Each one that is read gets "Already" appended to its name, so it is not matched again.
     * In "/data/logs", "a.log" becomes "/data/logs/a.logAlready". The method always returns 0.
     */
    static public int sendLogToUMENG(String fullLogDirPath)
    {
      // A tag of "" is used here and in the helpers below it.
      Log.d("", "dirPath is " + fullLogDirPath);
      
      try
      {
        File commonLogFileDir = new File(fullLogDirPath);
        if (commonLogFileDir.isDirectory())
        {
          File[] files = commonLogFileDir.listFiles();
          String _fileName;
          Log.d("", "files.length is " + files.length);

          // Entries are visited from the highest index down, in whatever order listFiles returns
          // them.
          for (int index = files.length - 1; index >= 0; index--) {
            _fileName = files[index].getName();

            // A name without a dot gives lastIndexOf of -1, so the substring starts at 0 and the
            // whole name is the suffix; a file named just "log" therefore also matches.
            String _sufixName = _fileName.substring(_fileName.lastIndexOf(".") + 1);

            Log.d("", "文件名字 is " + _fileName + "," + _sufixName);
            /*
             * 匹配.log文件结束符
             */
            if (!_sufixName.equals("log"))
              continue;

            /*
             * 判断文件是否被打开
             */
            File tmpLogFile = files[index];
            // Renaming the file to its own path is used as the check for whether the file is free;
            // a file that fails it is skipped and keeps its name.
            if (tmpLogFile.renameTo(tmpLogFile))
            {
              FileInputStream fis = new FileInputStream(tmpLogFile);
              // available gives the size of the buffer, and a single read fills it.
              int length = fis.available();
              byte[] buffer = new byte[length];
              fis.read(buffer);

              //读取文件内容
              String res = EncodingUtils.getString(buffer, "UTF-8");

              fis.close();

              Log.d("", "发送数据大小" + res.length());
              // Content longer than one character is only logged; nothing is sent anywhere.
              if (res.length() > 1)
              {
                Log.d("", "数据发送成功");
              }
            }
            else {
              Log.d("", "文件已经被打开 " + _fileName);
              continue;
            }
            //修改文件名称 插入 Already +str 使打开文件失败
            _fileName += "Already";
            File _otherFile = new File(fullLogDirPath, _fileName);
            tmpLogFile.renameTo(_otherFile);
          }
        }
      }
      catch (IOException e)
      {
        // An IOException stops the whole loop, so files not yet visited are left unread and
        // unrenamed.
        e.printStackTrace();
      }
      return 0;

    }
    
    /**
     * Relies on sgsActivity and returns the instance method's result: 1 when the wallpaper was
     * set, 0 on an IOException.
     */
    static public int setWallPaper(String fullDirPath) {
    	Log.d("","####  开始设置壁纸");
    	return sgsActivity.SetWallPaper(fullDirPath);
    }
    
    public int SetWallPaper(String fullDirPath) {
    	WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
    	
    	try {
			// decodeFile reads the whole image into memory before setBitmap is called.
			Bitmap bitmap = BitmapFactory.decodeFile(fullDirPath);
	    	wallpaperManager.setBitmap(bitmap);
	    	
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
    	
    	return 1;
    }
    
    static public void startMessageService(){
    	Log.d("startMessageService","startMessageService");
    	// Forwards to the instance method through the static reference set in onCreate.
    	sgsActivity.StartMessageService();
    }
    
    public void StartMessageService(){
    	Intent intent = new Intent("com.bf.serviceMessage.action.MY_SERVICE"); 
		// Setting the package makes the intent explicit to this app, so only a service declared in
		// this package can receive it.
		intent.setPackage(getPackageName());
		startService(intent);
    }
    
    /**
     * Expects JSON such as {"funcName":"eventAndSS","paramsNum":"2","0":"pay","1":"ok"}, which
     * calls onEvent with "pay" and "ok". "eventAndS" uses only key "0", and any other funcName
     * does nothing.
     */
    static public void SendToBF(String paramJson) {
    	Log.d("cocos2dx","#### SendToBF " + paramJson);
    	try
    	{
    		JSONObject obj = new JSONObject(paramJson);
    		String _funcName = obj.getString("funcName");
    		Log.d("cocos2dx","SendToBF " + _funcName);
    		// getString throws when "paramsNum" is missing, and because this runs before the
    		// dispatch, such a request sends no event at all.
    		Log.d("cocos2dx","SendToBF " + obj.getString("paramsNum"));

    		if(_funcName.equals("eventAndSS"))
    		{
    			BaseSdk.onEvent(sgsActivity, obj.getString("0"), obj.getString("1"));
    		}
    		else if(_funcName.equals("eventAndS"))
    		{
    			BaseSdk.onEvent(sgsActivity, obj.getString("0"));
    		}
    	} 
    	catch (JSONException e)
    	{
    		Log.d("cocos2dx ","@@@@ SendToBF JSONObject create error! " + paramJson);
    	}
    }
    
    /**
     * Shows a toast for each outcome and reports through the Jsb test callbacks instead of the
     * common ones. The return value is always 0, because the result arrives asynchronously.
     */
    static public int bfsdk_test(final String userName, final String password) {
    	try {
			WoaSdk.register(sgsActivity, userName, password, new OnRegisterListener() {

				@Override
				public void onSuccess(String userId, String account, String sessionKey) {
					Toast.makeText(sgsActivity, "注册成功"+userId+"|"+account+"|"+sessionKey, Toast.LENGTH_SHORT).show();
					Jsb.onTestSuccess("OnRegisterListener",""+userId,account,"","","");
				}
				
				@Override
				public void onFailure(int errorCode, String errorMsg) {
					Toast.makeText(sgsActivity, "注册失败"+errorCode+"|"+errorMsg, Toast.LENGTH_SHORT).show();
					Jsb.onTestFail("OnRegisterListener",""+errorCode,errorMsg,"","","");
				}
			});
    	} catch (Exception e) {
    		Toast.makeText(sgsActivity, "注册失败", Toast.LENGTH_LONG).show();
    		Jsb.onTestFail("OnRegisterListener","","","","","");
		}
    	return 0;
    }

    
    /**
     * Success sends the user id, account and session key under "and_bfsdk_register". A failure
     * sends the message first and the code second, and a thrown exception sends "exception" with
     * no code.
     */
    static public int bfsdk_register(String userName, String password) {

    	try {
    		WoaSdk.register(sgsActivity, userName, password, new OnRegisterListener() {

    			@Override
    			public void onSuccess(String userId, String account, String sessionKey) {
    				Jsb.onCmnSuccess4("and_bfsdk_register"
    						,""+userId,""+account
    						,""+sessionKey);
    			}

    			@Override
    			public void onFailure(int errorCode, String errorMsg) {
    				Jsb.onCmnFail3("and_bfsdk_register",""+errorMsg
    						,""+errorCode);
    			}
    		});
    	} catch (Exception e) {
    		e.printStackTrace();
    		Jsb.onCmnFail2("and_bfsdk_register","exception");
    	}
    	return 0;
    }
    
    /**
     * The login result arrives through the UserInterface listener set in onCreate under
     * "and_Thirdsdk_login"; only an exception thrown here is reported, and that is under
     * "and_bfsdk_login".
     */
    static public int third_login() {
    	try {
    		UserInterface.getInstance().login();
    	} catch (Exception e) {
    		e.printStackTrace();
    		Jsb.onCmnFail2("and_bfsdk_login", "发生了奇怪的事情");
    	}
    	return 0;
    }
	
    /**
     * Returns 1 when the plugin supports the function and it was called, and 0 when the call was
     * skipped.
     */
    static int doThirdAction(String functionName) {
    	if (UserInterface.getInstance().isSupportFunction(functionName)) {
    		UserInterface.getInstance().callFunction(functionName);
    		return 1;
    	}
    	return 0;
    }
    
    /**
     * Converts the plugin's login state to 1 or 0 for the game.
     */
    static int islogined() {
    	return UserInterface.getInstance().isLogined() ? 1 : 0;
    }
    
    /**
     * Always returns 0; the outcome is reported later under "and_bfsdk_login", while an exception
     * thrown during the call is reported at once.
     */
    static public int bfsdk_login(String userName, String password) {

    	try {
    		WoaSdk.login(sgsActivity, userName, password, new OnLoginListener() {

    			@Override
    			public void onSuccess(String userId, String account, String sessionKey) {
    				// The account is kept for BFbindMobile (so is a history login's). Until a login
    				// succeeds, the field keeps its initial "error".
    				sgsActivity.digitalaccount = account;
    				Jsb.onCmnSuccess4("and_bfsdk_login", ""+userId, ""+account, ""+sessionKey);
    			}

    			@Override
    			public void onFailure(int errorCode, String errorMsg) {
    				Jsb.onCmnFail3("and_bfsdk_login", ""+errorMsg, ""+errorCode);
    			}
    		});
    	} catch (Exception e) {
    		e.printStackTrace();
    		Jsb.onCmnFail2("and_bfsdk_login", "发生了奇怪的事情");
    	}
    	return 0;
    }
    
    /**
     * Unlike bfsdk_login, exceptions are not caught here, and a failure sends the error code first
     * and the message second.
     */
    static public int bfsdk_loginByHistory() {
    	
    	WoaSdk.loginByHistory(sgsActivity, new OnLoginListener() {

    		@Override
    		public void onSuccess(String userId, String account, String sessionKey) {
    			sgsActivity.digitalaccount = account;
    			Jsb.onCmnSuccess4("bfsdk_loginByHistory", userId, account, sessionKey);
    		}

    		@Override
    		public void onFailure(int errorCode, String errorMsg) {
    			Jsb.onCmnFail3("bfsdk_loginByHistory", ""+errorCode, errorMsg);
    		}
    	});
    	return 0;
    }
    
    /**
     * Returns the "channel_id" entry of the application meta-data. A numeric manifest value such
     * as 1001 comes back as "1001", and a missing key or a failed lookup gives "error".
     */
    static public String getChannelID(){
    	String value = "error";
    	try {
			ApplicationInfo appInfo = sgsActivity.getPackageManager()
			        .getApplicationInfo(sgsActivity.getPackageName(),
			                PackageManager.GET_META_DATA);
			value = sgsActivity.getMetaDataValue(appInfo.metaData, "channel_id");
			Log.d("cocos2dx","getChannelID " + value);
		} catch (Exception e) {
			Log.d("cocos2dx","getChannelID error");
			e.printStackTrace();
		}
		
		return value;
    }
    
    /**
     * Same lookup as getChannelID for "channel_name"; the value is read twice, once for the log
     * and once for the result.
     */
    static public String getChannelName(){
    	String value = "error";
    	try {
			ApplicationInfo appInfo = sgsActivity.getPackageManager()
			        .getApplicationInfo(sgsActivity.getPackageName(),
			                PackageManager.GET_META_DATA);
			Log.d("cocos2dx","getChannelName " + sgsActivity.getMetaDataValue(appInfo.metaData, "channel_name"));
			value = sgsActivity.getMetaDataValue(appInfo.metaData, "channel_name");
		} catch (Exception e) {
			Log.d("cocos2dx","getChannelName error");
			e.printStackTrace();
		}
    	
    	return value;
    }
    
    /**
     * Same lookup for "product_id", with "error" as the fallback.
     */
    static public String getProductID(){
    	String value = "error";
    	try {
			ApplicationInfo appInfo = sgsActivity.getPackageManager()
			        .getApplicationInfo(sgsActivity.getPackageName(),
			                PackageManager.GET_META_DATA);
			Log.d("cocos2dx","getProductID " + sgsActivity.getMetaDataValue(appInfo.metaData, "product_id"));
			value = sgsActivity.getMetaDataValue(appInfo.metaData, "product_id");
		} catch (Exception e) {
			Log.d("cocos2dx","getProductID error");
			e.printStackTrace();
		}
    	
    	return value;
    }
    
    /**
     * Wraps deleteDirEx for a path string; the path is removed together with everything under it.
     */
    static public void deleteDir(String dirName)
    {
    	Log.d("cocos2dx","deleteDir begin " + dirName);
    	File removeDir = new File(dirName);
    	sgsActivity.deleteDirEx(removeDir);
    	Log.d("cocos2dx","deleteDir end " + dirName);
    }
    
    
    /**
     * Deletes depth first: the children are removed before the directory, because a non-empty
     * directory cannot be deleted. A path that is neither a file nor a directory, such as a
     * missing one, is left alone, and every delete result is ignored.
     */
    public void deleteDirEx(File dir)
    {
    	if (dir.isFile())   //如果是文件，则删除
    	{
     		dir.delete();
     		return;
    	}
    	
    	if (dir.isDirectory()) //如果是文件夹
    	{             
     		File[] dirFiles = dir.listFiles();
     	
     		// listFiles returns null when the directory cannot be listed; in that case only a
     		// delete of the directory itself is tried.
     		if(dirFiles == null || dirFiles.length == 0) //如果没有内容，则直接删除
     		{
         		dir.delete();
         		return;
     		}
     		
     		for (int i = 0; i < dirFiles.length; i++)  //不为空需要递归删除
     		{
         		deleteDirEx(dirFiles[i]);
     		}
     
     		dir.delete();
    	}
   	}

    
    /**设置文件夹读写权限
     * @param act
     */
    public static void setFileDirPermission(Activity act) {  
        // Mode 700 gives the owner read, write and search rights and removes all rights for group
        // and others.
        String fileDir = act.getFilesDir()  
                .getAbsolutePath();  
        chmod("700", fileDir);
    }
    
    /** 执行Linux命令 */
    private static void chmod(String permission, String path) {  
        try {  
            String command = "chmod " + permission + " " + path;  
            // exec runs chmod as a separate process, and waitFor blocks until it ends, so the
            // permission is in place when this returns; any failure is only printed.
            Process proc = Runtime.getRuntime().exec(command);  
            proc.waitFor();
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    } 
    
    static public void mkDir(String dirName)
    {
    	Log.d("cocos2dx","mkDir begin " + dirName);  	    	
        File createdFile = new File(dirName);  
        // Paths under the app's files directory first make sure that directory exists and set it
        // to mode 700.
        if (dirName.startsWith(sgsActivity.getFilesDir().toString())) {
        	sgsActivity.getFilesDir().mkdir(); // 取得项目中的共享文件目录 
    		setFileDirPermission(sgsActivity);
		}
        
        if (!createdFile.exists()) {  
            try {
               	// mkdirs also creates every missing parent directory, and its false result on
               	// failure is not checked.
               	createdFile.mkdirs();
            } catch (Exception e) {  
                Log.d("cocos2dx","创建文件失败");
            	e.printStackTrace();  
            }  
        }
        
        Log.d("cocos2dx","mkDir end");
    }
    
    static public void visitStore(final String url){
		// A non-null url is opened with ACTION_VIEW by whatever app handles it; null opens an app
		// market instead.
		if (url != null) {
			Log.d("cocos2dx", "访问网络地址：" + url);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			sgsActivity.startActivity(intent);
		} else {
			try {
			    Intent intent=new Intent();
			    intent.setAction("android.intent.action.MAIN");
			    intent.addCategory("android.intent.category.APP_MARKET");
	
	            // Checks first that some activity handles the market intent, so that startActivity
	            // is not called with nothing to receive it.
	            List<ResolveInfo> infos = sgsActivity.getPackageManager().queryIntentActivities(intent, 0);
	            if (infos.size() > 0) {
			    	sgsActivity.startActivity(intent);
	            } else {
				    // The toast is posted to the UI thread because this static method may be
				    // called from another thread.
				    sgsActivity.runOnUiThread(new Runnable()
				    {
				        public void run()
				        {
				            Toast.makeText(sgsActivity, "(⊙o⊙) 应用商店都没，怎么更新？", Toast.LENGTH_SHORT).show();
				        }
				    });
				}
			} catch (Exception e) {
				Log.d("cocos2dx", "没有安装应用商店");
				e.printStackTrace();
			}
	    }
    }
    
    /**
     * Returns "error" when BaseSdk gives no Information or when building the JSON throws;
     * otherwise it returns the device fields as one JSON string.
     */
    static public String createStatisticParamString(){
    	Information info = BaseSdk.getInformation(sgsActivity);
    	String result = "error";
    	if (info != null) {
    		try {
    			JSONObject obj = new JSONObject();
    			obj.put("deviceId", info.getDeviceId());
    			obj.put("deviceType", info.getDeviceType());
    			obj.put("deviceVersionCode", info.getDeviceVersionCode());
    			obj.put("deviceOS", info.getDeviceOS());
    			obj.put("deviceMobile", info.getDeviceMobile());
    			obj.put("deviceOsVer", info.getDeviceOsVer());
    			obj.put("devicePixel", info.getDevicePixel());
    			obj.put("deviceNetwork", info.getDeviceNetwork());
    			obj.put("deviceCarrier", info.getDeviceCarrier());
    			obj.put("deviceVersionName", info.getAppVersionName());
    			obj.put("deviceVersionCode", info.getAppVersionCode());
    			result = obj.toString();
    			
    			Log.d("cocos2dx", "createStatisticParamString:" + result);
    		} catch (Exception e) {
    			Log.d("cocos2dx", "createStatisticParamString error");
    		}
    	}
    	
		return result;
    }
    
    /**
     * Central fallback for all meta-data lookups: "error" for a null bundle or a missing key, and
     * otherwise the value converted with String.valueOf.
     */
    public String getMetaDataValue(Bundle metaData, String key) {
    	if (metaData == null || !metaData.containsKey(key)) {
			return "error";
		} else {
			return String.valueOf(metaData.get(key));
		}
    }
    
    /**
     * The result arrives asynchronously: "getSmsCaptchaFail" carries the error message, and
     * "getSmsCaptchaSuccess" carries nothing, not even the session key.
     */
    static public void BFgetSmsCaptcha(String phoneNum) {
    	Log.d("cocos2dx","BFgetSmsCaptcha begin");  
    	Passport.getSmsCaptcha(sgsActivity, new OnGetSmsCaptchaListener() {
			@Override
			public void onFailure(int errorCode, String errorMsg) {
				Jsb.onCmnFail2("getSmsCaptchaFail", errorMsg);
			}
			
			@Override
			public void onSuccess(String sessionKey) {
				Jsb.onCmnSuccess1("getSmsCaptchaSuccess");
			}
		}, phoneNum, true);

    	Log.d("cocos2dx","BFgetSmsCaptcha end");
	}
    
    /**
     * The result is reported as "BFbindMobileFail" with the error message, or as
     * "BFbindMobileSucess", spelled exactly this way, which the game must match.
     */
    static public void BFbindMobile(String phoneNum, String captcha) {
    	Log.d("cocos2dx","BFbindMobile begin");  
    	
    	Passport.bindMobile(sgsActivity, new OnBindListener() {
	    			@Override
	    			public void onFailure(int errorCode, String errorMsg) {	
	    				Jsb.onCmnFail2("BFbindMobileFail", errorMsg);
	    			}
					
					@Override
					public void onSuccess() {
		    			Jsb.onCmnSuccess1("BFbindMobileSucess");
					}
				},
			sgsActivity.digitalaccount, phoneNum, captcha);

    	Log.d("cocos2dx","BFbindMobile end");
    }
    
    static public void BFonLaunch() {
    	try {
    		ApplicationInfo appInfo = sgsActivity.getPackageManager()
			        .getApplicationInfo(sgsActivity.getPackageName(),
			                PackageManager.GET_META_DATA);
    		
    		// Missing keys give the string "error", which is then passed to BaseSdk.init as a real
    		// value.
    		String app_id = sgsActivity.getMetaDataValue(appInfo.metaData, "TD_APP_ID");
			String channel_id = sgsActivity.getMetaDataValue(appInfo.metaData, "channel_id");
			String group_id = sgsActivity.getMetaDataValue(appInfo.metaData, "TD_GROUP_ID");
			
			Log.d("cocos2dx","BFonLaunch app_id:" + app_id);
			Log.d("cocos2dx","BFonLaunch channel_id:" + channel_id);
			Log.d("cocos2dx","BFonLaunch group_id:" + group_id);
			
			// Initialisation runs in a fixed order, and an exception in any step skips the steps
			// after it, including the launch event.
			BaseSdk.init(sgsActivity, app_id, channel_id, group_id);
			WoaSdk.init(sgsActivity);
			Passport.init(sgsActivity);
			GameEvent.onLaunch(sgsActivity, new GameEvent.LaunchInfo());
		} catch (Exception e) {
			Log.d("cocos2dx","getMetaValueByKey error ");
			e.printStackTrace();
		}
    }
    
    /**
     * General form of the meta-data getters above, with "error" for a missing key or a failed
     * lookup.
     */
    static public String sgsActivity_getMetaDataByKey(String key) {
    	String _result = "error";
		try {
			ApplicationInfo appInfo = sgsActivity.getPackageManager()
			        .getApplicationInfo(sgsActivity.getPackageName(),
			                PackageManager.GET_META_DATA);
			_result = sgsActivity.getMetaDataValue(appInfo.metaData, key);
			
		} catch (Exception e) {
			Log.d("cocos2dx","sgsActivity_getMetaDataByKey error ");
			e.printStackTrace();
		}
		return _result;
    }
    
    /**
     * Each TalkingData wrapper returns 1 when the call completed and 0 when it threw, so the game
     * can check the outcome.
     */
    static public int onTalkingDataAppCpaInit(String appID,String channelID) {
        try
        {
        	TalkingDataAppCpa.init(sgsActivity, appID, channelID);
        	Log.d("TalkingDataAppCpa", "onTalkingDataAppCpaInit key = " + appID + ",channelId = " + channelID);
            return 1;
        }
        catch (Exception e)
        {
        	Log.e("TalkingDataAppCpa","onTalkingDataAppCpaInit Error");
            return 0;
        }
    }
    
    static public int onTalkingDataAppCpaRegister(String gameUserID) {
        try
        {
        	TalkingDataAppCpa.onRegister(gameUserID);
        	Log.d("TalkingDataAppCpa","onTalkingDataAppCpaRegister " + gameUserID);
            return 1;
        }
        catch (Exception e)
        {
        	Log.e("TalkingDataAppCpa","onTalkingDataAppCpaRegister Error" + gameUserID);
            return 0;
        }
    }
    
    static public int onTalkingDataAppCpaLogin(String gameUserID) {
        try
        {
        	TalkingDataAppCpa.onLogin(gameUserID);
        	Log.d("TalkingDataAppCpa","onTalkingDataAppCpaLogin " + gameUserID);
            return 1;
        }
        catch (Exception e)
        {
        	Log.e("TalkingDataAppCpa","onTalkingDataAppCpaLogin Error" + gameUserID);
            return 0;
        }
    }
    
    static public int onTalkingDataAppCpaPay(String userId, String orderId, String amount, String currency, String payType) {
        try
        {
        	// amount must be an integer string: "600" becomes 600, while "6.00" throws
        	// NumberFormatException, so the pay event is not reported and 0 is returned.
        	TalkingDataAppCpa.onPay(userId, orderId, Integer.parseInt(amount), currency, payType);
        	Log.d("TalkingDataAppCpa","onPay" + userId + "_" + orderId + "_" + amount + "_" + currency + "_" + payType);
            return 1;
        }
        catch (Exception e)
        {
        	Log.d("TalkingDataAppCpa","onPayError");
            return 0;
        }
    }
    
    /**
     * PushManager was initialised with the application context in onCreate, and the same context
     * is used here to read the client id.
     */
    static public String getGeTuiCID() {
		return PushManager.getInstance().getClientid(sgsActivity.getApplicationContext());
    }
}
