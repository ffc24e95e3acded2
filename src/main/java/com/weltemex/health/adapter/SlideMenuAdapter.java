/*
 * Backs the side-menu list: the constructor fixes the rows once (seven with a bracelet row when
 * BLEManager reports support, six without), and getView draws each row with its icon, red-dot
 * badge and, for the bracelet row, a bind or unbind label. The setters store badge flags and
 * redraw the list. Tapping an ordinary row starts the matching screen through myListener. Tapping
 * the bracelet label goes through bindListener, which either opens a confirm dialog that unbinds
 * through BLEManager and the handler, or asks for Bluetooth to be switched on, or opens the device
 * search screen for a result.
 */
package com.weltemex.health.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltemex.health.MyApplication;
import com.weltemex.health.R;
import com.weltemex.health.bean.BraceletDevice;
import com.weltemex.health.ctl.ToastUtil;
import com.weltemex.health.ctl.Util;
import com.weltemex.health.lcl.BLEManager;
import com.weltemex.health.uil.MainActivity;
import com.weltemex.health.uil.health.MyHealthActivity;
import com.weltemex.health.uil.pay.MyPayActivity;
import com.weltemex.health.uil.sport.SearchDeviceActivity;
import com.weltemex.health.uil.user.AboutAppActivity;
import com.weltemex.health.uil.user.HealthShopActivity;
import com.weltemex.health.uil.user.MessageActivity;
import com.weltemex.health.uil.user.MyInfoActivity;
import com.weltemex.health.view.ConfirmAddCardDialog;
import com.weltemex.health.view.UploadPhysicalDialog;

@SuppressLint("NewApi")
public class SlideMenuAdapter extends BaseAdapter {
	private Activity mContext;
	private LayoutInflater mInflater;

	private String[] items = null;
	private int[] resId = null;

	private boolean handOpenBlueToothFlag = false;// 手动打开蓝牙标志位
	/**
	 * Chooses what a tap on the bracelet label does: true opens the unbind dialog, false starts
	 * the enable-or-scan path. It is set through setBindFlag and cleared by the handler on
	 * disconnect.
	 */
	private boolean bindingFlag = false;// 绑定标志位
	/**
	 * Shows the red dot on the "我的支付" row.
	 */
	private boolean isShow = false;
	private boolean faceNew = false;// 面诊新消息
	private boolean reportNew = false;// 报告新消息
	private boolean messageNew = false;// 消息

	public SlideMenuAdapter(Activity context) {

		mContext = context;

		mInflater = LayoutInflater.from(context);
		// The support flag is read only here, so the row count stays fixed for the adapter's life;
		// myListener relies on items.length being 6 or 7 to tell the two layouts apart.
		if (BLEManager.getInstance().isSupportServiceFlag()) {// 支持蓝牙时
			String[] item = { "个人资料", "我的健康", "我的手环", "我的支付", "消息通知", "商城", "关于" };
			// Runs in parallel with items, index for index; getView reads both arrays with the
			// same position, so their lengths must match.
			resId = new int[] { R.drawable.myprofilehead,// 头像
					R.drawable.myprofilehealth,// 健康
					R.drawable.myprofiledevice,// 手环
					R.drawable.my_pay,// 我的支付
					R.drawable.message, // 消息通知
					R.drawable.shop_mall,// 商城
					R.drawable.myprofileabout, };// 关于
			items = item;

		} else {
			String[] item = { "个人资料", "我的健康", "我的支付", "消息通知", "商城", "关于" };
			resId = new int[] { R.drawable.myprofilehead,// 头像
					R.drawable.myprofilehealth,// 健康
					R.drawable.my_pay,// 我的支付
					R.drawable.message, // 消息通知
					R.drawable.shop_mall,// 商城
					R.drawable.myprofileabout, };// 关于
			items = item;
		}
	}

	public boolean getHandOpenBlueToothFlag() {
		return handOpenBlueToothFlag;
	}

	public void setIsNewMessage(boolean faceNew, boolean reportNew) {
		this.faceNew = faceNew;
		this.reportNew = reportNew;
		notifyDataSetChanged();
	}
	public void setIsHaveNewMessage(boolean messageNew) {
		this.messageNew = messageNew;
		notifyDataSetChanged();
	}

	public void setIsShowPayRed(boolean isShow) {
		this.isShow = isShow;
		notifyDataSetChanged();
	}

	/**
	 * Does not redraw the list, because getView takes the bind label from the stored device and
	 * not from this flag.
	 */
	public void setBindFlag(boolean bindFlag) {
		bindingFlag = bindFlag;
	}

	@Override
	public int getCount() {
		return items.length;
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
		ViewHolder holder;
		// Recycled rows keep their ViewHolder in the view tag, so the lookups run only when a new
		// row is inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.slidemenu_item, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.icon);
			holder.newMessage = (ImageView) convertView.findViewById(R.id.new_message);
			holder.textView = (TextView) convertView.findViewById(R.id.item_txt);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.bind_layout);
			holder.budingTv = (TextView) convertView.findViewById(R.id.bind_str);
			holder.parent = (RelativeLayout) convertView.findViewById(R.id.parent_rl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView.setText(items[position]);
		holder.imageView.setImageResource(resId[position]);
		// The health badge is keyed on position 1, which is the same row in both layouts, while
		// pay and messages are matched by label because their index moves: "我的支付" is row 3 with
		// the bracelet row and row 2 without it.
		if(((position == 1) && (faceNew || reportNew))|| (items[position].equals("我的支付") && isShow) || (items[position].equals("消息通知") && messageNew)){
			holder.newMessage.setVisibility(View.VISIBLE);
		}else{
			holder.newMessage.setVisibility(View.GONE);
		}
		// The bracelet row never gets myListener; only its label is clickable. The else branch
		// hides the row if the support flag has turned false since construction.
		if (items[position].equals("我的手环")) {
			if (BLEManager.getInstance().isSupportServiceFlag()) {
				holder.parent.setVisibility(View.VISIBLE);
				holder.layout.setVisibility(View.VISIBLE);
				holder.budingTv.setOnClickListener(bindListener);
				// With no stored device the label reads bind, otherwise unbind; the handler clears
				// the stored device, so the label changes on the next redraw.
				BraceletDevice temp = Util.getBraceletDevice(mContext);
				if (temp == null) {
					Log.e("SlideMenuAdapter", "temp == null");
					holder.budingTv.setText(R.string.bind);
				} else {
					Log.e("SlideMenuAdapter", "temp != null");
					holder.budingTv.setText(R.string.unbinding);
				}
			} else {
				holder.parent.setVisibility(View.GONE);
			}
			
		} else {
			holder.layout.setVisibility(View.GONE);
			holder.parent.setOnClickListener(myListener);
			// The position stored in the tag is read back by myListener to pick the screen.
			holder.parent.setTag(position);
		}
		return convertView;
	}

	private View.OnClickListener bindListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps are ignored while BLEManager.isClick is false.
			if (BLEManager.getInstance().isClick == true) {
				BLEManager.getInstance().toastMessageFlag = false;
				if (bindingFlag) {// 已绑定时，弹出解除绑定确认框
					// 确定要解除绑定
					dialog = new ConfirmAddCardDialog(
							mContext, R.style.SelectBank_dialog);
					dialog.setUnBindCardDialog("确认解除绑定？", callBack);
					dialog.show();
				} else {// 没绑定，则扫描蓝牙

					// A null adapter means the phone has no Bluetooth, so the flow stops after a
					// long toast.
					if (BLEManager.getInstance().getBluetoothAdapter() == null) {// 设备不支持蓝牙
						ToastUtil.getInstance().showLongToast(
								R.string.phone_bluetooth_no_support_prompt);

						return;
					} else {// 设备支持蓝牙
						if (!BLEManager.getInstance().getBluetoothAdapter()
								.isEnabled()) {// 没有打开蓝牙
							// Bluetooth is switched on by hand, so MainActivity stops the LE scan
							// when it is destroyed. The enable request uses request
							// code 1.
							MainActivity.isHandOpenBluetooth = true;

							Intent enableBtIntent = new Intent(
									BluetoothAdapter.ACTION_REQUEST_ENABLE);
							mContext.startActivityForResult(enableBtIntent,
									1);
						} else {// 打开了蓝牙
							// Stops any LE scan that is running on the shared callback before the
							// search screen opens. The result comes back to the host activity
							// under request code 2000.
							BLEManager
									.getInstance()
									.getBluetoothAdapter()
									.stopLeScan(
											BLEManager.getInstance().mLeScanCallback);
							BLEManager.getInstance().phoneBlueToothFlag = true;

							Intent intent = new Intent(mContext,
									SearchDeviceActivity.class);
							mContext.startActivityForResult(intent,
									2000);
						}
					}
				}
			}

		}
	};
	/**
	 * Kept in a field so that callBack can close the dialog once the unbind has started.
	 */
	private ConfirmAddCardDialog dialog;
	/**
	 * A value of 0 for which is the confirm choice. The unbind result comes back asynchronously as
	 * messages on handler.
	 */
	UploadPhysicalDialog.OperationListener callBack = new UploadPhysicalDialog.OperationListener() {
		@Override
		public void operation(int which) {
			if (which == 0) {
				BLEManager.getInstance().unbindingDevice(handler);
				if (dialog != null) {
					dialog.cancel();
				}
			}
		}
	};

	/**
	 * Expects msg.obj to be a String action; any other object type would fail the cast. Only the
	 * disconnected action changes state: it clears the bind flag, redraws the list, tells the
	 * app-wide refresh listener if one is set, and deletes the stored device.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String arg = (String) msg.obj;

			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(arg)) {
				// 连接成功时不做处理
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(arg)) {
				bindingFlag = false;
				notifyDataSetChanged();
				Log.e("CX", "Adapter-->unconnection");
				
				if (MyApplication.getInstance().refreshData != null) {
					MyApplication.getInstance().refreshData.tranmitBundingState(false);
				}

				Util.clearDevice(mContext);
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Turns a row position into a screen. Because the bracelet row sits at index 2 only in the
	 * seven-row layout, cases 2 to 6 check items.length. For example, position 3 opens messages
	 * when there are 6 items and pay when there are 7. Position 2 with 7 items is the bracelet
	 * row, which never carries this listener.
	 */
	private View.OnClickListener myListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			switch (position) {
			case 0:// 我的资料
				Intent myInfoIntent = new Intent(mContext,
						MyInfoActivity.class);
				mContext.startActivity(myInfoIntent);
				break;
			case 1:// 我的健康

				Intent testIntent = new Intent(mContext,
						MyHealthActivity.class);
				testIntent.putExtra("faceNew", faceNew);
				testIntent.putExtra("reportNew", reportNew);

				// Passes both badge flags along and waits for a result under request code 3.
				mContext.startActivityForResult(testIntent, 3);

				break;
			case 2:// 我的支付(不支持手环时)

				if (items.length == 6) {

					Intent payIntent = new Intent(mContext,
							MyPayActivity.class);
					mContext.startActivity(payIntent);

				}

				break;
			case 3:// 消息通知或我的支付

				if (items.length == 6) {
					Intent aboutIntent = new Intent(mContext,
							MessageActivity.class);
					mContext.startActivity(aboutIntent);
				} else {
					Intent payIntent = new Intent(mContext,
							MyPayActivity.class);
					mContext.startActivity(payIntent);
					
				}

				break;

			case 4:// 商城或消息通知

				if (items.length==6) {
					Intent shopMallIntent = new Intent(mContext,
							HealthShopActivity.class);
					mContext.startActivity(shopMallIntent);
					
				} else{
					Intent messageIntent = new Intent(mContext,
							MessageActivity.class);
					mContext.startActivity(messageIntent);
				}

				break;
			case 5:// 关于或商城

				if (items.length==6) {
					Intent aboutIntent = new Intent(mContext,
							AboutAppActivity.class);
					mContext.startActivity(aboutIntent);
					
				} else{
					Intent shopMallIntent = new Intent(mContext,
							HealthShopActivity.class);
					mContext.startActivity(shopMallIntent);
				}

				break;
			// Position 6 exists only in the seven-row layout.
			case 6:// 关于(支持手环时)

				if (items.length!=6) {
					Intent aboutIntent = new Intent(mContext,
							AboutAppActivity.class);
					mContext.startActivity(aboutIntent);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private ImageView imageView;
		private ImageView newMessage;
		private TextView textView;
		private LinearLayout layout;
		private TextView budingTv;
		private RelativeLayout parent;
	}
	
}
