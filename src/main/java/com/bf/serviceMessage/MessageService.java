package com.bf.serviceMessage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bf.sgscq.SanguoshaDemo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明: 1.定时推送 2.循环推送
 * 
 * 
 */
public class MessageService extends Service {

	/**
	 * 通知部分
	 */
	// 消息通知
	private Intent messageIntent = null;
	// 消息PendingIntent
	private PendingIntent messagePendingIntent = null;
	// 通知ID，累加改动
	private int messageNotificationID = 1000;

	/**
	 * At most 10 scheduled messages; further alarm_info entries are ignored.
	 */
	MessageThread[] arrThread = new MessageThread[10];

	@Override
	public IBinder onBind(Intent intent) {
		// 如果需要与Service绑定来实现通信的话，则需要返回一个实现了Binder类的对象
		return null;
	}

	@Override
	public void onCreate() {
		// 此方法是在服务被创建时调用，且仅调用一次，切记当你通过反复调用startService()方式来反复启动一个服务，
		// 则此服务的onCreate()只会在第一次创建服务时被调用，后续潜在调用只调用onStartCommand()。
		System.out.println("MessageService onCreate");
		messageIntent = new Intent(this, SanguoshaDemo.class);
		messagePendingIntent = PendingIntent.getActivity(this, 0, messageIntent, 0);
		
		super.onCreate();
	}
	
	/**
	 * 获取应用程序的icon的ID
	 * @return
	 * int
	 */
	public int getIconId() {
		return getResources().getIdentifier("icon", "drawable", getPackageName());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		/*
		 * 如果是调用startService()方法启动服务，则执行Service的onStartCommand()方法，
		 * 如果是调用bindService()方法启动的服务，则执行Serice的onBind()方法
		*/
		new Thread(new Runnable() {
			@Override
			public void run() {
				netCheck();
			}
		}).start();

		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 功能：主动发起网络请求，判断是否有未过期的消息
	 * 备注：(该方法需异步调用)  
	 */
	private synchronized void netCheck(){
		try {
			JSONObject obj = NetWorkUtil.getResponseForGet("http://203.0.113.10/test/sanguosha_testonline/?do=alarm.index");
			if(null != obj){
				if(obj.getBoolean("result")){
					JSONArray arrInfo = obj.getJSONArray("alarm_info");
					// Old threads are stopped only after a successful response, so a repeat check
					// replaces the schedule instead of duplicating it.
					closeOldThread();
					for(int i=0; i<arrInfo.length() && i<arrThread.length; i++){
						JSONObject info = arrInfo.getJSONObject(i);
						MessageThread messageThread = new MessageThread();
						arrThread[i] = messageThread;
						messageThread.isRunning = true;
						messageThread.year = info.getInt("year");
						messageThread.month = info.getInt("month");
						messageThread.day = info.getInt("day");
						messageThread.hour = info.getInt("hour");
						messageThread.minute = info.getInt("minute");
						messageThread.tickerText = info.getString("tickerText");
						messageThread.title = info.getString("title");
						messageThread.content = info.getString("content");
						// 1 is daily, 2 weekly, anything else one-shot. 7*24*3600*1000 = 604800000
						// still fits in an int.
						int repeat = info.getInt("repeat");
						if(repeat==0){
							messageThread.repeatInterval = 0;
						}else if(repeat==1){
							messageThread.repeatInterval = 24*3600*1000;
						}else if(repeat==2){
							messageThread.repeatInterval = 7*24*3600*1000;
						}else{
							messageThread.repeatInterval = 0;
						}
						messageThread.start();
					}
				}else{
					return;
				}
			}else{
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns milliseconds from now to the target, negative if past. The format/parse round trip
	 * drops the current milliseconds; lenient parsing accepts "2014-9-29 15:30:00" with month
	 * 1-based.
	 */
	public long getNextTimeMillis(int year, int month, int day, int hour, int minute){
		/**
		 * 将java.util.Date 格式转换成字符串格式'yyyy-MM-dd HH:mm:ss(24小时制)'
		 */
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = null;
		Date target = null;
		try{
			/**
			 * 将java.util.Date --> java.sql.Date
			 */
			now = df.parse(df.format(new java.sql.Date(System.currentTimeMillis())));// 当前时间
			target = df.parse(year+"-"+month+"-"+day+" "+hour+":"+minute+":00");// 指定时间
		} catch (ParseException e){
			e.printStackTrace();
		}
		return target.getTime() - now.getTime();// 计算差值
	}
	
	public void closeOldThread(){
		for(int i=0; i<arrThread.length; i++){
			if(arrThread[i]==null)
				continue;
			System.out.println("删除旧线程");
			// The interrupt wakes a sleeping thread; its InterruptedException is caught, then the
			// cleared flag ends the loop.
			arrThread[i].isRunning = false;
			arrThread[i].interrupt();
			arrThread[i] = null;
		}
	}

	
	@Override
	public void onDestroy() {
		//当该方法调用完成后，服务也就真正销毁了
		/*
		使用到的线程需要手动结束
		*/
		// 调用stopService()方法停止服务，系统将会执行该方法。
		System.out.println("MessageService onDestroy");
		closeOldThread();
		super.onDestroy();
	}
	
	class MessageThread extends Thread {
		public boolean isRunning = true;
		boolean isNew = true;
		public String tickerText = null;
		public String title = null;
		public String content = null;
		public int year = 2014;
		public int month = 9;
		public int day = 29;
		public int hour = 15;
		public int minute = 30;
		public long repeatInterval = 0;
		@Override
		public void run() {
			while(isRunning) {
				try{
					// The first pass sleeps until the target time; later passes sleep one
					// interval, and one-shot messages stop after one notification.
					if(isNew){
						isNew = false;
						long millis = getNextTimeMillis(year, month, day, hour, minute);
						if(repeatInterval!=0){
							// A past target is pushed forward by whole intervals, e.g. daily and 2
							// h late: -7200000 + 86400000 = 79200000 ms (22 h).
							while(millis<0){
								millis+=repeatInterval;
							}
							System.out.println("轮巡消息;首次..距离下次通知 "+millis/1000+"秒");
							Thread.sleep(millis);//扣去首次时间差
						}else{
							if(millis<0){
								isRunning = false;
								System.out.println("单次消息;首次..目标时间小于当前时间,结束");
								continue;
							}else{
								System.out.println("单次消息;首次..距离下次通知 "+millis/1000+"秒");
								Thread.sleep(millis);
							}
						}
					}else{
						if(repeatInterval==0){
							System.out.println("单次消息;非首次..关闭线程");
							isRunning = false;
							continue;
						}else{
							System.out.println("轮训消息;非首次..距离下一次通知:"+repeatInterval/1000+"秒");
							Thread.sleep(repeatInterval);
						}
					}
					int notificationID;
					synchronized (MessageService.this) {
						// Taken under the service lock so concurrent threads get distinct IDs and
						// do not overwrite each other's notifications.
						notificationID = messageNotificationID++;
					}
					System.out.println("showMessage"+notificationID);
    				//通知栏显示所用到的Notification的对象
					Notification messageNotification = new Notification();
			    	//设置应用程序的icon图标
    				int iconId = getIconId();
    				System.out.println("iconId = " + iconId);
    				messageNotification.icon = iconId;
    				messageNotification.tickerText = tickerText;
    				messageNotification.defaults = Notification.DEFAULT_SOUND;
    				NotificationManager messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      				// setLatestEventInfo is gone from the SDK: the same title, text and intent
      				messageNotification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
      				messageNotification.extras.putCharSequence(Notification.EXTRA_TEXT, content);
      				messageNotification.contentIntent = messagePendingIntent;
      				messageNotificationManager.notify(notificationID, messageNotification);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
			return;
		}
	}
}
