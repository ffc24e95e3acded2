/*
 * Binds a bank card of a type passed in as "cardTypeCode". A number from 16 to 29 characters opens
 * a non-cancelable ConfirmAddCardDialog. When the user confirms in it (which == 0), the callback
 * checks the number against the already bound cards passed as "cardList", then sends
 * BindBankCardService with reqFlag 0. An "ok" reply closes the dialog, returns result 1006 and
 * finishes.
 */
package com.weltemex.health.uil.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.bean.BankCardInfo;
import com.weltemex.health.ctl.net.service.BindBankCardService;
import com.weltemex.health.view.ConfirmAddCardDialog;
import com.weltemex.health.view.UploadPhysicalDialog;

import java.util.ArrayList;
import java.util.Map;

public class FillCardNumberActivity extends BaseActivity {

	private String cardTypeCode;
	private Button confirmBtn;
	private EditText numberEdt;
	private ConfirmAddCardDialog dialog;
	/**
	 * May be null; the duplicate check is then skipped and the number goes straight to the server.
	 */
	private ArrayList<BankCardInfo> cardInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_card_num_layout);
		initView();
	}

	private void initView() {
		numberEdt = (EditText) findViewById(R.id.card_numedt);
		confirmBtn = (Button) findViewById(R.id.confirm_add);
		confirmBtn.setOnClickListener(this);
		initSecTitlebar(R.string.add_card_title);
		cardTypeCode = getIntent().getStringExtra("cardTypeCode");
		cardInfos = (ArrayList<BankCardInfo>) getIntent().getSerializableExtra("cardList");
	}

	UploadPhysicalDialog.OperationListener callBack = new UploadPhysicalDialog.OperationListener() {

		@Override
		public void operation(int which) {
			// Only which == 0 sends a request; any other value just returns.
			if (which == 0) {
				if (cardInfos!=null) {
					for (int i = 0; i < cardInfos.size(); i++) {
						// The text is read again when the user confirms, and is compared exactly,
						// so the same digits with spaces are not treated as a duplicate.
						if (cardInfos.get(i).getCardNumber().equals(numberEdt.getText().toString())) {
							Toast.makeText(FillCardNumberActivity.this, "该卡已绑定过，请换一张卡绑定", Toast.LENGTH_LONG).show();
							return;
						}
					}
				}
				sendRequest(new BindBankCardService(), 0, "bankCard", numberEdt.getText()
						.toString(), cardTypeCode);
			}
		}
	};

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.confirm_add:
			String cardNumber = numberEdt.getText().toString();
			if (cardNumber != null && !cardNumber.equals("")) {
				// Bounds are inclusive: 16 and 29 characters pass, while 15 or 30 show the error
				// toast.
				if (cardNumber.length() < 16 || cardNumber.length() > 29) {
					Toast.makeText(this, "请输入正确的银行卡号", Toast.LENGTH_LONG).show();
					return;
				}
				dialog = new ConfirmAddCardDialog(this, R.style.SelectBank_dialog);
				dialog.setCardNum(cardNumber, callBack);
				// Not cancelable, so the dialog closes only through its own buttons or the
				// successful bind below.
				dialog.setCancelable(false);
				dialog.show();
			} else {
				Toast.makeText(this, "请输入卡号", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	@Override
	protected void onJsonResponse(Map<String, Object> map) {
		super.onJsonResponse(map);
		if ((Integer) map.get("reqFlag") == 0) {
			// A reply that is not "ok" leaves the dialog as it is and shows nothing.
			if (map.get("status").equals("ok")) {
				if (dialog != null) {
					dialog.cancel();
				}
				Toast.makeText(this, "绑定银行卡成功", Toast.LENGTH_LONG).show();
				setResult(1006);
				finish();
			}
		}
	}
}
