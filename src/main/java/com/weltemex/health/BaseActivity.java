/*
 * Shared base for the app's screens: it registers each screen with AppManager, sends network
 * requests through Task and routes each result map by its status, sets up the secondary title bar
 * and drives a paging footer under a list. A subclass calls one of the sendRequest methods, then
 * overrides onJsonResponse and, if needed, onErrorResponse to receive the outcome. The footer must
 * be built with initFootView before changeFooterStatus is called, since both work through the
 * shared footerView. loadMore, returnData, goToCityList and setPosition are empty hooks for
 * subclasses.
 */
package com.weltemex.health;

import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltemex.health.ctl.net.Service;
import com.weltemex.health.ctl.net.task.Task;
import com.weltemex.health.uil.user.LoginActivity;
import com.weltemex.health.view.SearchDrugstoreDialog;
import com.weltemex.health.view.SelectAreaDialog;

/**
 * Activity基类：网络请求与结果分发、二级标题栏、列表加载更多
 */
public class BaseActivity extends Activity implements Task.DataCallBack, View.OnClickListener {

	/**
	 * Passed to the area dialog as the isnearby extra when the area button is tapped.
	 */
	protected boolean isNearBy;
	protected View footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy so that finishAllActivity reaches every screen
		// that is still open.
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * The Task gets this activity twice, as its context and as the Task.DataCallBack it
	 * implements, so results come back through dataCallBack.
	 */
	protected void sendRequest(Service service, Object... params) {
		Task task = new Task(this, this, service);
		task.setText("正在加载...");
		task.execute(params);
	}

	/**
	 * Same as sendRequest, except that setShowing(showDialog) decides whether the loading
	 * indicator is shown.
	 */
	protected void sendRequestShowing(Service service, boolean showDialog, Object... params) {
		Task task = new Task(this, this, service);
		task.setText("正在加载...");
		task.setShowing(showDialog);
		task.execute(params);
	}

	protected void sendRequestWithText(Service service, String loadingText, Object... params) {
		Task task = new Task(this, this, service);
		task.setText(loadingText);
		task.execute(params);
	}

	/**
	 * 按status分发结果：账号失效回登录页，失败交给onErrorResponse，其余交给onJsonResponse
	 */
	@Override
	public void dataCallBack(Map<String, Object> map) {
		// A null map is dropped silently and no hook is called.
		if (map == null) {
			return;
		}
		Object status = map.get("status");
		if ("user_invalid".equals(status)) {
			Toast.makeText(this, "您的账号已在其他地方登陆", Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, LoginActivity.class));
			// startActivity only queues the login screen, so it is not yet registered when
			// finishAllActivity closes every registered screen, this one included.
			AppManager.getAppManager().finishAllActivity();
			finish();
		} else if (status == null || "error".equals(status) || "fail".equals(status)
				|| "reset".equals(status) || "no_record".equals(status)) {
			// A missing status counts as failure along with error, fail, reset and no_record; any
			// other value goes to onJsonResponse.
			onErrorResponse(map);
		} else {
			onJsonResponse(map);
		}
	}

	/**
	 * 可能在后台线程调用，不操作界面；提示已由Task显示
	 */
	@Override
	public void exceptionCallBack(Exception exception, int reqFlag) {
	}

	protected void onJsonResponse(Map<String, Object> map) {
	}

	/**
	 * Default failure handling shows the map's msg as a toast when it is present and non-empty
	 * after toString; an override loses this toast unless it calls super.
	 */
	protected void onErrorResponse(Map<String, Object> map) {
		Object msg = map.get("msg");
		if (msg != null && !TextUtils.isEmpty(msg.toString())) {
			Toast.makeText(this, msg.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_sec_area_layout:
			Intent area = new Intent(this, SelectAreaDialog.class);
			area.putExtra("isnearby", isNearBy);
			// Request codes 100 for the area dialog and 101 for the search dialog let a subclass's
			// onActivityResult tell the two results apart.
			startActivityForResult(area, 100);
			break;
		case R.id.titlebar_sec_search_layout:
			startActivityForResult(new Intent(this, SearchDrugstoreDialog.class), 101);
			break;
		default:
			break;
		}
	}

	/**
	 * Both one-argument forms hide the area and search buttons.
	 */
	protected void initSecTitlebar(int titleResId) {
		initSecTitlebar(getString(titleResId), false);
	}

	protected void initSecTitlebar(String title) {
		initSecTitlebar(title, false);
	}

	/**
	 * 二级标题栏：返回、标题，以及可选的区域和搜索按钮
	 */
	protected void initSecTitlebar(String title, boolean areaAndSearch) {
		((TextView) findViewById(R.id.sec_title_txt)).setText(title);
		findViewById(R.id.titlebar_sec_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// returnData runs before finish so that a subclass can set its result while the
				// activity is still alive.
				returnData();
				finish();
			}
		});
		// The right-hand area and search group is hidden unless requested; when shown, its taps go
		// to onClick above.
		findViewById(R.id.titlebar_sec_right_layout).setVisibility(areaAndSearch ? View.VISIBLE : View.GONE);
		if (areaAndSearch) {
			findViewById(R.id.titlebar_sec_area_layout).setOnClickListener(this);
			findViewById(R.id.titlebar_sec_search_layout).setOnClickListener(this);
		}
	}

	protected void setAreaTxt(String area) {
		((TextView) findViewById(R.id.titlebar_sec_area_txt)).setText(area);
	}

	/**
	 * 列表底部：加载更多、加载中、无数据
	 */
	protected void initFootView(ListView list, int emptyDrawableRes) {
		// Inflated with no parent; attaching the footer to a list is left to the caller.
		footerView = getLayoutInflater().inflate(R.layout.footer_view, null);
		((ImageView) footerView.findViewById(R.id.footer_view_img)).setImageResource(emptyDrawableRes);
		footerView.findViewById(R.id.footer_view_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reacts only while the load-more text is showing, so taps during loading or on
				// the empty image start no second load.
				if (footerView.findViewById(R.id.footer_view_txt).getVisibility() == View.VISIBLE) {
					showFooter(false, true, false);
					loadMore();
				}
			}
		});
		// Starts with every footer part hidden.
		showFooter(false, false, false);
	}

	/**
	 * 没有数据显示图片，一页不满10条不再加载，否则显示加载更多
	 */
	protected void changeFooterStatus(int totalLoaded, int pageCount, ListView list, int mode) {
		// Example: pageCount 10 keeps load-more visible, pageCount 7 hides it, and totalLoaded 0
		// shows the empty image; the loading parts are always hidden here.
		showFooter(pageCount >= 10, false, totalLoaded == 0);
	}

	/**
	 * Each flag drives its own part, and the progress bar and its text share the loading flag.
	 */
	private void showFooter(boolean more, boolean loading, boolean empty) {
		footerView.findViewById(R.id.footer_view_txt).setVisibility(more ? View.VISIBLE : View.GONE);
		footerView.findViewById(R.id.footer_view_progressbar).setVisibility(loading ? View.VISIBLE : View.GONE);
		footerView.findViewById(R.id.footer_view_text).setVisibility(loading ? View.VISIBLE : View.GONE);
		footerView.findViewById(R.id.footer_view_img).setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	protected void loadMore() {
	}

	protected void returnData() {
	}

	protected void goToCityList() {
	}

	public void setPosition(int position) {
	}
}
