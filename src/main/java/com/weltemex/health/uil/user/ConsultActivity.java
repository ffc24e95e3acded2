/*
 * Shows a paged list of online doctors that can be filtered by doctor type, and opens a chat with
 * the tapped doctor. Every list request goes through sendRequest with QueryContactDoctorService,
 * and each answer comes back in onJsonResponse or onErrorResponse keyed by reqFlag. reqFlag 0
 * appends a page or reloads page 1, and reqFlag 1 replaces the list after a type was picked in the
 * popup. The fields currentPage, totalPage, isSend and doctorType are shared by these paths, and
 * doctorType carries the chosen filter into every later request. Resuming, pull-to-refresh and a
 * push message each clear both lists and ask for page 1 again.
 */
package com.weltemex.health.uil.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.adapter.ConsultAdapter;
import com.weltemex.health.adapter.TypeAdapter;
import com.weltemex.health.bean.ChatMessageInfo;
import com.weltemex.health.bean.DoctorsInfo;
import com.weltemex.health.bean.ManagerDoctorInfo;
import com.weltemex.health.ctl.net.service.QueryContactDoctorService;
import com.weltemex.health.lcl.MyPushMessageReceiver;
import com.weltemex.health.uil.view.IOnLoadMoreListener;
import com.weltemex.health.uil.view.IOnRefreshListener;
import com.weltemex.health.uil.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 按类型选择在线医生列表
 *
 *
 */
public class ConsultActivity extends BaseActivity implements
        OnItemClickListener, IOnRefreshListener, IOnLoadMoreListener, MyPushMessageReceiver.EventHandler {
    private RefreshListView consult_listview;
    /**
     * Backing list given to ConsultAdapter and read by onItemClick; it is cleared and refilled in
     * place and never reassigned after initView.
     */
    private List<DoctorsInfo> doctorsInfos;
    /**
     * Type entries for the filter popup, rebuilt on each reqFlag 0 response with a "全部" entry
     * whose id is "null" at index 0.
     */
    private List<ManagerDoctorInfo> doctorTypeInfos;
    private ConsultAdapter consult_adapter;
    private RelativeLayout title_bar;
    private TextView sec_title_txt;
    private ImageView back_btn;
    /**
     * Current filter popup; it is set to null after a type is picked so the dismiss is not
     * repeated.
     */
    public PopupWindow mPop;
    /**
     * Made visible while the popup is open and hidden again by the popup's dismiss listener.
     */
    public ImageView backBg;
    private ImageView add_btn;
    private TypeAdapter typeAdapter;
    /**
     * True while a load-more request is in flight; only OnLoadMore sets it, and any reqFlag 0 or 1
     * response or reqFlag 0 error clears it.
     */
    private boolean isSend = false;
    /**
     * Only OnLoadMore raises this; a failed reqFlag 0 request lowers it again, and a type-filter
     * response or a reload of page 1 resets it to 1.
     */
    private int currentPage = 1;
    /**
     * Page count from the last response's "pages" value, compared with currentPage to decide
     * whether more pages can be loaded.
     */
    private int totalPage = 0;
    /**
     * Rows per page; onResume passes the literal 20, which equals this value.
     */
    private int pageSize = 20;
    /**
     * Type id sent with every list request; the string "null" means no filter, the same id that
     * the "全部" entry carries.
     */
    private String doctorType = "null";

    /**
     * Only builds the views; the first data request is made by onResume, which always follows
     * onCreate.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_layout_m);
        initView();
    }

    protected void onResume() {
        super.onResume();
        // Both lists are emptied before asking for page 1 because the reqFlag 0 handler appends,
        // so returning to this screen would otherwise repeat rows.
        doctorsInfos.clear();
        doctorTypeInfos.clear();
        currentPage = 1;
        sendRequest(new QueryContactDoctorService(), 0, doctorType, currentPage, 20);
        // The contains check keeps repeated resumes from registering this activity twice with the
        // push receiver.
        if (!MyPushMessageReceiver.ehList.contains(this))
            MyPushMessageReceiver.ehList.add(this);
    }

    /**
     * Creates the lists before the adapter so ConsultAdapter is bound to the same list instance
     * that later responses fill.
     */
    private void initView() {
        doctorsInfos = new ArrayList<DoctorsInfo>();
        doctorTypeInfos = new ArrayList<ManagerDoctorInfo>();

        consult_listview = (RefreshListView) findViewById(R.id.consult_listview);
        consult_adapter = new ConsultAdapter(ConsultActivity.this,
                doctorsInfos);
        consult_listview.setAdapter(consult_adapter);
        consult_listview.setOnItemClickListener(this);
        consult_listview.setOnRefreshListener(this);
        consult_listview.setOnLoadMoreListener(this);
        // Starts in the state the response handlers set when no page after currentPage exists,
        // until a response shows otherwise.
        consult_listview.onLoadMoreComplete(true);

        back_btn = (ImageView) findViewById(R.id.back_btn);
        sec_title_txt = (TextView) findViewById(R.id.sec_title_txt);
        sec_title_txt.setText("在线咨询");
        add_btn = (ImageView) findViewById(R.id.add_btn);
        title_bar = (RelativeLayout) findViewById(R.id.title_bar);

        // Both title-bar buttons route to this activity's onClick.
        back_btn.setOnClickListener(this);
        add_btn.setOnClickListener(this);

        backBg = (ImageView) findViewById(R.id.back_bg);
    }

    /**
     * The tapped position is one past the data index, so row 1 opens the doctor at doctorsInfos
     * index 0; name, image url, bind id, id and woid go to ChatActivity as extras.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(ConsultActivity.this, ChatActivity.class);
        intent.putExtra("doctorName", doctorsInfos.get(position - 1).getName());
        intent.putExtra("doctorImage", doctorsInfos.get(position - 1).getImageUrl());
        intent.putExtra("bindId", doctorsInfos.get(position - 1).getBindId());
        intent.putExtra("doctorId", doctorsInfos.get(position - 1).getId());
        intent.putExtra("woid", doctorsInfos.get(position - 1).getWoid());
        startActivity(intent);
    }

    @Override
    public void OnLoadMore() {
        Log.e("ConsultActivity", "加载更多");
        // The page number goes up before the request. The error handler lowers it again so the
        // same page is asked for next time.
        // isSend blocks a second page request until a response or error for reqFlag 0 clears it.
        if (!isSend) {
            currentPage++;
            // Example: with page 2 loaded, this asks for page 3 with the current doctorType; a
            // failure brings currentPage back to 2.
            sendRequest(new QueryContactDoctorService(), 0, doctorType,
                    currentPage, pageSize);
            isSend = true;
        }
    }

    @Override
    public void OnRefresh() {
        // Same reset as onResume, but it sends pageSize and leaves isSend untouched.
        doctorsInfos.clear();
        doctorTypeInfos.clear();
        currentPage = 1;
        sendRequest(new QueryContactDoctorService(), 0, doctorType, 1, pageSize);
    }

    /**
     * Handles clicks from the back and add buttons only.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.add_btn:
                // The popup opens only after a reqFlag 0 response has filled doctorTypeInfos,
                // because the list is empty before then.
                if (doctorTypeInfos.size() > 0)
                    showPopWindow(title_bar);
                break;

            default:
                break;
        }
    }

    /**
     * Builds a fresh 250-pixel-wide popup and TypeAdapter over doctorTypeInfos on each call,
     * anchored to the given view; picking a type sends a reqFlag 1 request for page 1 and closes
     * the popup.
     */
    public void showPopWindow(View view) {
        ViewGroup group = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.type_layout, null, true);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        mPop = new PopupWindow(group, 250,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ListView type_lst = (ListView) group.findViewById(R.id.type_lst);
        typeAdapter = new TypeAdapter(this, doctorTypeInfos);
        type_lst.setAdapter(typeAdapter);
        type_lst.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // Position 0 is always the "全部" entry, so picking it sets doctorType back to "null".
                doctorType = doctorTypeInfos.get(position).getId();
                // reqFlag 1 makes onJsonResponse replace the list instead of appending and set
                // currentPage back to 1.
                sendRequest(new QueryContactDoctorService(), 1, doctorType, 1,
                        pageSize);
                if (null != mPop) {
                    mPop.dismiss();
                    mPop = null;
                }
            }
        });
        // Hides backBg whether the popup closes through a pick or through an outside touch.
        mPop.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backBg.setVisibility(View.GONE);
            }
        });
        backBg.setVisibility(View.VISIBLE);
        mPop.setOutsideTouchable(true);
        mPop.setFocusable(true);
        // A background drawable is set so that touches outside the popup can dismiss it.
        mPop.setBackgroundDrawable(new BitmapDrawable());
        mPop.showAsDropDown(view, view.getWidth(), 0);
        mPop.showAtLocation(view, Gravity.RIGHT | Gravity.BOTTOM,
                location[0] - view.getWidth(), 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onJsonResponse(Map<String, Object> params) {
        super.onJsonResponse(params);
        int reqFlag = (Integer) params.get("reqFlag");
        switch (reqFlag) {
            case 0:
                isSend = false;
                doctorsInfos.addAll((List<DoctorsInfo>) params
                        .get("doctorsInfos"));
                consult_adapter.notifyDataSetChanged();
                // "pages" is parsed from its string form, so both numbers and numeric strings are
                // accepted.
                totalPage = Integer.parseInt(params.get("pages")
                        .toString());
                consult_listview.onRefreshComplete();
                // Example: currentPage 2 with totalPage 3 keeps load-more open; at currentPage 3
                // it is closed.
                if ((currentPage) < totalPage) {
                    consult_listview.onLoadMoreComplete(false);
                } else {
                    consult_listview.onLoadMoreComplete(true);
                }

                // The type list is rebuilt on each page response, which keeps "全部" first and stops
                // types from being repeated.
                doctorTypeInfos.clear();
                ManagerDoctorInfo managerDoctorInfo = new ManagerDoctorInfo();
                managerDoctorInfo.setId("null");
                managerDoctorInfo.setTypeName("全部");
                doctorTypeInfos.add(managerDoctorInfo);
                doctorTypeInfos.addAll((List<ManagerDoctorInfo>) params.get("doctorTypeInfo"));
                consult_listview.onRefreshComplete();
                break;
            case 1:
                isSend = false;
                // A filtered result is a new first page, so paging restarts at 1 and the old rows
                // are dropped.
                currentPage = 1;
                doctorsInfos.clear();
                doctorsInfos.addAll((List<DoctorsInfo>) params
                        .get("doctorsInfos"));
                consult_adapter.notifyDataSetChanged();
                totalPage = Integer.parseInt(params.get("pages")
                        .toString());
                // Same rule as reqFlag 0, written as one boolean that is true when no page after
                // currentPage exists.
                consult_listview.onLoadMoreComplete(currentPage >= totalPage);

                break;

            default:
                break;
        }
    }

    @Override
    protected void onErrorResponse(Map<String, Object> params) {
        super.onErrorResponse(params);
        int reqFlag = (Integer) params.get("reqFlag");
        switch (reqFlag) {
            case 0:
                // This undoes the page increment made before the failed request. A failed reload
                // of page 1 leaves 0, so the next load-more asks for page 1 of the emptied list.
                currentPage--;
                isSend = false;
                consult_listview.onRefreshComplete();
                // Example: after a failed page 3, currentPage is back at 2, and with totalPage 3
                // load-more stays open for a retry.
                if ((currentPage) < totalPage) {
                    consult_listview.onLoadMoreComplete(false);
                } else {
                    consult_listview.onLoadMoreComplete(true);
                }
                consult_listview.onRefreshComplete();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the add in onResume so that the push receiver's list no longer holds this
        // activity after it is destroyed.
        MyPushMessageReceiver.ehList.remove(this);
        super.onDestroy();
    }

    // 消息推送
    public void onMessage(ChatMessageInfo pushMsg) {
        // Any incoming push message reloads page 1 with the current filter, dropping pages that
        // were already loaded.
        doctorsInfos.clear();
        doctorTypeInfos.clear();
        currentPage = 1;
        sendRequestShowing(new QueryContactDoctorService(), false, 0, doctorType, 1, pageSize);
    }
}
