/*
 * Lets the user pick gallery images. It queries MediaStore once, groups file paths by album in the
 * order first met, and shows an album grid. Tapping an album swaps the whole layout to that
 * album's image grid. The images field is the mode switch: null means album view, and otherwise it
 * holds the open album's list. Both PicAdapter and onItemClick branch on it. The selected list
 * survives switching albums and is returned as one list; onClick handles the back and finish
 * buttons.
 */
package com.weltemex.health.common.pic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;

/**
 * 相册选图：先按文件夹列出相册，点进相册后选图。
 * extra "type"：1只选一张（点一下就返回），0可选多张；"count"：调用方已有的张数，合计不超过30张。
 * 返回RESULT_OK，extra "pathlist"为所选图片的文件路径。
 */
public class TestPicActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final int MAX_COUNT = 30;

	private boolean single;
	private int max;
	/**
	 * Maps each album name to its paths in query order; a null album name is a valid key, so such
	 * images group together.
	 */
	private Map<String, List<String>> buckets = new LinkedHashMap<String, List<String>>();
	private List<String> bucketNames = new ArrayList<String>();
	// 当前打开的相册里的图片，为null时显示相册列表
	private List<String> images;
	private ArrayList<String> selected = new ArrayList<String>();
	private PicAdapter adapter;
	private Button finishBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		single = getIntent().getIntExtra("type", 0) == 1;
		// With a count of 5, max is 25. A count of 30 or more gives 0 or less, so every tap in
		// multi mode shows the limit toast. Single mode ignores count.
		max = single ? 1 : MAX_COUNT - getIntent().getIntExtra("count", 0);
		loadImages();
		showBuckets();
	}

	private void loadImages() {
		// Newest-modified first, so each album's list, and therefore its cover, follow that order.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves both collections empty, and the album grid shows nothing.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String name = cursor.getString(1);
			List<String> list = buckets.get(name);
			if (list == null) {
				list = new ArrayList<String>();
				buckets.put(name, list);
				// bucketNames records first-seen order so a grid position can be turned back into
				// an album, which the map alone cannot do by index.
				bucketNames.add(name);
			}
			list.add(cursor.getString(0));
		}
		cursor.close();
	}

	private void showBuckets() {
		// Clearing images switches both the adapter and click handling back to album mode before
		// the layout is rebuilt.
		images = null;
		setContentView(R.layout.activity_image_bucket);
		findViewById(R.id.back_btn).setOnClickListener(this);
		// A fresh adapter is made for each layout because setContentView replaces the grid view.
		initGrid();
	}

	private void showImages(String bucketName) {
		images = buckets.get(bucketName);
		setContentView(R.layout.activity_image_grid);
		findViewById(R.id.back).setOnClickListener(this);
		// finishBtn exists only in the image layout, and updateFinishBtn is reached only in image
		// mode.
		finishBtn = (Button) findViewById(R.id.bt);
		finishBtn.setOnClickListener(this);
		updateFinishBtn();
		initGrid();
	}

	private void initGrid() {
		GridView grid = (GridView) findViewById(R.id.gridview);
		adapter = new PicAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	private void updateFinishBtn() {
		// With 3 chosen and max 25, this shows 完成(3/25).
		finishBtn.setText("完成(" + selected.size() + "/" + max + ")");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (images == null) {
			// The position indexes bucketNames, which matches the adapter order in album mode.
			showImages(bucketNames.get(position));
			return;
		}
		String path = images.get(position);
		// Tapping a chosen path unselects it; remove returns false for a new path, so the add
		// rules below apply.
		if (selected.remove(path)) {
		} else if (single) {
			// Single mode returns at once with the one path, so the limit check is never reached.
			selected.add(path);
			finishSelect();
			return;
		} else if (selected.size() >= max) {
			Toast.makeText(this, "最多还能选择" + max + "张图片", Toast.LENGTH_SHORT).show();
		} else {
			selected.add(path);
		}
		// Refreshes the check marks and the counter for every branch that did not return.
		adapter.notifyDataSetChanged();
		updateFinishBtn();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Leaves without setResult, so the caller gets RESULT_CANCELED and no paths.
			finish();
			break;
		case R.id.back:
			// Returns to the album list and keeps the selection made so far.
			showBuckets();
			break;
		case R.id.bt:
			finishSelect();
			break;
		default:
			break;
		}
	}

	private void finishSelect() {
		Intent data = new Intent();
		// Sent as RESULT_OK even when the list is empty because finish was tapped with nothing
		// selected.
		data.putStringArrayListExtra("pathlist", selected);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 相册列表（封面、名称、张数）或相册内的图片（选中标记）
	 */
	private class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Uses the same null test as onItemClick, so item counts and click positions agree in
			// each mode.
			return images == null ? bucketNames.size() : images.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String path;
			if (images == null) {
				// Recycled views always match the mode, because each mode builds a new adapter on
				// a newly inflated grid.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_image_bucket, parent, false);
				}
				List<String> list = buckets.get(bucketNames.get(position));
				// The first path, the newest image, serves as the cover. Every listed album has at
				// least one path, since a list is created only when a path is added to it.
				path = list.get(0);
				((TextView) convertView.findViewById(R.id.name)).setText(bucketNames.get(position));
				((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(list.size()));
			} else {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
				}
				path = images.get(position);
				// Selection is looked up by path, so an image chosen earlier shows as marked again
				// after reopening its album.
				int visibility = selected.contains(path) ? View.VISIBLE : View.GONE;
				convertView.findViewById(R.id.isselected).setVisibility(visibility);
				convertView.findViewById(R.id.item_image_grid_text).setVisibility(visibility);
			}
			ImageLoader.getInstance().displayImage("file://" + path, (ImageView) convertView.findViewById(R.id.image));
			return convertView;
		}
	}
}
