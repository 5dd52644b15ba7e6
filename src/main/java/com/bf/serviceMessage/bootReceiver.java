package com.bf.serviceMessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 功能:
 * 收到广播后启动消息服务
 * 
 */
public class bootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        Intent newIntent = new Intent("com.bf.serviceMessage.action.MY_SERVICE");  
        // Restricting to this package makes the intent explicit, which newer Android versions
        // require for startService.
        newIntent.setPackage(context.getPackageName());
        context.startService(newIntent);
	}
}
