/*
 * Lets the user pick several photos from the device's external image store and returns their file
 * paths. onCreate starts the all-images loader. When the cursor arrives, each row becomes an Image
 * in mData, newest first, and the grid adapter draws them. Tapping a tile toggles it in
 * mResultData, which also drives the count label and the send button. Send puts the selected paths
 * into an intent extra under PICK_IMAGE_KEY with RESULT_OK, while close and back return
 * RESULT_CANCELED.
 */
package com.renvanex.cs;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanex.cs.common.ResourceManger;
import com.renvanex.cs.entity.Image;
import com.renvanex.cs.ui.PickImageView;
import com.renvanex.cs.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PickPhotoActivity extends Activity implements View.OnClickListener {
	private ImageView closeIv;
	private GridView gvPhotoPick;
	private Button btnPickPhotoText;
	private TextView tvSelectNum;
	private TextView tvSend;
	private PickPhotoAdapter mAdapter;

	/**
	 * Holds every image from the last loaded cursor and is shared by reference with the adapter,
	 * so refilling it and calling notifyDataSetChanged redraws the grid.
	 */
	private List<Image> mData = new ArrayList<Image>();

	/**
	 * Holds the images the user has selected, in tap order; membership checks go through
	 * List.contains, so they rely on Image's equals.
	 */
	private List<Image> mResultData = new ArrayList<Image>();
	private ArrayList<String> mResultPaths = new ArrayList<String>();
	
	public static final String LOADER_KEY_PATH = "path";
	public static final String PICK_IMAGE_KEY = "pickphotoactivity_images";
	
	public static final int LOADER_ALL = 0;
	public static final int LOADER_CATEGORY = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceManger.getId(this, "R.layout.bfcs_activit_pickphoto"));
		
		closeIv = (ImageView) findViewById(ResourceManger.getId(this, "R.id.closeIv"));
		closeIv.setOnClickListener(this);
		
		tvSend = (TextView) findViewById(ResourceManger.getId(this, "R.id.tvSend"));
		tvSend.setOnClickListener(this);
		
		tvSelectNum = (TextView) findViewById(ResourceManger.getId(this, "R.id.tvSelectNum"));

		gvPhotoPick = (GridView) findViewById(ResourceManger.getId(this, "R.id.gvPhotoPick"));
		mAdapter = new PickPhotoAdapter(this, mData);
		gvPhotoPick.setAdapter(mAdapter);

		// Null args suit LOADER_ALL; only the category loader reads LOADER_KEY_PATH from its args
		// bundle.
		getLoaderManager().initLoader(LOADER_ALL, null, mLoaderCallback);
	}
	
	private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
		private final String[] IMAGE_PROJECTION = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID };

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader = null;
			// Both queries sort by DATE_ADDED, newest first; the category query matches any DATA
			// path that contains the given text, so "Camera" becomes the pattern %Camera%.
			if (id == LOADER_ALL) {
				cursorLoader = new CursorLoader(PickPhotoActivity.this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_PROJECTION, null, null, IMAGE_PROJECTION[2] + " DESC");
			} else if (id == LOADER_CATEGORY) {
				// path is bound as an argument instead of being spliced into the selection
				cursorLoader = new CursorLoader(PickPhotoActivity.this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_PROJECTION, IMAGE_PROJECTION[0] + " like ?",
						new String[] { "%" + args.getString(LOADER_KEY_PATH) + "%" }, IMAGE_PROJECTION[2]
								+ " DESC");
			}
			return cursorLoader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			if (data != null) {
				// A fresh cursor lists every image again, so the old list is dropped first.
				mData.clear();
				int count = data.getCount();
				// moveToFirst is only called on a non-empty cursor; an empty one leaves mData
				// empty and the grid blank after the notify.
				if (count > 0) {
					data.moveToFirst();
					do {
						String path = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
						String name = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
						long dateTime = data.getLong(data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
						Image image = new Image(path, name, dateTime);
						System.out.println("image:" + image);
						mData.add(image);
					} while (data.moveToNext());
				}
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

	};

	/**
	 * Turns the selection into paths in tap order; the extra is an ArrayList of String, readable
	 * with getStringArrayListExtra.
	 */
	private void setResultOk() {
		for (Image image : mResultData) {
			mResultPaths.add(image.path);
		}

		Intent data = new Intent();
		data.putExtra(PICK_IMAGE_KEY, mResultPaths);
		setResult(RESULT_OK, data);
	}


	@Override
	public void onClick(View view) {
		if (view == closeIv) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (view == tvSend) {
			setResultOk();
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	private class PickPhotoAdapter extends BaseAdapter {
		private List<Image> mDataRef;
		private LayoutInflater inflater;
		private Context mContext;

		public PickPhotoAdapter(Context context, List<Image> data) {
			mContext = context;
			inflater = LayoutInflater.from(context);
			mDataRef = data;
		}

		public void setData(List<Image> data) {
			mDataRef = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mDataRef.size();
		}

		@Override
		public Image getItem(int position) {
			return mDataRef.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mDataRef.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Image image = mDataRef.get(position);
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = inflater.inflate(ResourceManger.getId(mContext, "R.layout.bfcs_view_item_pick_photo"), null);

				PickImageView pvViewItem = (PickImageView) convertView.findViewById(ResourceManger.getId(mContext, "R.id.pvViewItem"));
				viewHolder = new ViewHolder();
				viewHolder.ivPhoto = pvViewItem;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Selection is read from mResultData on every bind, because a recycled view would
			// otherwise keep the previous item's highlight.
			boolean isCheck = mResultData.contains(image);

			viewHolder.ivPhoto.setSelected(isCheck);
			viewHolder.ivPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Membership is checked again at click time instead of reusing isCheck, which
					// may be stale after other taps; the notify rebinds the visible tiles so the
					// footer refreshes.
					boolean wasSelected = mResultData.contains(image);
					if (wasSelected) {
						mResultData.remove(image);
					} else {
						mResultData.add(image);
					}
					v.setSelected(!wasSelected);
					notifyDataSetChanged();
				}
			});
			// The footer is recomputed on each bind: no selection hides the count and disables
			// send, while three selected images show "3" and enable send.
			if (mResultData.isEmpty()) {
				tvSelectNum.setVisibility(View.INVISIBLE);
				tvSend.setEnabled(false);
			}
			else {
				tvSelectNum.setText(mResultData.size() + "");
				tvSelectNum.setVisibility(View.VISIBLE);
				tvSend.setEnabled(true);
			}

			ImageLoader.getInstance().load(viewHolder.ivPhoto, image.path);
			return convertView;
		}
	};

	/**
	 * Caches the tile's image view in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public ImageView ivPhoto;
	}
}
