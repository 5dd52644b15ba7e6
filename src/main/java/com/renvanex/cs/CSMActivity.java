/*
 * Hosts the customer-service screen: a ViewPager whose page count and fragments come from
 * FragmentSupport, with header views at the top that act as tab buttons. Every page change runs
 * doOnPageSelected, whether it comes from a swipe, a header click or the first call in onCreate.
 * doOnPageSelected marks the matching header, tells the fragment it was selected and hides the
 * keyboard. CRMHelper gets the user id and name from the intent extras only when both are
 * non-empty. The close button disconnects CRMHelper before finishing. onAction is a static
 * launcher that works from any context.
 */
package com.renvanex.cs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvanex.cs.common.DeviceUtils;
import com.renvanex.cs.common.ResourceManger;
import com.renvanex.cs.ui.BaseFragment;
import com.renvanex.cs.ui.FragmentSupport;

public class CSMActivity extends FragmentActivity implements View.OnClickListener{
	private ViewPager pager;
	private ImageView closeIv;
	
	/**
	 * One header view per page, indexed by page position; onCreate fills entries 0 and 1, and
	 * doOnPageSelected reads every entry up to FRAGMENT_LENGTH.
	 */
	private ViewGroup[] layoutHeads = new ViewGroup[FragmentSupport.FRAGMENT_LENGTH];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceManger.getId(this, "R.layout.bfcs_activity_custom_service"));
		
		layoutHeads[0] = (ViewGroup) findViewById(ResourceManger.getId(this, "R.id.layoutHeadFAQ"));
		layoutHeads[1] = (ViewGroup) findViewById(ResourceManger.getId(this, "R.id.layoutHeadCSChat"));
		
		layoutHeads[0].setOnClickListener(this);
		layoutHeads[1].setOnClickListener(this);

		
		MainAdapter mAdapter = new MainAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(ResourceManger.getId(this, "R.id.vpMainPager"));
		pager.setAdapter(mAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			@Deprecated
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			@Deprecated
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				doOnPageSelected(position);
			}
			
		});
		closeIv = (ImageView)findViewById(ResourceManger.getId(this, "R.id.closeIv"));
		closeIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CRMHelper.getInstance().disConnect();
				CSMActivity.this.finish();
			}
		} );
		// ViewPager does not report onPageSelected for the page it shows first, so page 0's header
		// and fragment are marked here by hand.
		doOnPageSelected(0);
		String userId = getIntent().getStringExtra(CSInterface.KEY_USER_ID);
		String nickName = getIntent().getStringExtra(CSInterface.KEY_USER_NAME);
		if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(nickName)){
			CRMHelper.getInstance().setUserInfo(userId, nickName);
		}
	}
	
	/**
	 * Keeps header selection in step with the pager: only the header whose index equals position
	 * is selected, so position 1 clears header 0 and selects header 1, then that page's fragment
	 * is notified.
	 */
	private void doOnPageSelected(int position){
		for(int index = 0;index < FragmentSupport.FRAGMENT_LENGTH;index++){
			layoutHeads[index].setSelected(position==index);
		}
		BaseFragment fragment = FragmentSupport.getFragment(position);
		fragment.onSelected();
		
		DeviceUtils.hideKeyboard(pager);
	}
	
	@Override
	public void onClick(View view) {
		// Headers map to the fixed page ids in FragmentSupport rather than to their layoutHeads
		// index, and the pager change then triggers doOnPageSelected.
		if(view.getId() == ResourceManger.getId(this, "R.id.layoutHeadFAQ")){
			pager.setCurrentItem(FragmentSupport.FRAGMENT_ID_FAQ);
		}else if(view.getId() == ResourceManger.getId(this, "R.id.layoutHeadCSChat")){
			pager.setCurrentItem(FragmentSupport.FRAGMENT_ID_CSCHAT);
		}
	}
	
	class MainAdapter extends FragmentPagerAdapter{
		public MainAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The adapter and doOnPageSelected both get fragments through
			// FragmentSupport.getFragment with the same position.
			return FragmentSupport.getFragment(position);
		}

		@Override
		public int getCount() {
			return FragmentSupport.FRAGMENT_LENGTH;
		}
	}
	
	/**
	 * Starts the screen from any context with the user extras always set, even when they are null;
	 * a context that is not an activity starts it in a new task.
	 */
	public static void onAction(Context context,String userId,String userName) {
	 Intent mIntent = new Intent();
	 mIntent.putExtra(CSInterface.KEY_USER_ID, userId);
	 mIntent.putExtra(CSInterface.KEY_USER_NAME, userName);
	 mIntent.setClass(context, CSMActivity.class);
	 if (!(context instanceof Activity)) {
	  mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 }
	 context.startActivity(mIntent);
	}
}
