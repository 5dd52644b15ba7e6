package cn.uc.gamesdk;

import android.app.Activity;
import android.text.TextUtils;

import cn.uc.gamesdk.loader.SdkFactory;
import cn.uc.gamesdk.even.BaseReceiver;
import cn.uc.gamesdk.even.EventPublisher;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.log.InitLog;
import cn.uc.gamesdk.log.LogRemote;
import cn.uc.gamesdk.log.SdkLogger;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.param.SDKParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 稳定Gamesdk入口文件
 * 提供接口给游戏调用
 * 
 */
public class UCGameSdk {
	private final static String VERSION = "7.1.3.6";
	
	private static final String TAG = UCGameSdk.class.getSimpleName();
	private ISdk sdk = null;
	private enum SdkState{
		IDLE,
		INIT_ING,
		INIT_SUCC
	}
	/**
	 * Moves IDLE to INIT_ING in initSdk, to INIT_SUCC on event 101 and back to IDLE on event 102.
	 * Calls made while INIT_ING are ignored.
	 */
	private SdkState state = SdkState.IDLE;
	private BaseReceiver initReceiver;
	private List<SDKEventReceiver> eventReceivers;
	/**
	 * Reset each time initialization starts from IDLE; the init statistics measure elapsed time
	 * from this value.
	 */
	private static Long initStartTime = System.currentTimeMillis();

	private UCGameSdk() {
		SdkFactory.getInstance();

		initReceiver = new BaseReceiver() {
			// Success is republished to the game as event 1, so state must be INIT_SUCC before
			// receivers run.
			@Subscribe(event = 101)
			void onInitSucc(String data) {
				state = SdkState.INIT_SUCC;
				EventPublisher.instance().publish(
						1, data);
				//打点统计
				InitLog.statInitSucc(initStartTime);
			}

			@Subscribe(event = 102)
			void onInitFail(String data) {
				// Clearing sdk along with the IDLE state lets a later initSdk create a new
				// instance; checkInit rejects every call until then.
				sdk = null;
				state = SdkState.IDLE;
				EventPublisher.instance().publish(
						2, data);
				//打点统计
				InitLog.statInitFail(initStartTime);
			}

		};

		// The synchronized wrapper keeps add and remove consistent when receivers register from
		// different threads.
		eventReceivers = Collections.synchronizedList(new ArrayList<SDKEventReceiver>());
		
		ShellVersion.save(VERSION);
	}

	/**
	 * Holder defers construction to the first defaultSdk call; class initialization makes that
	 * creation happen once.
	 */
	private static class Holder {
		final static UCGameSdk instance = new UCGameSdk();
	}

	public static final UCGameSdk defaultSdk() {
		return Holder.instance;
	}

	/**
	 * 注册事件监听
	 * 
	 * @param eventReceiver
	 */
	public void registerSDKEventReceiver(SDKEventReceiver eventReceiver) {
		if (eventReceiver != null) {
			eventReceivers.add(eventReceiver);
		}
	}

	/**
	 * 反注册事件监听
	 * 
	 * @param eventReceiver
	 */
	public void unregisterSDKEventReceiver(SDKEventReceiver eventReceiver) {
		if (eventReceiver != null) {
			// Null receivers are ignored; a removed receiver is also detached.
			eventReceivers.remove(eventReceiver);
			eventReceiver.detach();
		}
	}

	/**
	 * 初始化UCGameSdk
	 * 
	 * @param activity
	 * @param sdkParams
	 *            传递给sdk的参数
	 * @throws AliLackActivityException
	 */
	public void initSdk(Activity activity, SDKParams sdkParams)
			throws AliLackActivityException {
		// checkActivity only returns true or throws, so a null activity raises
		// AliLackActivityException rather than returning here.
		if (!checkActivity(activity)) {
			return;
		}

		//1.attach activity
		SdkContext.attach(activity);

		//2.log request gameParams
		SDKParams inSdkParam = new SDKParams(sdkParams);
		// Parameter logging and log upload run on every call, even when init is in progress or
		// already done.
		final boolean debugMode = inSdkParam.get("debugMode", false);
		GameParamInfo gameParamInfo = inSdkParam.get("gameParams", new GameParamInfo());
		cn.uc.gamesdk.network.params.GameParamsLogger.instance.debug(debugMode).log(gameParamInfo);
		LogRemote.uploadLogFromFile();
		
		// INIT_ING hits default and does nothing; the caller gets the outcome later through event
		// 1 or 2.
		switch (state) {
		case IDLE:
			state = SdkState.INIT_ING;
			initStartTime = System.currentTimeMillis();
			//打点统计
			InitLog.statInitStart();
			
			SdkLogger.init(activity, VERSION);
			SdkLogger.getInstance().i(TAG, "init", "Sdk壳端版本号:" + VERSION);

			//在线程中初始化SDK
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The SDK is created off the calling thread; a null result is reported as
					// event 2.
					sdk = SdkFactory.getInstance().createSdk(activity.getApplication());
					if (sdk != null) {
						InitLog.statInitLoadPreSucc(initStartTime);
						// The inner params add the shell version and start time before being
						// handed to the created SDK.
						SDKParams innerSdkParam = new SDKParams(sdkParams);
						innerSdkParam.put("ve", VERSION);
						innerSdkParam.put("initStartTime", initStartTime);
						sdk.init(activity, innerSdkParam);
					} else {
						EventPublisher.instance().publish(2, "初始化失败");
						//打点统计
						InitLog.statInitFail(initStartTime);
					}
				}
			}).start();
			break;
		case INIT_SUCC:
			//已经初始化成功,不需要再做任何处理,抛出初始化成功事件给游戏
			EventPublisher.instance().publish(1, "初始化成功");
			break;
		default:
			break;
		}
	}

	/**
	 * uc登陆
	 * 
	 * @param activity
	 * @param sdkParams
	 * @throws AliLackActivityException
	 *             ,AliNotInitException
	 * 
	 */
	public void login(Activity activity, SDKParams sdkParams)
			throws AliLackActivityException, AliNotInitException {
		// checkInit throws unless sdk exists and state is INIT_SUCC.
		if (checkActivity(activity) && checkInit()) {
			sdk.login(activity, new SDKParams(sdkParams));
		}
	}

	/**
	 * sdk登陆后，用户开始充值时，必须调用此接口
	 * 
	 * @param activity
	 * @param sdkParams
	 * 
	 * @throws IllegalArgumentException
	 *             ,AliLackActivityException,AliNotInitException
	 */
	public void pay(Activity activity, SDKParams sdkParams)
			throws IllegalArgumentException, AliLackActivityException,
			AliNotInitException {
		if (checkActivity(activity) && checkInit()) {
			// pay, submitRoleData and execute reject null or empty params; login, logout and exit
			// pass them on unchecked.
			if(sdkParams==null||sdkParams.isEmpty()){
				throw new IllegalArgumentException("sdkParams不能为空");
			}
			sdk.pay(activity, new SDKParams(sdkParams));
		}
	}

	/**
	 * 当角色升级或刷新后，向我方提交该角色数据
	 * 
	 * @param activity
	 * @param sdkParams
	 * @throws IllegalArgumentException
	 *             ,AliNotInitException, AliLackActivityException
	 */
	public void submitRoleData(Activity activity, SDKParams sdkParams)
			throws IllegalArgumentException, AliNotInitException,
			AliLackActivityException {
		if (checkActivity(activity) && checkInit()) {
			if(sdkParams==null||sdkParams.isEmpty()){
				throw new IllegalArgumentException("sdkParams不能为空");
			}
			sdk.submitRoleData(activity, new SDKParams(sdkParams));
		}
	}

	/**
	 * 退出当前账户
	 * 
	 * @param activity
	 * @param sdkParams
	 * @throws AliLackActivityException
	 */
	public void logout(Activity activity, SDKParams sdkParams)
			throws AliLackActivityException, AliNotInitException {
		if (checkActivity(activity) && checkInit()) {
			sdk.logout(activity, new SDKParams(sdkParams));
		}
	}

	/**
	 * 退出用户账户
	 * 
	 * @param activity
	 * @param sdkParams
	 * @throws AliLackActivityException
	 */
	public void exit(Activity activity, SDKParams sdkParams)
			throws AliLackActivityException, AliNotInitException {
		if (checkActivity(activity) && checkInit()) {
			sdk.exit(activity, new SDKParams(sdkParams));
		}
	}

	/**
	 * 执行sdkParams中action指定的操作
	 * 
	 * @param activity
	 * @param sdkParams
	 * @throws AliLackActivityException
	 * @throws AliNotInitException
	 */
	public void execute(Activity activity, SDKParams sdkParams)
			throws AliLackActivityException, AliNotInitException {
		if (checkActivity(activity) && checkInit()) {
			if(sdkParams==null||sdkParams.isEmpty()){
				throw new IllegalArgumentException("sdkParams不能为空");
			}
			// A missing action defaults to "", so both missing and empty actions are rejected.
			String action = sdkParams.get("action", "");
			if(TextUtils.isEmpty(action)){
				throw new IllegalArgumentException("action不能为空");
			}
			sdk.execute(activity, new SDKParams(sdkParams));
		}
	}

	private boolean checkActivity(Activity activity)
			throws AliLackActivityException {
		if (activity == null) {
			throw new AliLackActivityException("activity为空");
		}
		return true;
	}

	private boolean checkInit() throws AliNotInitException {
		if(sdk==null||state!=SdkState.INIT_SUCC){
			throw new AliNotInitException("未初始化");
		}
		return true;
	}

}
