/*
 * Non-cancelable dialog listing CardBankInfo entries through BankAdapter. It tracks the selected
 * bank code and hands it to an OperationBankListener on confirm. Rows appear only after
 * setBankTypeList, which also preselects the first entry. Item taps update both the code and the
 * adapter's selected position. Confirm, cancel and close all dismiss the dialog.
 */
package com.weltemex.health.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.weltemex.health.R;
import com.weltemex.health.adapter.BankAdapter;
import com.weltemex.health.bean.CardBankInfo;

import java.util.List;

public class SelectCardDialog extends Dialog implements android.view.View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Context mContext;
	private BankAdapter adapter;
	private ImageView closeBtn;
	private Button confirmBtn, canclBtn;
	private ListView bankListView;
	
	/**
	 * cardTypeCode stays null until a non-empty list is set; after that it is the code of the
	 * selected row.
	 */
	private String bankName,cardTypeCode;
	private List<CardBankInfo> bankList;
	private OperationBankListener callBack;
	
	/**
	 * The list is stored but not bound to the ListView; setBankTypeList must still be called for
	 * rows to show.
	 */
	public SelectCardDialog(Context context, int theme,List<CardBankInfo> bankList) {
		super(context, theme);
		mContext = context;
		this.bankList = bankList;
		setContentView(R.layout.select_bank_layout);
		// With cancelable off, the back key does nothing, so the confirm, cancel and close views
		// are the only ways out.
		setCancelable(false);
		
		initView();
		initData();
		
	}
	
	public SelectCardDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		setContentView(R.layout.select_bank_layout);
		setCancelable(false);
		
		initView();
	}

	private void initView() {
		
		bankListView = (ListView)findViewById(R.id.bank_list);
		confirmBtn = (Button)findViewById(R.id.confirm_btn);
		canclBtn = (Button)findViewById(R.id.cancl_btn);
		closeBtn = (ImageView)findViewById(R.id.close);
		
		confirmBtn.setOnClickListener(this);
		canclBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		
	}
	
	public void setCallBack(OperationBankListener callBack){
		this.callBack = callBack;
	}

	private void initData() {
	}
	
	public void setBankTypeList(List<CardBankInfo> cardTypeInfos){
		bankList = cardTypeInfos;
		// A null or empty list leaves any earlier adapter and selection in place.
		if(bankList!=null&&bankList.size()>0){
			adapter = new BankAdapter(mContext, bankList);
			bankListView.setAdapter(adapter);
			bankListView.setOnItemClickListener(this);
			// Preselecting row 0 means confirming without a tap returns the first bank's code.
			adapter.setSelectPosition(0);
			cardTypeCode = bankList.get(0).getBankCode();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.confirm_btn:
			// The listener is called before dismissal and without a check, so setCallBack must run
			// before confirm is tapped.
			callBack.operationBank(cardTypeCode);
			cancel();
			break;
		case R.id.close:
			cancel();
			break;
		case R.id.cancl_btn:
			cancel();
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		bankName = bankList.get(position).getBankName();
		cardTypeCode = bankList.get(position).getBankCode();
		// This keeps the adapter's selected position in step with cardTypeCode.
		adapter.setSelectPosition(position);
		
	}
	
	public interface OperationBankListener{
		
		void operationBank(String bankCode);
	}

}
