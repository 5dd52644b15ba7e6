/*
 * Builds flat parameter maps from small info objects describing game activity (login, register,
 * purchase, level, task, currency, items, launch, custom) and hands each map to BaseSdk.onEvent
 * with a fixed event id and name. Every info object except LaunchInfo points at one shared
 * UserInfo and looks up a client IP when it is constructed. A successful onLogin stores the login
 * time and schedules, on the calling thread's Handler, one report at 23:59:59 of that day. logout
 * reports the seconds since the stored time and then resets it. updateUserInfo swaps in a new
 * shared UserInfo, but info objects built earlier keep the old one.
 */
package com.renvanex.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * <code>BFAnalyticsEvent</code>基于<code>StandardEvent</code>的高级事件类，简化事件接口，同时提供专业级数据支付。<b>此接口为观点事件接口，注意和游戏同名接口对应</b>
 */
@Deprecated
public class BFAnalyticsEvent {
    
    /**
     * 用户登录信息,简化用户信息接口
     */
    public static class LoginInfo {
        /**
         * onLogin sends type unchanged and compares it only against LOGIN_TYPE_SUCCESS, so START
         * and FAILURE both skip the online-time steps.
         */
        public final static int LOGIN_TYPE_START = 1;
        public final static int LOGIN_TYPE_SUCCESS = 0;
        public final static int LOGIN_TYPE_FAILURE = -1;
        
        /**
         * The code sends user.userType exactly as set and never checks it against these values.
         */
        public final static String USER_TYPE_NORMAL = "normal";
        public final static String USER_TYPE_SMS_TOKEN = "smsToken";
        
        public int type; //登录事件状态:0成功，-1失败, 1开始
        /**
         * Set to whatever shared instance exists at construction; a later updateUserInfo does not
         * change the reference held here.
         */
        public UserInfo user = UserInfo.sharedUserInfo(); //用户登录信息
        /**
         * These three flags are copied from BaseInfo when the object is built, so a BaseInfo.init
         * run afterwards does not change them.
         */
        public boolean isUserNew = BaseInfo.defUserNew; //是否新用户
        public boolean isGameNew = BaseInfo.defGameNew; //是否游戏新用户
        public boolean isAreaNew = BaseInfo.defAreaNew; //是否是该区的新用户
        public String failReason; //失败信息
        public String clientIp; //客户端ip地址
        
        /**
         * If the lookup throws, clientIp becomes "unknow"; if the device has no non-loopback
         * address, getIpAddress returns null and clientIp stays null.
         */
        public LoginInfo() {
            try {
                clientIp = getIpAddress();
            } catch (Exception e) {
                e.printStackTrace();
                clientIp = "unknow";
            }
        }
    }
    
    public static class RegisterInfo {
        /**
         * RegisterInfo has no field for these codes, and onRegister sends no type.
         */
        public final static int REG_TYPE_START = 1;
        public final static int REG_TYPE_FAILURE = -1;
        public final static int REG_TYPE_SUCCESS = 0;
        
        public final static String USER_TYPE_SMS_TOKEN = "smsToken"; //短信token登录方式
        public final static String USER_TYPE_NORMAL = "normal"; //正常方式
        public final static String USER_TYPE_QUICK_REG = "quickReg"; //快速登录方式
        
        public UserInfo user = UserInfo.sharedUserInfo(); //用户登录信息
        public String clientIp; //客户端ip地址
        
        public RegisterInfo() {
            try {
                clientIp = getIpAddress();
            } catch (Exception e) {
                e.printStackTrace();
                clientIp = "unknow";
            }
        }
    }
    
    /**
     * 充钱登录信息
     */
    public static class PurchaseInfo {
        public double payPrice; //真实充值金额('实际价格')
        public double currencyNum; //游戏内返回金币
        public String orderId; //订单流水号
        public double cardPrice; //面值(卡面面值)
        public String cardType; //充值卡类型
        public String cardId; //卡号
        public double cardRebate; //卡折扣
        public String rechargeType; //充值类型
        public UserInfo user = UserInfo.sharedUserInfo(); //用户登录信息
        public boolean isUserNew = BaseInfo.defUserNew; //是否新用户
        public boolean isGameNew = BaseInfo.defGameNew; //是否游戏新用户
        public boolean isAreaNew = BaseInfo.defAreaNew; //是否是该区的新用户
        public String clientIp; //客户端ip地址
        
        public PurchaseInfo() {
            try {
                clientIp = getIpAddress();
            } catch (Exception e) {
                e.printStackTrace();
                clientIp = "unknow";
            }
        }
    }
    
    /**
     * 游戏事件信息
     */
    public static class TaskInfo {
        public String taskName; //完成的任务名
        public String taskType; //任务的附加类型
        public UserInfo user = UserInfo.sharedUserInfo(); //用户登录信息
        public String clientIp; //客户端ip地址
        
        public TaskInfo() {
            try {
                clientIp = getIpAddress();
            } catch (Exception e) {
                e.printStackTrace();
                clientIp = "unknow";
            }
        }
    }
    
    /**
     * 游戏关卡完成信息
     */
    public static class LevelInfo {
        public String level; //当前关卡编号
        /**
         * Sent unchanged as an int under "isSuccess".
         */
        public int isSuccess; //是否通关成功(0：失败，1：成功)
        public int playerFight; //完成挑战时角色的战斗力
        public UserInfo user = UserInfo.sharedUserInfo(); //用户登录信息
        public String clientIp; //客户端ip地址
        
        public LevelInfo() {
            try {
                clientIp = getIpAddress();
            } catch (Exception e) {
                e.printStackTrace();
                clientIp = "unknow";
            }
        }
    }
    
    /**
     * 虚拟货币信息
     */
    public static class CurrencyInfo {
        public String type; //消耗类型
        /**
         * Either sign is accepted; consumeCurrencyWithType forces the sent value to be
         * non-positive and getCurrencyWithType forces it to be non-negative.
         */
        public double num; //数量消耗值
        public int itemId; //物品id
        public String itemType; //物品类型
        public String itemName; //物品名称	
        public int itemNum; //物品数量变化值
        public UserInfo user = UserInfo.sharedUserInfo(); //用户登录信息
        public String clientIp; //客户端ip地址
        
        public CurrencyInfo() {
            try {
                clientIp = getIpAddress();
            } catch (Exception e) {
                e.printStackTrace();
                clientIp = "unknow";
            }
        }
    }
    
    /**
     * 游戏物品详细信息
     */
    public static class ItemInfo {
        /**
         * Both getItem and consumeItem send this field exactly as given.
         */
        public String type; //(消耗or产生)类型，默认产生
        public int itemId; //物品id
        public String itemType; //一级分类
        public String itemName; //物品名称	
        public int itemNum; //物品数量
        public int getItemId; //获得物品id
        public String getItemType; //获得物品一级分类
        public String getItemName; //获得物品名称	
        public int getItemNum; //获得物品数量
        public UserInfo user = UserInfo.sharedUserInfo(); //用户登录信息
        public String clientIp; //客户端ip地址
        
        public ItemInfo() {
            try {
                clientIp = getIpAddress();
            } catch (Exception e) {
                e.printStackTrace();
                clientIp = "unknow";
            }
        }
    }
    
    /**
     * 游戏用户信息
     */
    public static class UserInfo {
        public String userName; //用户名
        public String userType; //用户类型
        public long userId; //用户id
        public int userLev; //用户等级
        public String vipLev; //vip等级(特殊游戏)
        public String leaderRank; //领主等级(特殊游戏)
        public String stage; //主线关卡等级(特殊游戏)
        public String eliteStage; //精英关卡等级(特殊游戏)
        public String serverId; //用户所在的游戏区的id
        public String serverName; //用户所在的游戏区的名字
        public String areaId; //该用户所在国家的id
        public String areaName; //用户所在的国家
        public String roomName; //房间名字
        
        /**
         * Created lazily by sharedUserInfo and replaced outright by updateUserInfo.
         */
        private static UserInfo userInfo;
        
        private UserInfo() {
        }
        
        /**
         * The first call creates an empty instance, and later calls return that same instance
         * until updateUserInfo installs another.
         */
        public static UserInfo sharedUserInfo() {
            if (userInfo == null) {
                userInfo = new UserInfo();
            }
            return userInfo;
        }
        
    }
    
    /**
     * 游戏基本用户登录信息
     */
    public static class BaseInfo {
        /**
         * Read by the field initializers of the info classes at construction, so objects built
         * before init see false.
         */
        protected static boolean defUserNew;
        protected static boolean defGameNew;
        protected static boolean defAreaNew;
        
        public String channelName; //渠道标识
        public boolean isUserNew = defUserNew; //是否新用户
        public boolean isGameNew = defGameNew; //是否游戏新用户
        public boolean isAreaNew = defAreaNew; //是否是该区的新用户
        
        protected BaseInfo() {
        }
        
        /**
         * Copies the three defaults from GameEvent.BaseInfo; the context argument is not read.
         */
        static void init(Context context) {
            defUserNew = GameEvent.BaseInfo.defUserNew;
            defGameNew = GameEvent.BaseInfo.defGameNew;
            defAreaNew = GameEvent.BaseInfo.defAreaNew;
        }
        
        /**
         * Returns true only the first time it is called for a given versionName with that app's
         * preferences. Example: the first call with "1.0" finds "notNew1.0" missing, stores true
         * and returns true, and every later call returns false. On any exception it returns false.
         */
        static boolean inaccuracyNew(Context context, String versionName) {
            boolean isNew = false;
            try {
                SharedPreferences sp = context.getSharedPreferences("inaccuracy_cfg", Context.MODE_PRIVATE);
                String key = "notNew" + versionName;
                if (sp.getBoolean(key, false)) {
                    //二次调用
                    isNew = false;
                } else {
                    // commit writes synchronously, so the flag is already stored before true is
                    // returned.
                    sp.edit().putBoolean(key, true).commit();
                    isNew = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isNew;
        }
    }
    
    /**
     * 游戏启动信息
     */
    public static class LaunchInfo {
        /**
         * Unlike the other info classes, this one holds no user, and onLaunch sends only the three
         * flags.
         */
        public boolean isUserNew = BaseInfo.defUserNew; //是否新用户
        public boolean isGameNew = BaseInfo.defGameNew; //是否游戏新用户
        public boolean isAreaNew = BaseInfo.defAreaNew; //是否是该区的新用户
        public String clientIp; //客户端ip地址
        
        public LaunchInfo() {
            try {
                clientIp = getIpAddress();
            } catch (Exception e) {
                e.printStackTrace();
                clientIp = "unknow";
            }
        }
    }
    
    /**
     * 自定义事件信息
     */
    public static class CustomInfo {
        /**
         * The entries are merged into the event after the user fields, so a key here such as
         * "userId" replaces the user value.
         */
        public Map<String, Object> custom = new HashMap<String, Object>(); //额外参数
        public UserInfo user = UserInfo.sharedUserInfo(); //用户登录信息
        public String clientIp; //客户端ip地址
        
        public CustomInfo() {
            try {
                clientIp = getIpAddress();
            } catch (Exception e) {
                e.printStackTrace();
                clientIp = "unknow";
            }
        }
    }
    
    //--------------------------读取IP地址--------------------------
    public static String getIpAddress() throws Exception {
        // Walks every interface and returns the first address that is not loopback, which can be
        // IPv4 or IPv6 depending on enumeration order.
        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
            NetworkInterface intf = en.nextElement();
            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                InetAddress inetAddress = enumIpAddr.nextElement();
                if (!inetAddress.isLoopbackAddress()) {
                    return inetAddress.getHostAddress().toString();
                }
            }
        }
        // Reached when no non-loopback address exists, and the info constructors store this null
        // as is.
        return null;
    }
    
    /**
     * 事件:游戏开始 <br/>
     *  {@link UserInfo} :用户登录信息
     */
    public static void gameStart(Context context, UserInfo info) {
        // Reads the UserInfo passed in directly rather than a wrapper, and sends no clientIp or
        // new-user flags.
        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("userName", info.userName);
        paras.put("userType", info.userType);
        paras.put("userId", info.userId);
        paras.put("userLev", info.userLev);
        paras.put("vipLev", info.vipLev);
        paras.put("serverId", info.serverId);
        paras.put("serverName", info.serverName);
        paras.put("areaId", info.areaId);
        paras.put("areaName", info.areaName);
        
        BaseSdk.onEvent(context, "15", "gameBegin", paras);
        
    }
    
    /**
     * 事件:用户注册 <br/>
     * {@link RegisterInfo}:用户注册信息
     */
    public static void onRegister(Context context, RegisterInfo info) {
        // Only three user fields and the IP are sent, not level, server or area.
        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("userName", info.user.userName);
        paras.put("userType", info.user.userType);
        paras.put("userId", info.user.userId);
        paras.put("clientIp", info.clientIp);
        BaseSdk.onEvent(context, "6", "register", paras);
    }
    
    /**
     * 事件:用户登录 <br/>
     * {@link LoginInfo}:用户登录信息
     */
    public static void onLogin(Context context, LoginInfo info) {
        // The map is always sent first, whatever the type; the two online-time steps that follow
        // depend on this order.
        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("type", info.type);
        paras.put("userName", info.user.userName);
        paras.put("userType", info.user.userType);
        paras.put("userId", info.user.userId);
        paras.put("userLev", info.user.userLev);
        paras.put("vipLev", info.user.vipLev);
        paras.put("leaderRank", info.user.leaderRank);
        paras.put("stage", info.user.stage);
        paras.put("eliteStage", info.user.eliteStage);
        paras.put("serverId", info.user.serverId);
        paras.put("serverName", info.user.serverName);
        paras.put("areaId", info.user.areaId);
        paras.put("areaName", info.user.areaName);
        paras.put("roomName", info.user.roomName);
        
        // Booleans go out as 1 or 0 through toInt.
        paras.put("isUserNew", toInt(info.isUserNew));
        paras.put("isGameNew", toInt(info.isGameNew));
        paras.put("isAreaNew", toInt(info.isAreaNew));
        paras.put("clientIp", info.clientIp);
        paras.put("reason", info.failReason);
        
        BaseSdk.onEvent(context, "4", "login", paras);
        
        // Failed and started logins are still reported above; only a successful one starts the
        // online-time record and the end-of-day report.
        if (info.type != LoginInfo.LOGIN_TYPE_SUCCESS) {
            return;
        }
        // This must run before postOverTime, because postOverTime uses the loginDiffTime computed
        // here as its delay.
        setLoginTimeRecord();
        postOverTime(context, info);
    }
    
    /**
     * 事件:游戏冲钱 <br/>
     * {@link PurchaseInfo}:支付信息
     */
    public static void onPurchase(Context context, PurchaseInfo info) {
        Map<String, Object> paras = new HashMap<String, Object>();
        // The keys differ from the field names: payPrice is sent as "sellPrice" and currencyNum as
        // "cardValue".
        paras.put("sellPrice", info.payPrice);
        paras.put("cardValue", info.currencyNum);
        paras.put("orderId", info.orderId);
        paras.put("cardPrice", info.cardPrice);
        paras.put("cardType", info.cardType);
        paras.put("cardId", info.cardId);
        paras.put("cardRebate", info.cardRebate);
        paras.put("rechargeType", info.rechargeType);
        
        paras.put("userName", info.user.userName);
        paras.put("userType", info.user.userType);
        paras.put("userId", info.user.userId);
        paras.put("userLev", info.user.userLev);
        paras.put("vipLev", info.user.vipLev);
        paras.put("leaderRank", info.user.leaderRank);
        paras.put("stage", info.user.stage);
        paras.put("eliteStage", info.user.eliteStage);
        paras.put("serverId", info.user.serverId);
        paras.put("serverName", info.user.serverName);
        paras.put("areaId", info.user.areaId);
        paras.put("areaName", info.user.areaName);
        
        paras.put("isUserNew", toInt(info.isUserNew));
        paras.put("isGameNew", toInt(info.isGameNew));
        paras.put("isAreaNew", toInt(info.isAreaNew));
        paras.put("clientIp", info.clientIp);
        
        BaseSdk.onEvent(context, "14", "rmbRecharge", paras);
    }
    
    /**
     * 事件:游戏关卡事件 <br/>
     * level 关卡信息 <br/>
     * {@link LevelInfo}: 当前关卡编号 <br/>
     * isSuccess:是否通关成功(0：失败，1：成功)<br/>
     * playerFight:完成挑战时角色的战斗力
     */
    public static void gameLevel(Context context, LevelInfo info) {
        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("isSuccess", info.isSuccess);
        // level is sent under "stage" and playerFight under "efficiency".
        paras.put("stage", info.level);
        paras.put("efficiency", info.playerFight);
        paras.put("userName", info.user.userName);
        paras.put("userType", info.user.userType);
        paras.put("userId", info.user.userId);
        paras.put("areaName", info.user.areaName);
        paras.put("userLev", info.user.userLev);
        paras.put("vipLev", info.user.vipLev);
        
        BaseSdk.onEvent(context, "22", "stage", paras);
    }
    
    /**
     * 事件:游戏事件 <br/>
     * task:当前完成的任务信息 <br/>
     * {@link TaskInfo}: 完成的任务名 <br/>
     * taskType:任务的附加类型 <br/>
     */
    public static void gameTask(Context context, TaskInfo info) {
        // Sends the task fields plus a subset of user fields, with no server, area id or IP.
        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("taskName", info.taskName);
        paras.put("taskType", info.taskType);
        paras.put("userName", info.user.userName);
        paras.put("userType", info.user.userType);
        paras.put("userId", info.user.userId);
        paras.put("areaName", info.user.areaName);
        paras.put("userLev", info.user.userLev);
        paras.put("vipLev", info.user.vipLev);
        
        BaseSdk.onEvent(context, "17", "gameTask", paras);
    }
    
    /**
     * 事件:游戏虚拟币消耗 <br/>
     * {@link CurrencyInfo}: 元素特定货币消耗 <br/>
     * type: 消耗类型 <br/>
     * consume: 数量消耗值 <br/>
     * itemId: 物品id <br/>
     * itemType: 物品类型 <br/>
     * itemName: 物品名称 <br/>
     * itemNum: 物品数量变化值
     */
    public static void consumeCurrencyWithType(Context context, CurrencyInfo currency) {
        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("type", currency.type);
        // A positive amount is negated and zero or negative passes through, so 5 becomes -5 and -3
        // stays -3.
        paras.put("consume", currency.num > 0 ? -currency.num : currency.num);
        paras.put("itemId", currency.itemId);
        paras.put("itemType", currency.itemType);
        paras.put("itemName", currency.itemName);
        paras.put("itemNum", currency.itemNum);
        
        paras.put("userName", currency.user.userName);
        paras.put("userType", currency.user.userType);
        paras.put("userId", currency.user.userId);
        paras.put("userLev", currency.user.userLev);
        paras.put("vipLev", currency.user.vipLev);
        paras.put("leaderRank", currency.user.leaderRank);
        paras.put("stage", currency.user.stage);
        paras.put("eliteStage", currency.user.eliteStage);
        paras.put("serverId", currency.user.serverId);
        paras.put("serverName", currency.user.serverName);
        paras.put("areaId", currency.user.areaId);
        paras.put("areaName", currency.user.areaName);
        paras.put("roomName", currency.user.roomName);
        paras.put("clientIp", currency.clientIp);
        
        BaseSdk.onEvent(context, "62", "silverConsume", paras);
    }
    
    /**
     * 事件:游戏虚拟币产生 <br/>
     * {@link CurrencyInfo}: 元素特定货币获得 <br/>
     * type: 消耗类型 <br/>
     * consume: 数量消耗值 <br/>
     * itemId: 物品id <br/>
     * itemType: 物品类型 <br/>
     * itemName: 物品名称 <br/>
     * itemNum: 物品数量变化值
     */
    public static void getCurrencyWithType(Context context, CurrencyInfo currency) {
        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("type", currency.type);
        // A negative amount is negated and zero or positive passes through, so -3 becomes 3.
        paras.put("consume", currency.num < 0 ? -currency.num : currency.num);
        paras.put("itemId", currency.itemId);
        paras.put("itemType", currency.itemType);
        paras.put("itemName", currency.itemName);
        paras.put("itemNum", currency.itemNum);
        
        paras.put("userName", currency.user.userName);
        paras.put("userType", currency.user.userType);
        paras.put("userId", currency.user.userId);
        paras.put("userLev", currency.user.userLev);
        paras.put("vipLev", currency.user.vipLev);
        paras.put("leaderRank", currency.user.leaderRank);
        paras.put("stage", currency.user.stage);
        paras.put("eliteStage", currency.user.eliteStage);
        paras.put("serverId", currency.user.serverId);
        paras.put("serverName", currency.user.serverName);
        paras.put("areaId", currency.user.areaId);
        paras.put("areaName", currency.user.areaName);
        paras.put("roomName", currency.user.roomName);
        paras.put("clientIp", currency.clientIp);
        
        // This sends the same id and name as consumeCurrencyWithType, so only the sign of
        // "consume" separates gain from spending.
        BaseSdk.onEvent(context, "62", "silverConsume", paras);
    }
    
    /**
     * 事件:用户登出 <br/>
     */
    public static void logout(Context context, LoginInfo info) {
        Map<String, Object> paras = new HashMap<String, Object>();
        // Seconds since the last login or logout. If neither has happened, loginTimeRecord is
        // still 0 and the value is measured from the epoch.
        paras.put("duration", diffTimeFromCurrentTime(loginTimeRecord));
        paras.put("userName", info.user.userName);
        paras.put("userType", info.user.userType);
        paras.put("userId", info.user.userId);
        paras.put("userLev", info.user.userLev);
        paras.put("vipLev", info.user.vipLev);
        paras.put("serverId", info.user.serverId);
        paras.put("serverName", info.user.serverName);
        paras.put("areaId", info.user.areaId);
        paras.put("areaName", info.user.areaName);
        paras.put("roomName", info.user.roomName);
        paras.put("clientIp", info.clientIp);
        
        BaseSdk.onEvent(context, "55", "onlinetime", paras);
        
        // Resetting the record here makes the next logout measure from this one instead of from
        // the login.
        loginTimeRecord = System.currentTimeMillis();
    }
    
    //-----------在线时长-----------
    /**在线时长,退出时记录*/
    private static long loginTimeRecord = 0;
    /**
     * Milliseconds from the last successful login to 23:59:59 that day; used as both the Handler
     * delay and the reported duration.
     */
    private static long loginDiffTime = 0;
    /**
     * These two hold the pending end-of-day callback so that a later login can cancel it before
     * posting a new one.
     */
    private static Handler handler;
    private static Runnable runnable;
    
    /**登录以后调用这个接口*/
    public static void setLoginTimeRecord() {
        // Both fields are set from the same timestamp, so loginDiffTime always matches
        // loginTimeRecord.
        loginTimeRecord = System.currentTimeMillis();
        loginDiffTime = diffTimeForOverTime(loginTimeRecord);
    }
    
    /**根据给定时间,算出距离当天23:59:59的毫秒数*/
    private static long diffTimeForOverTime(long lastTime) {
        // The deprecated Date getters and constructor both use the local time zone and the year
        // offset from 1900, so the pieces convert back to the same calendar day.
        Date now = new Date(lastTime);
        int year = now.getYear();
        int month = now.getMonth();
        int day = now.getDate();
        
        // Example: a login at 22:00:00 local gives 23:59:59 minus 22:00:00, which is 7,199,000 ms.
        // A login within the final second gives a negative value.
        Date endTime = new Date(year, month, day, 23, 59, 59);
        return endTime.getTime() - now.getTime();
    }
    
    //------------ 超过0点之前触发一次 在线时长 ---------------
    private static void postOverTime(final Context context, final LoginInfo info) {
        try {
            // Cancels the callback from an earlier login so that only one end-of-day report stays
            // pending.
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
            // new Handler() binds to the calling thread's Looper and throws on a thread without
            // one; that exception is caught below and nothing is scheduled.
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    onOverTime(context, info);
                }
            };
            // A delay of zero or less runs the callback as soon as the Looper gets to it.
            handler.postDelayed(runnable, loginDiffTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static void onOverTime(Context context, LoginInfo info) {
        //超过0点
        if (loginDiffTime <= 0) {
            loginDiffTime = 0;
        }
        Map<String, Object> paras = new HashMap<String, Object>();
        // Reports the seconds from login to 23:59:59, not the time actually online; the 7,199,000
        // ms example gives 7199.
        paras.put("duration", (int) (loginDiffTime / 1000));
        paras.put("userName", info.user.userName);
        paras.put("userType", info.user.userType);
        paras.put("userId", info.user.userId);
        paras.put("areaName", info.user.areaName);
        paras.put("userLev", info.user.userLev);
        paras.put("vipLev", info.user.vipLev);
        paras.put("areaId", info.user.areaId);
        paras.put("serverId", info.user.serverId);
        paras.put("serverName", info.user.serverName);
        paras.put("isUserNew", toInt(info.isUserNew));
        paras.put("isGameNew", toInt(info.isGameNew));
        paras.put("isAreaNew", toInt(info.isAreaNew));
        
        // Uses the login info captured when the callback was posted, so later changes to that
        // object show up here.
        BaseSdk.onEvent(context, "54", "54", paras);
    }
    
    private static int diffTimeFromCurrentTime(long lastTime) {
        Date now = new Date(System.currentTimeMillis());
        Date last = new Date(lastTime);
        long diff = now.getTime() - last.getTime();
        // A clock set back after the record would give a negative gap, which is reported as 0.
        if (diff < 0) {
            return 0;
        }
        
        // Whole seconds, truncated, so 90,500 ms gives 90.
        return (int) (diff / 1000);
    }
    
    /**
     * 事件:游戏物品_获得 <br/>
     * {@link ItemInfo}: 物品详细信息 <br/>
     * itemId:物品id <br/>
     * itemType:物品类型 <br/>
     * itemName:物品名称 <br/>
     * itemNum:物品数量
     */
    public static void getItem(Context context, ItemInfo info) {
        // Sends only the consumed-side item fields; the getItem* fields of ItemInfo are ignored
        // here.
        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("type", info.type);
        paras.put("itemId", info.itemId);
        paras.put("itemType", info.itemType);
        paras.put("itemName", info.itemName);
        paras.put("itemNum", info.itemNum);
        
        paras.put("userName", info.user.userName);
        paras.put("userType", info.user.userType);
        paras.put("userId", info.user.userId);
        paras.put("userLev", info.user.userLev);
        paras.put("vipLev", info.user.vipLev);
        paras.put("serverId", info.user.serverId);
        paras.put("serverName", info.user.serverName);
        paras.put("areaId", info.user.areaId);
        paras.put("areaName", info.user.areaName);
        paras.put("roomName", info.user.roomName);
        paras.put("clientIp", info.clientIp);
        
        BaseSdk.onEvent(context, "21", "output", paras);
    }
    
    /**
     * 事件:游戏物品消耗 <br/>
     * item: 物品详细信息 <br/>
     * itemId:物品id <br/>
     * itemType:物品类型 <br/>
     * itemName:物品名称 <br/>
     * itemNum:物品数量 <br/>
     * getItemId:获得物品id <br/>
     * getItemType:获得物品一级分类 <br/>
     * getItemName:获得物品名称 <br/>
     * getItemNum:获得物品数量
     */
    public static void consumeItem(Context context, ItemInfo info) {
        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("type", info.type);
        paras.put("itemId", info.itemId);
        paras.put("itemType", info.itemType);
        paras.put("itemName", info.itemName);
        paras.put("itemNum", info.itemNum);
        // The gained item's fields use "get_" keys, and getItemNum is sent as "get_num".
        paras.put("get_itemId", info.getItemId);
        paras.put("get_itemType", info.getItemType);
        paras.put("get_itemName", info.getItemName);
        paras.put("get_num", info.getItemNum);
        
        paras.put("userName", info.user.userName);
        paras.put("userType", info.user.userType);
        paras.put("userId", info.user.userId);
        paras.put("userLev", info.user.userLev);
        paras.put("vipLev", info.user.vipLev);
        paras.put("serverId", info.user.serverId);
        paras.put("serverName", info.user.serverName);
        paras.put("areaId", info.user.areaId);
        paras.put("areaName", info.user.areaName);
        paras.put("roomName", info.user.roomName);
        paras.put("clientIp", info.clientIp);
        
        BaseSdk.onEvent(context, "61", "itemConsume", paras);
    }
    
    /**
     * 事件:游戏启动 <br/>
     * {@link LaunchInfo}:启动信息 <br/>
     * isGameNew:该设备的游戏是否进来过 <br/>
     * isAreaNew:该设备的游戏区是否进来过
     */
    public static void onLaunch(Context context, LaunchInfo info) {
        Map<String, Object> paras = new HashMap<String, Object>();
        // Only the three flags are sent, with no user or IP.
        paras.put("isUserNew", toInt(info.isUserNew));
        paras.put("isGameNew", toInt(info.isGameNew));
        paras.put("isAreaNew", toInt(info.isAreaNew));
        
        BaseSdk.onEvent(context, "53", "launch", paras);
    }
    
    /**
     * 自定义事件 <br/>
     * {@link CustomInfo}: 额外参数 <br/>
     * eventId: 事件关联标识符 <br/>
     * eventName: 事件名称 <br/>
     * value: 事件值
     */
    public static void setCustomEvent(Context context, String eventId, String eventName, CustomInfo customInfo, String value) {
        Map<String, Object> paras = new HashMap<String, Object>();
        // User fields go in first so that both custom and value can overwrite them.
        if (customInfo.user != null) {
            paras.put("userName", customInfo.user.userName);
            paras.put("userType", customInfo.user.userType);
            paras.put("userId", customInfo.user.userId);
            paras.put("userLev", customInfo.user.userLev);
        }
        
        if (customInfo.custom != null) {
            paras.putAll(customInfo.custom);
        }
        if (value != null) {
            // Added last, so it replaces any "value" entry from custom.
            paras.put("value", value);
        }
        
        BaseSdk.onEvent(context, eventId, eventName, paras);
    }
    
    //-----------------------------------------------------
    
    /**
     * boolean->int
     */
    private static int toInt(boolean b) {
        return b ? 1 : 0;
    }
    
    /**
     * 更新用户信息,如果引用null将修改为空字符串.
     */
    public static void updateUserInfo(UserInfo info) {
        // Replaces null with "" only in these seven fields; leaderRank, stage, eliteStage and
        // roomName keep their nulls. The object passed in is modified in place.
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
        // After this, sharedUserInfo and all newly built info objects use this object, while
        // objects built earlier still hold the previous one.
        UserInfo.userInfo = info;
    }
    
}
