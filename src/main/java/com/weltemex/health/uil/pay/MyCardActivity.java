/*
 * Lists the user's bound bank cards and lets them bind a card of a chosen bank type or unbind one.
 * initData sends two requests: the card list (flag 0) and the bank types (flag 2). The add button
 * opens the bank picker only after the flag-2 reply has filled cardTypeInfos. Unbinding runs from
 * the adapter callback unbindCard through a confirm dialog to an unbind request (flag 1), whose
 * "ok" reply removes the matching card locally. A "no_record" error or an empty list shows the
 * no-card layout, and result 1006 from the card-entry screen reloads the list.
 */
package com.weltemex.health.uil.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.adapter.CardNumberAdapter;
import com.weltemex.health.bean.BankCardInfo;
import com.weltemex.health.bean.CardBankInfo;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.net.service.QueryBankCardListService;
import com.weltemex.health.ctl.net.service.QueryBankTypeService;
import com.weltemex.health.ctl.net.service.UnBindBankCardService;
import com.weltemex.health.view.ConfirmAddCardDialog;
import com.weltemex.health.view.SelectCardDialog;
import com.weltemex.health.view.UploadPhysicalDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的银行卡
 */
public class MyCardActivity extends BaseActivity implements
		CardNumberAdapter.UnBindBankCard {
	private ImageView backBtn;
	private ImageView addCardBtn;
	private TextView activityTitle;
	private List<CardBankInfo> cardTypeInfos;// 银行卡信息
	/**
	 * An ArrayList is used because it is also put into an intent as an extra for
	 * FillCardNumberActivity.
	 */
	private ArrayList<BankCardInfo> cardList;
	private ListView cardListView;
	private CardNumberAdapter cardNumberAdapter;
	private ConfirmAddCardDialog dialog;
	private String cardId;
	private LinearLayout noCardLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycard_layout);
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		activityTitle = (TextView) findViewById(R.id.sec_title_txt);
		activityTitle.setText("我的银行卡");
		backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);

		addCardBtn = (ImageView) findViewById(R.id.add_btn);
		addCardBtn.setVisibility(View.VISIBLE);
		addCardBtn.setOnClickListener(this);

		noCardLayout = (LinearLayout) findViewById(R.id.no_card_layout);
		cardListView = (ListView) findViewById(R.id.card_list);
		cardList = new ArrayList<BankCardInfo>();
		cardNumberAdapter = new CardNumberAdapter(this, cardList);
		cardListView.setAdapter(cardNumberAdapter);
		// Setting "cardRed" to true makes MyPayActivity hide its red marker, so opening this
		// screen clears it.
		PreferenceUtils.setBoolean(this, "cardRed", true);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		sendRequest(new QueryBankCardListService(), 0);
		sendRequest(new QueryBankTypeService(), 2);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.add_btn:
			// Until the bank types arrive, or if the list is empty, tapping add does nothing.
			if (cardTypeInfos != null && cardTypeInfos.size() > 0) {
				SelectCardDialog selectCardDialog = new SelectCardDialog(this,
						R.style.SelectBank_dialog);
				selectCardDialog.setBankTypeList(cardTypeInfos);
				selectCardDialog.setCallBack(mOperationListener);
				selectCardDialog.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The chosen bank type id and the current card list go to FillCardNumberActivity with request
	 * code 106.
	 */
	SelectCardDialog.OperationBankListener mOperationListener = new SelectCardDialog.OperationBankListener() {

		@Override
		public void operationBank(String cardTypeId) {
			Intent intent = new Intent(MyCardActivity.this,
					FillCardNumberActivity.class);
			intent.putExtra("cardTypeCode", cardTypeId);
			intent.putExtra("cardList", cardList);
			startActivityForResult(intent, 106);
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onJsonResponse(Map<String, Object> paramMap) {
		// Unlike the address screens, the base handler runs first here, before the flags are
		// checked.
		super.onJsonResponse(paramMap);
		if ((Integer) paramMap.get("reqFlag") == 0) {
			if (paramMap.get("status").equals("ok")) {
				List<BankCardInfo> cardInfoList = (List<BankCardInfo>) paramMap
						.get("cardInfoList");
				// When the reply's list is empty, cardList keeps its old contents and only the
				// no-card layout is shown.
				if (cardInfoList != null && cardInfoList.size() > 0) {
					// Clearing and refilling keeps the same list instance that the adapter and the
					// card-entry intent use.
					cardList.clear();
					cardList.addAll(cardInfoList);
					cardNumberAdapter.setCardList(cardList);
					noCardLayout.setVisibility(View.GONE);
				} else {
					noCardLayout.setVisibility(View.VISIBLE);
				}
			}
		} else if ((Integer) paramMap.get("reqFlag") == 1) {
			if (paramMap.get("status").equals("ok")) {
				// dialog is the confirm dialog that unbindCard opened for this card.
				dialog.cancel();
				// Only the first card whose id matches cardId is removed, and the loop then stops.
				// If none matches, the list stays the same but the success toast still shows.
				for (int i = 0; i < cardList.size(); i++) {
					if (cardList.get(i).getCardId().equals(cardId)) {
						cardList.remove(i);
						cardNumberAdapter.setCardList(cardList);
						break;
					}
				}
				
				if (cardList.size() == 0) {
					noCardLayout.setVisibility(View.VISIBLE);
				}
				Toast.makeText(MyCardActivity.this, "解除绑定成功",
						Toast.LENGTH_LONG).show();
			}
		} else if ((Integer) paramMap.get("reqFlag") == 2) {
			if (paramMap.get("status").equals("ok")) {
				cardTypeInfos = (List<CardBankInfo>) paramMap
						.get("cardTypeInfoList");
			}
		}
	}

	@Override
	protected void onErrorResponse(Map<String, Object> map) {
		super.onErrorResponse(map);
		// Shows the no-card layout when the server reports no record.
		if (map.get("status").equals("no_record")) {
			noCardLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked. Request 106 is not compared.
		if (resultCode == 1006) {
			sendRequest(new QueryBankCardListService(), 0);
		}
	}

	@Override
	public void unbindCard(String id) {
		// The id is kept until the dialog's confirm (which 0) sends the unbind request. Its reply
		// is then matched against this id.
		cardId = id;
		dialog = new ConfirmAddCardDialog(this, R.style.SelectBank_dialog);
		dialog.setUnBindCardDialog("确认解除绑定？", callBack);
		dialog.show();
	}

	UploadPhysicalDialog.OperationListener callBack = new UploadPhysicalDialog.OperationListener() {
		@Override
		public void operation(int which) {
			// Any other choice sends nothing and leaves cardId for the next unbindCard to
			// overwrite.
			if (which == 0) {
				sendRequest(new UnBindBankCardService(), 1, cardId);
			}
		}
	};
}
