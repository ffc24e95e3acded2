/*
 * Shows notification messages in a pull-to-refresh list loaded ten at a time. Flag 3 loads page 1
 * on start and on refresh and replaces the list; flag 4 asks for the next page on load-more and
 * appends it. currentPage and the "pages" count in each reply decide whether load-more stays
 * enabled. An error rolls currentPage back so that the same page is asked for again.
 */
package com.weltemex.health.uil.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.adapter.MessageAdapter;
import com.weltemex.health.bean.MessageBean;
import com.weltemex.health.ctl.net.service.MessageService;
import com.weltemex.health.uil.view.IOnLoadMoreListener;
import com.weltemex.health.uil.view.IOnRefreshListener;
import com.weltemex.health.uil.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通知消息
 */
public class MessageActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, IOnRefreshListener, IOnLoadMoreListener {
    private List<MessageBean> messageList;
    private List<MessageBean> messageListMore;
    private RefreshListView message_listview;
    private MessageAdapter message_adapter;
    /**
     * Page count from the latest reply; 0 until the first reply arrives.
     */
    private int totalPage = 0;
    /**
     * Page last asked for, counted from 1; OnLoadMore raises it before sending.
     */
    private int currentPage = 1;
    private boolean isSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_layout);
        initSecTitlebar(R.string.message);
        initView();
        sendRequest(new MessageService(), 3, 1, 10);
    }

    /**
     * 初始化View
     */
    private void initView() {
        message_listview = (RefreshListView) findViewById(R.id.message_listview);
        messageList = new ArrayList<MessageBean>();
        messageListMore = new ArrayList<MessageBean>();
        message_adapter = new MessageAdapter(MessageActivity.this, messageList);
        message_listview.setAdapter(message_adapter);
        message_listview.setOnRefreshListener(this);
        message_listview.setOnLoadMoreListener(this);
        // Passes true before any data arrives, the same value that is used once the last page is
        // reached.
        message_listview.onLoadMoreComplete(true);
    }

    @Override
    public void OnLoadMore() {
        currentPage += 1;
        sendRequest(new MessageService(), 4, currentPage, 10);
    }

    @Override
    public void OnRefresh() {
        sendRequest(new MessageService(), 3, 1, 10);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * json解析后更新列表
     */
    @Override
    protected void onJsonResponse(Map<String, Object> jsonMap) {
        super.onJsonResponse(jsonMap);
        if (jsonMap != null) {
            switch ((Integer) jsonMap.get("reqFlag")) {
                case 3:
                    // Broadcasts this action with messageFlag false on every first-page reply.
                    Intent mIntent = new Intent("com.weltemex.health.isHaveMessage");
                    mIntent.putExtra("messageFlag", false);
                    sendBroadcast(mIntent);
                    currentPage = 1;
                    // Clears the list the adapter held before the reply's list replaces it; later
                    // pages are appended to the reply's list.
                    messageList.clear();
                    messageList = (List<MessageBean>) jsonMap.get("messageList");
                    message_adapter.setMessageList(messageList);
                    message_listview.onRefreshComplete();
                    totalPage = Integer.parseInt(jsonMap.get("pages").toString());
                    // Example: with pages 3, this passes false after a refresh, false again after
                    // page 2 and true after page 3.
                    message_listview.onLoadMoreComplete(currentPage >= totalPage);
                    break;
                case 4:
                    totalPage = Integer.parseInt(jsonMap.get("pages").toString());
                    if (currentPage < totalPage) {
                        message_listview.onLoadMoreComplete(false);
                    } else {
                        message_listview.onLoadMoreComplete(true);
                    }
                    messageListMore = (List<MessageBean>) jsonMap.get("messageList");
                    messageList.addAll(messageListMore);
                    message_adapter.setMessageList(messageList);
                    message_adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    protected void onErrorResponse(Map<String, Object> jsonMap) {
        super.onErrorResponse(jsonMap);
        // Undoes the increment from OnLoadMore so the failed page is asked for again; at page 1
        // there is nothing to undo.
        if (currentPage != 1) {
            currentPage--;
        }
    }

}
