/*
 * Builds analytics events as key/value maps and passes each one to BaseSdk.onEvent with a numeric
 * event id and a name. Most public methods start from a fresh HashMap and merge in the lazily
 * created shared BaseInfo and UserInfo and then the event's own info object. Later putAll calls
 * win when keys clash. Static state links the calls: startGameTimeRecord records the session start
 * and the time left until 23:59:59 that day. A successful login schedules the overTime report from
 * that remaining time, and endGameTimeRecord reports online duration from the start stamp. Button
 * clicks are only counted in memory until flushEvents reports them and clears them.
 */
package com.renvanex.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.renvanex.base.collect.AppInfoManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class StandardEvent {
	/**
	 * Handler and Runnable of the pending overTime report, kept so that the next successful login
	 * can cancel it before posting a new one.
	 */
	static private Handler handler;
	static private Runnable runnable;
	static private BaseInfo baseInfo;
	static private UserInfo userInfo;
	/**
	 * Milliseconds from the last startGameTimeRecord call until 23:59:59 local time that day; it
	 * stays 0 until that method runs.
	 */
	static private long overTimeDiffTime;
	/**
	 * Epoch milliseconds at which the current online-time measurement began; endGameTimeRecord
	 * resets it after each report.
	 */
	static private long gameTimeRecord;
	/**
	 * Pending click counts keyed by event id, filled by userClickButton and emptied by
	 * flushEvents.
	 */
	static private Map<String, EventCount> countEvents;
	
	//---------------------------------------------------------------------
	
	public static void init(Context context) {
		// Sets the three "new" flags from SharedPreferences; launch reports whatever the flags
		// held at that moment.
		sharedBaseInfo().init(context);
	}
	
	/**
	 * UserInfo has a private constructor, so callers outside StandardEvent pass back the instance
	 * from sharedUserInfo. A null info throws here. Only these seven strings get an empty-string
	 * default; leaderRank, stage, eliteStage and roomName can stay null and show up as null map
	 * values.
	 */
	public static void updateUserInfo(UserInfo info) {
		if (info.userName == null) {
			info.userName = "";
		}
		if (info.userType == null) {
			info.userType = "";
		}
		if (info.areaName == null) {
			info.areaName = "";
		}
		if (info.vipLev == null) {
			info.vipLev = "";
		}
		if (info.serverId == null) {
			info.serverId = "";
		}
		if (info.serverName == null) {
			info.serverName = "";
		}
		if (info.areaId == null) {
			info.areaId = "";
		}
		userInfo = info;
	}
	
	//---------------------------------------------------------------------
	
	/*
	 * 首次启动
	 * launch
	 * */
	protected static void launch(Context context) {
		// Only the BaseInfo flags are sent here, with no user fields.
		BaseSdk.onEvent(context, "53", "launch", sharedBaseInfo().toMap());
	}
	
	/*
	 * 应用已安装程序上报
	 * AppList UploadApp
	 * */
	 protected static void appList(final Context context) {
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one. The report runs 30000 ms, that is 30 s, later.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				AppInfoManager.reportAppList(context);
			}
		}, 30000);
	}
	
	
	/*
	 * 注册用户成功
	 * register
	 * */
	public static void register(Context context) {
		Map<String, Object> params = new HashMap<String, Object>();
		UserInfo info = sharedUserInfo();
		params.put("userName", info.userName);
		params.put("userType",info.userType);
		params.put("userId", info.userId);
		// This map is built by hand rather than through UserInfo.toMap, so only these four user
		// fields are sent.
		params.put("clientIp", info.getClientIp());
		BaseSdk.onEvent(context, "6", "register", params);
	}
	
	/*
	 * 用户登陆 
	 * login
	 * */
	public static void login(Context context, LoginInfo info) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(sharedBaseInfo().toMap());
		params.putAll(sharedUserInfo().toMap());
		params.putAll(info.toMap());
		BaseSdk.onEvent(context, "4", "login", params);
		// Only a success result (type 0) arms the end-of-day timer; start (1) and failure (-1) are
		// only reported.
		if( info.type == LoginInfo.LOGIN_TYPE_SUCCESS) {
			postOverTime(context);
		}
	}
	
	/*
	 * 距当天结束的时长
	 * overTime
	 * */
	 private static long diffTimeForOverTime(long millisecondTime) {
		// Date.getYear and the Date(year, ...) constructor both use year minus 1900, so the pair
		// round-trips. Example: a start at 23:00:00 local time gives 23:59:59 minus 23:00:00 =
		// 3,599,000 ms.
		Date today = new Date(millisecondTime);
		int year = today.getYear();
		int month = today.getMonth();
		int day = today.getDate();
		// Milliseconds within the start second are not cleared, so the result can be up to 999 ms
		// short of whole seconds.
		Date endTime = new Date(year, month, day, 23, 59, 59);
		return endTime.getTime() - today.getTime();
	}
	
	 private static void postOverTime(final Context context) {
		try {
			// Removing the earlier callback keeps at most one overTime report pending across
			// repeated logins.
			if (handler != null) {
				handler.removeCallbacks(runnable);
			}
			handler = new Handler();
			runnable = new Runnable() {
				
				@Override
				public void run() {
					onOverTime(context);
				}
			};
			// The delay is the value stored by startGameTimeRecord, not a fresh calculation. If
			// that method never ran, the delay is 0 and the report fires at once.
			handler.postDelayed(runnable, overTimeDiffTime);
		} catch (Exception e) {
			// An exception here, such as creating a Handler on a thread without a Looper, is
			// printed and swallowed, so no timer is armed.
			e.printStackTrace();
		}
	}
	
	 private static void onOverTime(Context context) {
		// Clamps a negative value to 0 so the reported duration is never below zero.
		if (overTimeDiffTime <= 0) {
			overTimeDiffTime = 0;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// Milliseconds to whole seconds, truncated; 3,599,000 ms becomes 3599.
		params.put("duration", (int)(overTimeDiffTime / 1000));
		params.putAll(sharedBaseInfo().toMap());
		params.putAll(sharedUserInfo().toMap());
		BaseSdk.onEvent(context, "54", "overTime", params);
	}
	
	/*
	 * RMB消费
	 * rmbRecharge
	 * */
	public static void purchase(Context context, PurchaseInfo info) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(sharedBaseInfo().toMap());
		params.putAll(sharedUserInfo().toMap());
		params.putAll(info.toMap());
		BaseSdk.onEvent(context, "14", "rmbRecharge", params);
	}
	
	/*
	 * 游戏开始
	 * gameBegin
	 * */
	public static void gameStart(Context context, UserInfo info) {
		// Sends only the shared user fields.
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(sharedUserInfo().toMap());
		BaseSdk.onEvent(context, "15", "gameBegin", params);
	}
	
	
	/*
	 * 任务
	 * gameTask
	 * */
	public static void gameTask(Context context, TaskInfo info){
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(sharedUserInfo().toMap());
		params.putAll(info.toMap());
		BaseSdk.onEvent(context, "17", "gameTask", params);
	}
	
	/*
	 * 行会
	 * guild
	 * */
	public static void gameGuild(Context context, GuildInfo info) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(sharedUserInfo().toMap());
		params.putAll(info.toMap());
		BaseSdk.onEvent(context, "18", "guild", params);
	}
	
	/*
	 * 角色关系
	 * relations
	 * */
	public static void gameRelations(Context context, RelationInfo info) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(sharedUserInfo().toMap());
		params.putAll(info.toMap());
		BaseSdk.onEvent(context, "19", "relations", params);
	}
	
	 /*
	 * 排行榜
	 * rank
	 * */
	public static void gameRank(Context context, RankInfo info) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(sharedUserInfo().toMap());
		params.putAll(info.toMap());
		BaseSdk.onEvent(context, "20", "rank", params);
	}
		
	/*
	 * 关卡
	 * stage
	 * */
	public static void gameLevel(Context context, LevelInfo info) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(sharedUserInfo().toMap());
		params.putAll(info.toMap());
		BaseSdk.onEvent(context, "22", "stage", params);
	}
	
	/*
	 * 获取道具
	 * output
	 * */
	public static void getItem(Context context, ItemInfo info) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(sharedUserInfo().toMap());
		// Mutates the caller's ItemInfo so that toMap emits only the five "get" keys.
		info.setOnlyGet(true);
		params.putAll(info.toMap());
		BaseSdk.onEvent(context, "21", "output", params);
	}
	
	/*
	 * 消耗道具
	 * itemConsume
	 * */
	public static void consumeItem(Context context, ItemInfo info){
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(sharedUserInfo().toMap());
		// With onlyGet false, the consumed item fills the plain keys and the gained item goes
		// under get_ prefixed keys.
		info.setOnlyGet(false);
		params.putAll(info.toMap());
		BaseSdk.onEvent(context, "61", "itemConsume", params);
	}
	
	/*
	 * 消耗货币
	 * silver
	 * */
	public static void consumeCurrency(Context context, CurrencyInfo info){
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(sharedUserInfo().toMap());
		// Forces the amount negative in the caller's object; 50 and -50 both become -50.
		info.num = -Math.abs(info.num);
		params.putAll(info.toMap());
		BaseSdk.onEvent(context, "62", "silverConsume", params);
	}
	
	/*
	 * 获取货币
	 * silver
	 * */
	public static void getCurrency(Context context, CurrencyInfo info){
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(sharedUserInfo().toMap());
		// Forces the amount non-negative; -30 becomes 30. The event id and name match
		// consumeCurrency, so only the sign of "consume" separates a gain from a spend.
		info.num = Math.abs(info.num);
		params.putAll(info.toMap());
		BaseSdk.onEvent(context, "62", "silverConsume", params);
	}
	
	/*
	 * 在线时长
	 *  Onlinetime
	 * */
	 private static int diffTimeFromCurrentTime(long millisecondTime) {
		// The Date wrappers return the same millisecond values they were given, so this is current
		// time minus start. A start in the future clamps to 0 seconds.
		long msCurrent = new Date(System.currentTimeMillis()).getTime();
		long msStart = new Date(millisecondTime).getTime();
		long diffTime = msCurrent - msStart;
		if (diffTime < 0) {
			diffTime = 0;
		}
		// Truncates to whole seconds; 90,500 ms gives 90.
		return (int) (diffTime / 1000);
	}
	
	public static void startGameTimeRecord() {
		gameTimeRecord = System.currentTimeMillis();
		// Computes the end-of-day delay once, at start, so a later login timer counts from this
		// moment's day.
		overTimeDiffTime = diffTimeForOverTime(gameTimeRecord);
	}
	
	public static void endGameTimeRecord(Context context) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(sharedUserInfo().toMap());
		// If startGameTimeRecord never ran, gameTimeRecord is 0 and the duration is the number of
		// seconds since the epoch.
		params.put("duration", diffTimeFromCurrentTime(gameTimeRecord));
		BaseSdk.onEvent(context, "55", "onlinetime", params);
		// Restarts the measurement so consecutive calls report back-to-back intervals without
		// overlap.
		gameTimeRecord = System.currentTimeMillis();
	}
	
	/*
	 *  pcu
	 * */
	public static void userOnline(Context context, OnlineInfo info) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(sharedUserInfo().toMap());
		params.putAll(info.toMap());
		BaseSdk.onEvent(context, "56", "56", params);
	}
	
	/*
	 * 自定义Count事件
	 * */
	public static void setCustomEventForCount(Context context, String eventId, String eventName,Map<String, Object> params) {
		Map<String, Object>temp = new HashMap<String, Object>();
		// Removes "value" from the caller's own map, not from a copy, so a count event never
		// carries one.
		if (params != null && params.containsKey("value")) {
			params.remove("value");
		}
		temp.putAll(sharedUserInfo().toMap());
		if (params != null) {
			// Caller params go in after the user fields, so a caller key such as "userId" replaces
			// the shared value.
			temp.putAll(params);
		}
		
		BaseSdk.onEvent(context, eventId, eventName, temp);
	}
	
	/*
	 * 自定义number事件
	 * */
	public static void setCustomEventForValue(Context context, String eventId, String eventName, String value, Map<String, Object> params) {
		Map<String, Object> temp = new HashMap<String, Object>();
		temp.putAll(sharedUserInfo().toMap());
		if (params != null) {
			temp.putAll(params);
		}
		// Put last, so this value overrides any "value" entry in params.
		temp.put("value", value);
		BaseSdk.onEvent(context, eventId, eventName, temp);

	}
	
	/*
	 * 用户点击事件
	 * user
	 * */
	public static void userClickButton(Context context, String eventId, String eventName, Map<String, Object> params) {
		// The eventId alone is the key. The eventName and params from the first click are stored
		// and later clicks' params are ignored until the next flush.
		EventCount event = sharedCountEvents().get(eventId);
		if (event == null) {
			event = new EventCount(eventId, eventName, params);
			sharedCountEvents().put(eventId, event);
		}
		event.count++;
	}
	
	/*
	 * 上报缓存的计数事件并清空
	 * */
	public static void flushEvents(Context context) {
		// Each counted event is reported through setCustomEventForValue with the count as a
		// decimal string, for example 3 clicks give "3". Clearing afterwards starts every event
		// back at zero.
		if (!sharedCountEvents().isEmpty()) {
			for (EventCount event : sharedCountEvents().values()) {
				setCustomEventForValue(context, event.eventId, event.eventName, String.valueOf(event.count), event.params);
			}
			sharedCountEvents().clear();
		}
	}
	
	
	
	//---------------------------------------------------------------------对外数据结构----------------------------------------------------------
	
	 public static interface Mapping {
		/**
		 * Each info type flattens its public fields into the key names the events send.
		 */
		Map<String, Object> toMap();
	}

	public static class BaseInfo implements Mapping {
		
		public boolean isUserNew;//是否是新用户
		public boolean isGameNew;//是否是新游戏
		public boolean isAreaNew;//是否是新服
		
		/**
		 * Returns true only the first time a key is seen in this app's "inaccuracy_cfg"
		 * preferences and records it. After that it returns false, and it also returns false if
		 * anything throws.
		 */
		private static boolean inaccuracyNew(Context context, String key) {
			boolean result =  false;
			try {
				SharedPreferences cfg = context.getSharedPreferences("inaccuracy_cfg", Context.MODE_PRIVATE);
				key = "notNew" + key;
				if (cfg.getBoolean(key, false) == false) {
					// commit writes synchronously, so the flag is stored before true is returned.
					cfg.edit().putBoolean(key, true).commit();
					return true;
				}
				else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		private static int toInt(boolean b) {
			return b ? 1 : 0;
		}
		
		/**
		 * All three keys are checked together, so on a fresh install each flag is true for this
		 * process and false after a restart.
		 */
		protected void init(Context context) {
			this.isUserNew = inaccuracyNew(context, "User");
			this.isGameNew = inaccuracyNew(context, "Game");
			this.isAreaNew = inaccuracyNew(context, "Area");
		}
		
		@Override
		public Map<String, Object> toMap() {
			Map<String, Object> map = new HashMap<String, Object>();
			// Booleans are sent as 1 or 0.
			map.put("isUserNew", toInt(isUserNew));
			map.put("isGameNew", toInt(isGameNew));
			map.put("isAreaNew", toInt(isAreaNew));
			return map;
		}
	}
	
	public static class UserInfo implements Mapping {
		
		public static final String USER_TYPE_NORMAL = "normal";
		public static final String USER_TYPE_QUICK_REG = "quickReg";
		public static final String USER_TYPE_SMS_TOKEN = "smsToken";
		
		public long userId; //用户ID
		public String userName; //昵称
		public String userType; //用户类型
		public int userLev; //用户等级
		public String vipLev; //vip等级
		public String leaderRank; //玩家战力
		public String stage; //普通关卡
		public String eliteStage; //精英关卡
		public String serverId; //区内的服务器ID
		public String serverName; //区内的服务器Name
		public String areaId; //游戏区ID
		public String areaName; //游戏区Name
		public String roomName; //房间类型
		
		
		/**
		 * Private, so instances come only from sharedUserInfo inside StandardEvent.
		 */
		private UserInfo() { }
		
		/**
		 * Returns the first non-loopback address of the first interface that has one, in
		 * enumeration order. That address may be IPv6, and the result is null if every address is
		 * loopback.
		 */
		private String getIpAddress() throws Exception {  
			String ipAddress = null;
	        NetworkInterface intf = null;
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
	                en.hasMoreElements();) {
	        	intf = en.nextElement();
	        	for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
	                    enumIpAddr.hasMoreElements();) {
	        		InetAddress inetAddress = enumIpAddr.nextElement();
	        		if (!inetAddress.isLoopbackAddress()) {
	        			ipAddress = inetAddress.getHostAddress().toString();
	        			break;
	        		}
	        	}
	        	// The inner break only leaves the address loop, so this check stops the outer
	        	// interface loop as well.
	        	if (ipAddress != null) {
	        		break;
	        	}
	        }
	        return ipAddress;
	    }
		
		public String getClientIp() {
			try {
				return getIpAddress();
			} catch (Exception e) {
				e.printStackTrace();
				// Any enumeration failure becomes the literal "unknow" instead of propagating.
				return "unknow";
			}
		}

		@Override
		public Map<String, Object> toMap() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", userId);
			map.put("userName", userName);
			map.put("userType", userType);
			map.put("userLev", userLev);
			map.put("vipLev", vipLev);
			map.put("leaderRank", leaderRank);
			map.put("stage", stage);
			map.put("eliteStage", eliteStage);
			map.put("serverId", serverId);
			map.put("serverName", serverName);
			map.put("areaId", areaId);
			map.put("areaName", areaName);
			map.put("roomName", roomName);
			// Interfaces are enumerated again on every toMap call, so each event carries the
			// address at send time.
			map.put("clientIp", getClientIp());
			return map;
		}
		
	}
	
	public static class PurchaseInfo implements Mapping {
		public String orderId; //订单id
		public String rechargeType; //支付渠道
		public double payPrice; //售价
		public double currencyNum; //兑换的数量
		public String cardType; //卡类型
		public String cardId; //卡面额
		public double cardPrice; //卡面额价格
		public double cardRebate; //折扣金额
		
		@Override
		public Map<String, Object> toMap() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("orderId", orderId);
			// The field names differ from the sent keys: payPrice is sent as "sellPrice" and
			// currencyNum as "cardValue".
			map.put("sellPrice", payPrice);
			map.put("cardValue", currencyNum);
			map.put("cardId", cardId);
			map.put("cardType", cardType);
			map.put("cardPrice", cardPrice);
			map.put("cardRebate", cardRebate);
			map.put("rechargeType", rechargeType);
			return map;
		}
		
	}
	
	public static class LoginInfo implements Mapping {	
		public static final int LOGIN_TYPE_START = 1;
		/**
		 * Success is 0, the default int value, so a LoginInfo built with the no-argument
		 * constructor counts as a success in login.
		 */
		public static final int LOGIN_TYPE_SUCCESS = 0;
		public static final int LOGIN_TYPE_FAILURE = -1;
		
		public static LoginInfo start() {
			return new LoginInfo(LOGIN_TYPE_START);
		}
		
		public static LoginInfo success() {
			return new LoginInfo(LOGIN_TYPE_SUCCESS);
		}
		
		public static LoginInfo failure(String failReason) {
			return new LoginInfo(LOGIN_TYPE_FAILURE, failReason);
		}
		
		public int type; //登陆结果（-1-失败;0-成功;1-开始）
		public String failReason; //登陆错误原因
			
		public LoginInfo() { }
		
		public LoginInfo(int type) {
			this.type = type;
		}
		
		public LoginInfo(int type, String failReason) {
			this.type = type;
			this.failReason = failReason;
		}

		@Override
		public Map<String, Object> toMap() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", type);
			map.put("reason", failReason);
			return map;
		}
		
	}
	
	public static class TaskInfo implements Mapping {
		public String taskType; //任务类型
		public String taskName; //任务名称
		
		public TaskInfo() { }
		
		public TaskInfo(String taskType, String taskName) {
			this.taskType = taskType;
			this.taskName = taskName;
		}
		
		@Override
		public Map<String, Object> toMap() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("taskName", taskName);
			map.put("taskType", taskType);
			return map;
		}
	}
	
	public static class GuildInfo implements Mapping {
		public String guildName;
		public String guildLev;
		public int guildChurn;
		public String guildDevote;
		public String guildPosition;
		
		@Override
		public Map<String, Object> toMap() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("guildName", guildName);
			map.put("guildLev", guildLev);
			map.put("guildChurn", guildChurn);
			map.put("guildDevote", guildDevote);
			map.put("guildPosition", guildPosition);
			return map;
		}
	}
	
	public static class RelationInfo implements Mapping {
		public String relationshipType; //关系id
		public String partnerName; //对方昵称
		
		@Override
		public Map<String, Object> toMap() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("relationshipType", relationshipType);
			map.put("partnerName", partnerName);
			return map;
		}
	}
	
	public static class RankInfo implements Mapping {
		public int rankGameStart; //打开页面前的排名
		public int rankGameEnd; //打开页面后的排名
		public boolean isSuccess;//是否打开成功
		public int rankHighScore;//（整型）本次点开以前的历史最高排名
		
		@Override
		public Map<String, Object> toMap() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("rankGameStart", rankGameStart);
			map.put("rankGameEnd", rankGameEnd);
			// Follows the login convention: success maps to 0 and failure to -1.
			map.put("isSuccess",isSuccess ? 0 : -1);
			map.put("rankHighScore", rankHighScore);
			return map;
		}
	}
	
	public static class LevelInfo implements Mapping {
		public String level; //关卡ID
		public boolean isSuccess; //是否成功
		public int playerFight; //（整型）玩家本局输出
		
		@Override
		public Map<String, Object> toMap() {
			Map<String, Object> map = new HashMap<String, Object>();
			// Same 0 / -1 success encoding as RankInfo; level is sent as "stage" and playerFight
			// as "efficiency".
			map.put("isSuccess", isSuccess ? 0 : -1);
			map.put("stage", level);
			map.put("efficiency", playerFight);
			return map;
		}
	}
	
	public static class ItemInfo implements Mapping {
		public String type;//道具输入/输出渠道
		public int getItemId;//获取道具ID
		public String getItemType;//获取道具类型
		public String getItemName;//获取道具名称
		public int getItemNum;//获取道具数量
		public int consumeItemId; //消耗道具的ID
		public String consumeItemType; //消耗道具的类型
		public String consumeItemName; //消耗道具的名字
		public int consumeItemNum; //消耗道具的数量
		/**
		 * Defaults to false, so toMap gives the consume layout unless getItem has set it.
		 */
		private boolean onlyGet; //只获取用 ，否则获取、消耗同时存在
		
		protected void setOnlyGet(boolean onlyGet) {
			this.onlyGet = onlyGet;
		}
		
		@Override
		public Map<String, Object> toMap() {
			Map<String, Object> map = new HashMap<String, Object>();
			if (onlyGet) {
				map.put("type", type);
				map.put("itemId", getItemId);
				map.put("itemType", getItemType);
				map.put("itemName", getItemName);
				map.put("itemNum", getItemNum);
			}
			else {
				map.put("type", type);
				map.put("itemId", consumeItemId);
				map.put("itemType", consumeItemType);
				map.put("itemName", consumeItemName);
				map.put("itemNum", consumeItemNum);
				map.put("get_itemId", getItemId);
				map.put("get_itemType", getItemType);
				map.put("get_itemName", getItemName);
				map.put("get_num", getItemNum);
			}
			return map;
		}
	}
	
	public static class CurrencyInfo implements Mapping {
		public String type; //消耗渠道
		public int itemId; //道具ID
		public String itemType; //道具类型；
		public String itemName; //道具名称
		public double num; //数量
		public int itemNum; //道具数量
		
		@Override
		public Map<String, Object> toMap() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", type);
			// num is sent under "consume" with the sign set by getCurrency or consumeCurrency.
			map.put("consume", num);
			map.put("itemId", itemId);
			map.put("itemType", itemType);
			map.put("itemName", itemName);
			map.put("itemNum", itemNum);
			return map;
		}
	}
	
	public static class OnlineInfo implements Mapping {
		public int userCount; //pcu数据
		
		@Override
		public Map<String, Object> toMap() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("count", userCount);
			return map;
		}
	}
	//---------------------------------------------------------------------共享实例----------------------------------------------------------
	public static BaseInfo sharedBaseInfo() {
		// Created on first use and the same instance is returned afterwards, so init and toMap see
		// the same flags.
		if (baseInfo == null) {
			baseInfo = new BaseInfo();
		}
		return baseInfo;
	}
	
	public static UserInfo sharedUserInfo() {
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		return userInfo;
	}
	
	/**
	 * Lazily created map shared by userClickButton and flushEvents.
	 */
	public static Map<String, EventCount> sharedCountEvents() {
		if (countEvents == null) {
			countEvents = new HashMap<String, EventCount>();
		}
		return countEvents;
	}
	
	//---------------------------------------------------------------------私有类----------------------------------------------------------
	private static class EventCount {
		public String eventId;
		public String eventName;
		/**
		 * Holds the caller's map object from the first click, and flushEvents passes that map on
		 * at report time.
		 */
		public Map<String, Object> params;
		public int count;
		
		public EventCount(String eventId, String eventName, Map<String, Object> params) {
			this.eventId = eventId;
			this.eventName = eventName;
			this.params = params;
			// userClickButton counts each click, the first one included.
			count = 0;
		}
		
	}
}
