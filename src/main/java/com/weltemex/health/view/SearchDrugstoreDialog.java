/*
 * Activity shown as a dialog that collects a drugstore search keyword and returns it to its
 * caller. Search hides the keyboard and, if text was entered, finishes with RESULT_OK and the
 * keyword stored as the result Intent's action. Empty input only shows a toast. Back and taps on
 * the blank area finish without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.weltemex.health.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.weltemex.health.R;

public class SearchDrugstoreDialog extends Activity {

	private EditText mInputEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_drugstore_dialog);
		mInputEdit = (EditText) findViewById(R.id.id_input_edit_text);
		ImageView searchBtn = (ImageView) findViewById(R.id.id_search_btn);
		searchBtn.setOnClickListener(clickListener);
		
		ImageView backBtn = (ImageView) findViewById(R.id.id_back_btn);
		backBtn.setOnClickListener(clickListener);
		
		LinearLayout blankSpace = (LinearLayout) findViewById(R.id.layout_blank_space);
		blankSpace.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_search_btn:
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(), 0);
				String input = mInputEdit.getText().toString();
				//返回关键字
				if (null != input && !input.equals("")) {
					// The keyword travels as the Intent action, so the caller must read it with
					// getAction() rather than from an extra.
					setResult(RESULT_OK, new Intent().setAction(input));
					finish();
				}else {
					Toast.makeText(SearchDrugstoreDialog.this, "请输入关键字", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.id_back_btn:
				finish();
				break;
			// Taps outside the search bar close it just like back does.
			case R.id.layout_blank_space:
				finish();
				break;
			}
			
		}
	};
}
