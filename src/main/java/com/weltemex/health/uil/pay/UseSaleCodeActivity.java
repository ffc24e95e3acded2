/*
 * Lets the user enter a discount code, checks it through CheckSaleCodeService, and opens
 * SaleCodeDetailActivity with request code 108 to show the reported status. The detail screen
 * answers with result code 1008 and a finishFlag. That flag decides whether this screen returns
 * the code and amount to its caller with result 1009, checks the code again, clears the input or
 * closes. The amount field carries the figure from the last "valid" response into that returned
 * result.
 */
package com.weltemex.health.uil.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.ctl.net.service.CheckSaleCodeService;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 输入优惠码界面
 *
 */
public class UseSaleCodeActivity extends BaseActivity {

	/**
	 * Holds the amount from the latest valid check as text, so it stays "0" until a valid response
	 * arrives; onActivityResult parses it into reducePrice.
	 */
	private String amount = "0";
	private EditText codeEdt;
	private Button confirmUseBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.use_salecode_layout);
		initView();
	}

	private void initView() {
		initSecTitlebar(R.string.use_salecode_title);
		codeEdt = (EditText) findViewById(R.id.code_edt);
		confirmUseBtn = (Button) findViewById(R.id.confirm_use);
		confirmUseBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.confirm_use:
			// A blank code is stopped here with a toast, so no request is sent for it.
			if (codeEdt.getText().toString() == null
					|| codeEdt.getText().toString().equals("")) {
				Toast.makeText(this, "优惠码不能为空", Toast.LENGTH_LONG).show();
			} else {
				// The 0 is the request flag that onJsonResponse matches against reqFlag; responses
				// carrying any other flag are not handled there.
				sendRequest(new CheckSaleCodeService(),
						0, codeEdt.getText()
								.toString());
			}
			break;
		}
	}

	@Override
	protected void onJsonResponse(Map<String, Object> result) {
		super.onJsonResponse(result);
		int reqFlag = (Integer) result.get("reqFlag");
		if (reqFlag == 0) {
			// Both valid and suspend pass the code, amount and validTime on, but only valid also
			// stores the amount for the later result. not_exist, invalid and overdue pass only the
			// status, and a status not listed here opens nothing.
			if (result.get("status").equals("valid")) {
				Intent intent = new Intent(this, SaleCodeDetailActivity.class);
				intent.putExtra("status", "valid");
				intent.putExtra("code", codeEdt.getText().toString());
				intent.putExtra("amount", result.get("amount").toString());
				intent.putExtra("validTime", result.get("validTime").toString());
				amount = result.get("amount").toString();
				startActivityForResult(intent, 108);
			} else if (result.get("status").equals("not_exist")) {
				Intent intent = new Intent(this, SaleCodeDetailActivity.class);
				intent.putExtra("status", "not_exist");

				startActivityForResult(intent, 108);
			} else if (result.get("status").equals("invalid")) {
				Intent intent = new Intent(this, SaleCodeDetailActivity.class);
				intent.putExtra("status", "invalid");
				startActivityForResult(intent, 108);
			} else if (result.get("status").equals("suspend")) {
				Intent intent = new Intent(this, SaleCodeDetailActivity.class);
				intent.putExtra("status", "suspend");
				intent.putExtra("code", codeEdt.getText().toString());
				intent.putExtra("amount", result.get("amount").toString());
				intent.putExtra("validTime", result.get("validTime").toString());
				startActivityForResult(intent, 108);
			} else if (result.get("status").equals("overdue")) {
				Intent intent = new Intent(this, SaleCodeDetailActivity.class);
				intent.putExtra("status", "overdue");
				startActivityForResult(intent, 108);
			}
		}

	}

	private String calculate(double tempPrice) {
		// Divides by 100 and rounds half up to two places, passing through a double, so 1999 gives
		// "19.99" and 150 gives "1.5".
		BigDecimal temp = new BigDecimal(tempPrice / 100D);
		String temp_price = String.valueOf(temp.setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue());
		return temp_price;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1008 from the detail screen is acted on, and it must carry a finishFlag
		// extra.
		if (resultCode == 1008) {
			if (data.getExtras().getString("finishFlag").equals("1")) {
				String code = data.getStringExtra("code");
				Intent intent = new Intent();
				intent.putExtra("code", code);
				// If no valid response set amount, this parses the initial "0" and returns a
				// reduction of 0.0.
				intent.putExtra("reducePrice", Double.parseDouble(amount));
				setResult(1009, intent);
				finish();
			} else if (data.getExtras().getString("finishFlag").equals("0")) {
				// Flag "0" re-checks whatever text is in the field now, with the same request flag
				// 0.
				sendRequest(new CheckSaleCodeService(),
						0, codeEdt.getText()
								.toString());
			} else if (data.getExtras().getString("finishFlag").equals("2")) {
				codeEdt.setText("");
			} else if (data.getExtras().getString("finishFlag").equals("3")) {
				finish();
			}
		}

	}

}
