/*
 * Shows a customer-service chat: a ListView of ChatEntity rows backed by a LinkedList, a text
 * field that swaps the send button with a photo-picker icon, and a rating panel. Setup is lazy:
 * onSelected calls initData, which reads saved history through ChatModel, registers a CRMListener
 * on the CRMHelper singleton and then calls its init. Outgoing text and pictures go through
 * CRMHelper and are appended to the list only in their success callbacks, while listener events
 * add messages or tips, or open the rating panel. onPause and onDestroyView save the list and
 * prune old rows, and onDestroyView also disconnects and unregisters the listener. onSelected must
 * come after onCreateView, since initData uses lvChatView.
 */
package com.renvanex.cs.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanex.cs.CRMHelper;
import com.renvanex.cs.CRMListener;
import com.renvanex.cs.PickPhotoActivity;
import com.renvanex.cs.common.ResourceManger;
import com.renvanex.cs.entity.ChatEntity;
import com.renvanex.cs.entity.ChatModel;
import com.renvanex.cs.entity.DBHelper;
import com.renvanex.cs.utils.ImageLoader;
import com.renvanex.cs.utils.TimeUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class CSChatFragment extends BaseFragment {

	/**
	 * Indexes into voteBtns; getRatingId maps them to ratings 1, 3 and 5.
	 */
	private static final int INDEX_VOTE_GOOD = 0;
	private static final int INDEX_VOTE_NORMAL = 1;
	private static final int INDEX_VOTE_BAD = 2;
	
	private static final int REQUEST_CODE_PICK_PHOTO = 1001;
	
	private static final int DEFAULT_TIME_TICK = 60000;					// 默认每隔1分钟显示一次时间
	
	private ListView lvChatView;
	private Button btnSend;
	private EditText etMessage;
	
	private ImageView ivPickPhoto;
	
	/**
	 * Seeded with the current time; only initTestData draws from it.
	 */
	Random random = new Random(System.currentTimeMillis());
	
	DBHelper dbHelper;			// 数据库操作类
	
	LinkedList<ChatEntity> mData;
	MessageAdapter mAdapter;
	
	/**
	 * Set at the end of initData and cleared by onDestroyView and onDetach; saveData does nothing
	 * while it is false.
	 */
	private boolean inited = false; // 标识是否初始化
	/**
	 * Time of the last inserted time tip; starting at 0 makes the first addChatTime insert one.
	 */
	private long lastTime = 0L;
	
	private ViewGroup includeVoteWindow;
	
	/**
	 * Filled by initVoteWindow in GOOD, NORMAL, BAD order.
	 */
	Button[] voteBtns = new Button[3];
	
	/**
	 * Kept so onDestroyView removes the same instance that initData registered.
	 */
	private CRMListener listener;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// loadData and saveData use this helper; onDetach drops it.
		dbHelper = new DBHelper(getActivity());
	}
	
	@Override
	public void onDetach() {
		dbHelper = null;
		inited = false;
		super.onDetach();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// saveData checks inited, so a fragment that was never selected writes nothing here.
		saveData();
	}
	
	/**
	 * Makes the three buttons a single-choice group: the clicked one becomes selected and the
	 * other two are cleared.
	 */
	private View.OnClickListener voteBtnsClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			for(int i = 0; i < voteBtns.length; i++) {
				if(v == voteBtns[i]) {
					voteBtns[i].setSelected(true);
				} else {
					voteBtns[i].setSelected(false);
				}
			}
			System.out.println("Rating Id is:" + getRatingId());
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picked paths arrive as a List<String> under the pickphotoactivity_images extra, and
		// each is sent as its own picture message.
		if(requestCode == REQUEST_CODE_PICK_PHOTO && resultCode == Activity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			List<String> files = (List<String>) data.getExtras().get("pickphotoactivity_images");
			for(String file : files) {
				sendPicture(file);
			}
		} else if (requestCode == REQUEST_CODE_PICK_PHOTO && resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(getContext(), "取消选择图片", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds a photo entity whose content is the local file path and appends it only on success;
	 * unlike text, no time tip is added and content is not filtered. The mData check skips the
	 * update when initData has not run.
	 */
	private void sendPicture(String file) {
		
		final ChatEntity entity = new ChatEntity();
		entity.chatType = ChatEntity.CHATTYPE_FROM_USER_PHOTO;	// 图片消息
		entity.content = file;
		entity.timestamp = TimeUtils.getCurrentTimeMillis();
		CRMHelper.getInstance().sendPicture(entity, new CRMHelper.SendMessageCallback() {
			
			@Override
			public void onSuccess() {
				if(mData != null) {
					mData.add(entity);
					mAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onFail(int code, String msg) {
				System.out.println("Velmor CSCheatFragement:" + msg);
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Layouts and view IDs are looked up by name through ResourceManger rather than R
		// constants.
		View rootView = inflater.inflate(ResourceManger.getId(getContext(), "R.layout.bfcs_fragment_cs"), container, false);
		lvChatView = (ListView) rootView.findViewById(ResourceManger.getId(getContext(), "R.id.lvChatView"));
		
		// 启动PickPhotoActivity 选择照片
		ivPickPhoto = (ImageView) rootView.findViewById(ResourceManger.getId(getContext(), "R.id.ivPickPhoto"));
		ivPickPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), PickPhotoActivity.class), REQUEST_CODE_PICK_PHOTO);
			}
		});
		
		btnSend = (Button)rootView.findViewById(ResourceManger.getId(getContext(), "R.id.btnSend"));
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String msg = etMessage.getText().toString();
				// While the rating panel is visible, Send submits the selected rating and the
				// typed text as a vote, even if the text is empty; otherwise empty text only shows
				// a toast.
				if(isVoteMsg() || !TextUtils.isEmpty(msg)) {
					if(isVoteMsg()) {
						CRMHelper.getInstance().vote(getRatingId(), msg);
						hideVoteWindow();
					} else {
						
						final ChatEntity entity = new ChatEntity();
						entity.chatType = ChatEntity.CHATTYPE_FROM_USER;	// 用户发出的消息
						entity.content = msg;
						entity.timestamp = TimeUtils.getCurrentTimeMillis();
					
						CRMHelper.getInstance().sendMessage(entity, new CRMHelper.SendMessageCallback() {
							
							@Override
							public void onSuccess() {
								if(mData != null) {
									// A time tip may be inserted first, then content is replaced
									// by filterMsg's result, so the list shows the filtered text
									// rather than what was typed.
									addChatTime();
									entity.content = CRMHelper.getInstance().filterMsg(entity.content);
									mData.add(entity);
									mAdapter.notifyDataSetChanged();
								}
							}
							
							@Override
							public void onFail(int code, String msg) {
								System.out.println("Velmor CSCheatFragement:" + msg);
							}
						});
					}
					// Cleared as soon as the request starts; the success callback uses the
					// captured entity, not the field.
					etMessage.setText("");
				} else {
					Toast.makeText(getContext(), "消息不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		etMessage = (EditText)rootView.findViewById(ResourceManger.getId(getContext(), "R.id.etMessage"));
		etMessage.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String msg = etMessage.getText().toString();
				// Same test as Send: the send button shows while there is text or the rating panel
				// is open, otherwise the photo icon returns.
				if(isVoteMsg() || !TextUtils.isEmpty(msg)) {
					showSendBtn();
				} else {
					showPickPhoto();
				}
			}
		});
		

		// Sets up includeVoteWindow and voteBtns, which isVoteMsg and getRatingId read.
		initVoteWindow(rootView);

		return rootView;
	}
	
	@Override
	public void onSelected() {
		initData();
	}
	
	/**
	 * Needs onCreateView to have run, because it uses lvChatView and getContext.
	 */
	private void initData() {
		// This guard keeps repeated onSelected calls from reloading history and registering a
		// second CRMListener. onDestroyView and onDetach reset inited so that a new view or a
		// reattached fragment initializes again.
		if(!inited) {
			
			// A fresh list each time, so history reloaded for a new view is not added on top of
			// the old entries.
			mData = new LinkedList<ChatEntity>();
			mAdapter = new MessageAdapter(getContext(), mData);
			lvChatView.setAdapter(mAdapter);
			
			loadData(); // 加载信息
			
			lvChatView.setSelection(mAdapter.getCount() - 1); 	// 显示最后一条消息
			mAdapter.notifyDataSetChanged();
			
			listener = new CRMListener() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onCallback(int code, Object data) {
					// Every code ends in notifyDataSetChanged below, whichever branch ran.
					switch (code) {
					case CRMListener.CODE_ID_MSG_NOTIFY:	// 新消息到达
						// A time tip may come before the incoming batch, which is cast to
						// List<ChatEntity>.
						addChatTime();
						mData.addAll((List<ChatEntity>)data);
						break;
					case CRMListener.CODE_ID_START_VOTE:	// 客服对话关闭, 弹出评价
						showVoteWindow();
						break;
					case CRMListener.CODE_ID_CONNECT_SUCCESS:	// 等待客服接入
						showWaitCS();
						break;
					case CRMListener.CODE_ID_CS_CONNECTED:	// 客服已接入
						showCSConnected();
						break;
					case CRMListener.CODE_ID_VOTE_MSG_NOTIFY:	// 评价消息已发出
						mData.add((ChatEntity)data);
					default:
						break;
					}
					mAdapter.notifyDataSetChanged();
				}
			};
			CRMHelper.getInstance().addListener(listener);
			// 先注册监听再初始化，否则应答快时会漏掉最先的回调
			CRMHelper.getInstance().init(getContext());
			
			inited = true;
		}
	}
	
	private void showWaitCS() {
		ChatEntity entity = new ChatEntity();
		entity.chatType = ChatEntity.CHATTYPE_SHOW_TIP;	// 提示消息
		entity.timestamp = TimeUtils.getCurrentTimeMillis();
		entity.content = "正在接通客服";
		mData.add(entity);
		
		mAdapter.notifyDataSetChanged();
	}
	
	private void showCSConnected() {
		ChatEntity entity = new ChatEntity();
		entity.chatType = ChatEntity.CHATTYPE_SHOW_TIP;
		entity.timestamp = TimeUtils.getCurrentTimeMillis();
		// The agent name is read from CRMHelper when the connected event arrives.
		entity.content = CRMHelper.getInstance().getAgentName() + "接受了你的请求，请输入";
		mData.add(entity);
		
		mAdapter.notifyDataSetChanged();
	}

	private void showSendBtn() {
		// The photo icon and send button take turns; INVISIBLE keeps the hidden one's layout
		// space.
		ivPickPhoto.setVisibility(View.INVISIBLE);
		btnSend.setVisibility(View.VISIBLE);
	}
	
	private void showPickPhoto() {
		ivPickPhoto.setVisibility(View.VISIBLE);
		btnSend.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Adds a formatted time tip only when at least DEFAULT_TIME_TICK ms have passed since the last
	 * one: with lastTime 100000, a message at 130000 gets none and one at 160000 gets a tip and
	 * moves lastTime to 160000. lastTime is never reset, so it carries across views.
	 */
	private void addChatTime() {
		long currentTime = TimeUtils.getCurrentTimeMillis();
		if(currentTime - lastTime >= DEFAULT_TIME_TICK) {
			ChatEntity entity = new ChatEntity();
			entity.chatType = ChatEntity.CHATTYPE_SHOW_TIP;
			entity.timestamp = currentTime;
			entity.content = TimeUtils.formatTime(entity.timestamp);
			mData.add(entity);
			lastTime = currentTime;
		}
	}
	
	@Deprecated
	private void initTestData() {
		ChatEntity entity = new ChatEntity();
		entity.chatType = ChatEntity.CHATTYPE_SHOW_TIP;
		entity.timestamp = TimeUtils.getCurrentTimeMillis();
		entity.content = TimeUtils.formatTime(entity.timestamp);
		mData.add(entity);
		for(int i = 0; i < 5; i++) {
			ChatEntity testEntity = new ChatEntity();
			testEntity.chatType = random.nextInt(2);
			switch (testEntity.chatType) {
			case ChatEntity.CHATTYPE_FROM_CS:
				testEntity.content = "客服测试内容客服测试内容客服测试内容客服测试内容客服测试内容";
				break;
			case ChatEntity.CHATTYPE_FROM_USER:
				testEntity.content = "用户询问内容";
				break;
			}
			// Timestamps step 10 ms apart so the five entries keep their order.
			testEntity.timestamp = TimeUtils.getCurrentTimeMillis() + i * 10;
			System.out.println("Timestamp:" + testEntity.timestamp);
			mData.add(testEntity);
		}
	}
	
	private void loadData() {
		System.out.println("Velmor loadData");
		// Appends the saved entities to mData; dbHelper exists only between onAttach and onDetach.
		List<ChatEntity> lists = ChatModel.load(dbHelper.getReadableDatabase());
		mData.addAll(lists);
	}
	
	private void saveData() {
		if(inited) {
			System.out.println("Velmor saveData Call");
			// Saves the whole list, tip rows included, before pruning by MILLIS_PER_WEEK.
			ChatModel.save(dbHelper.getWritableDatabase(), mData);
			// Keeps only the last 7 days.
			ChatModel.deleteBefore(dbHelper.getWritableDatabase(), TimeUtils.getCurrentTimeMillis() - TimeUtils.MILLIS_PER_WEEK);
		}
	}
	
	@Override
	public void onDestroyView() {
		// Must save before inited is cleared below, since saveData skips when it is false;
		// unregistering stops callbacks from touching the destroyed views.
		saveData();
		CRMHelper.getInstance().disConnect();
		CRMHelper.getInstance().removeListener(listener);
		inited = false;
		super.onDestroyView();
	}
	
	private void initVoteWindow(View root) {
		includeVoteWindow = (ViewGroup) root.findViewById(ResourceManger.getId(getContext(), "R.id.includeVoteWindow"));
		ImageView closeIv = (ImageView) root.findViewById(ResourceManger.getId(getContext(), "R.id.closeIv"));
		closeIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideVoteWindow();
				// Closing calls vote with no arguments, unlike Send, which passes the rating and
				// text.
				CRMHelper.getInstance().vote();
				etMessage.setText("");
				System.out.println("Rating Id is:" + getRatingId());
			}
		});
		
		voteBtns[INDEX_VOTE_GOOD] = (Button) root.findViewById(ResourceManger.getId(getContext(), "R.id.btnGood"));
		voteBtns[INDEX_VOTE_NORMAL] = (Button) root.findViewById(ResourceManger.getId(getContext(), "R.id.btnNormal"));
		voteBtns[INDEX_VOTE_BAD] = (Button) root.findViewById(ResourceManger.getId(getContext(), "R.id.btnBad"));
		
		voteBtns[INDEX_VOTE_GOOD].setOnClickListener(voteBtnsClickListener);
		voteBtns[INDEX_VOTE_NORMAL].setOnClickListener(voteBtnsClickListener);
		voteBtns[INDEX_VOTE_BAD].setOnClickListener(voteBtnsClickListener);

		// Good starts selected, so a rating exists before the user picks one.
		voteBtns[INDEX_VOTE_GOOD].setSelected(true);
	}
	
	/**
	 * Maps selected index i to 2i+1: good gives 1, normal 3, bad 5; with nothing selected it
	 * returns 1, the same as good.
	 */
	public int getRatingId() {
		for(int i = 0; i < voteBtns.length; i++) {
			if(voteBtns[i].isSelected()) {
				return 2 * i + 1;
			}
		}
		return 1;
	}
	
	private void showVoteWindow() {
		includeVoteWindow.setVisibility(View.VISIBLE);
		showSendBtn();
		etMessage.setHint("请输入评价内容");
	}
	
	private boolean isVoteMsg() {
		// The panel's visibility is the only state that marks vote mode for Send and the text
		// watcher.
		return  includeVoteWindow.getVisibility() == View.VISIBLE;
	}
	
	private void hideVoteWindow() {
		includeVoteWindow.setVisibility(View.INVISIBLE);
		etMessage.setText("");
		etMessage.setHint("请输入消息");
	}
	
	/**
	 * Reads straight from the fragment's mData list, so list changes appear after
	 * notifyDataSetChanged.
	 */
	@SuppressLint({"ViewHolder","InflateParams"})
	private class MessageAdapter extends BaseAdapter {
		
		LayoutInflater mLayoutInflater;
		List<ChatEntity> mDataRef;
		
		public MessageAdapter(Context context, List<ChatEntity> messages) {
			mLayoutInflater = LayoutInflater.from(context);
			mDataRef = messages;
		}
		
		@Override
		public int getCount() {
			return mDataRef.size();
		}
		
		@Override
		public ChatEntity getItem(int position) {
			return mDataRef.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatEntity entity = mDataRef.get(position);
			// convertView is ignored; a new row is inflated on each call from the layout that
			// matches the entity's type.
			switch (entity.chatType) {
			case ChatEntity.CHATTYPE_FROM_CS:	// 客服消息
				convertView = mLayoutInflater.inflate(ResourceManger.getId(getContext(), "R.layout.bfcs_view_item_chat_cs"), null);
				break;
			case ChatEntity.CHATTYPE_FROM_USER:	// 用户消息
				convertView = mLayoutInflater.inflate(ResourceManger.getId(getContext(), "R.layout.bfcs_view_item_chat_user"), null);
				break;
			case ChatEntity.CHATTYPE_SHOW_TIP:	// 提示消息
				convertView = mLayoutInflater.inflate(ResourceManger.getId(getContext(), "R.layout.bfcs_view_item_chat_tip"), null);
				break;
			case ChatEntity.CHATTYPE_FROM_USER_PHOTO:	// 图片消息
				convertView = mLayoutInflater.inflate(ResourceManger.getId(getContext(), "R.layout.bfcs_view_item_chat_photo"), null);
				break;
			}
			// Photo rows treat content as an image path passed to ImageLoader; every other type
			// shows content as text in tvMassage.
			if(ChatEntity.CHATTYPE_FROM_USER_PHOTO == entity.chatType) {
				ImageView ivPhoto = (ImageView) convertView.findViewById(ResourceManger.getId(getContext(), "R.id.ivPhoto"));
				ImageLoader.getInstance().load(ivPhoto, entity.content);
			} else {
				TextView tvMassage = (TextView) convertView.findViewById(ResourceManger.getId(getContext(), "R.id.tvMassage"));
				tvMassage.setText(entity.content);
			}
			
			return convertView;
		}
	}
}
