/*
 * Shows one prescription price inquiry with its receiving address and a pay button whose action
 * depends on the order status. initView reads the "pretionId" extra and sends two requests:
 * reqFlag 0 for the address list and reqFlag 1 for the inquiry details, both answered in
 * onJsonResponse. Paying the inquiry fee runs an Alipay PayTask on a background thread and hands
 * the result string to mHandler, which requests the inquiry again after a success. Returning from
 * either address screen reloads the address list.
 */
package com.weltemex.health.uil.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.bean.GoodsAddress;
import com.weltemex.health.bean.OrderBean;
import com.weltemex.health.bean.PrescriptionInfo;
import com.weltemex.health.ctl.net.service.AskPriceInfoService;
import com.weltemex.health.ctl.net.service.QueryListAddressService;
import com.weltemex.health.lcl.alipay.AlipayUtile;
import com.weltemex.health.lcl.alipay.Result;
import com.weltemex.health.uil.pay.AddAddressActivity;
import com.weltemex.health.uil.pay.ManagerAddressActivity;
import com.weltemex.health.uil.pay.OrderDetailActivity;

import java.util.List;
import java.util.Map;

/**
 * 在线核价界面
 *
 *
 */
public class Consult_Price_Activity extends BaseActivity implements
        android.view.View.OnClickListener {
    private ImageView posterImg;
    private TextView priceTxt;
    private TextView instructionTxt;
    private TextView prescriptionTxt;
    private TextView takeAdviceTxt;
    private TextView countTxt;
    private TextView addAddress;
    private TextView receiverName;
    private TextView receiverPhone;
    private TextView address;
    private TextView cancleTipTxt;
    private Button payBtn;
    private RelativeLayout noAddressLayout;
    private RelativeLayout receiveLayout;
    /**
     * Default address taken from the last address response; the receive layout is made visible
     * only after this is set.
     */
    private GoodsAddress goodsAddress;
    private List<GoodsAddress> receiveInfoList;
    /**
     * Inquiry id from the starting intent, sent with every AskPriceInfoService request.
     */
    private String pretionId = "";
    /**
     * Order id from the last inquiry response, used as the Alipay order id and passed to
     * OrderDetailActivity.
     */
    private String orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_price);
        initView();
    }

    private void initView() {
        pretionId = getIntent().getStringExtra("pretionId");
        initSecTitlebar(R.string.consult_price);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // Poster height is 9/16 of the screen width; for example, 1080 px wide gives 1080 * 0.5625
        // = 607.5, which is truncated to 607.
        int height = (int) (width*0.5625);

        posterImg = (ImageView) findViewById(R.id.poster);
        FrameLayout.LayoutParams ff = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, height);
        posterImg.setLayoutParams(ff);
        priceTxt = (TextView) findViewById(R.id.price);
        instructionTxt = (TextView) findViewById(R.id.instruction_txt);
        prescriptionTxt = (TextView) findViewById(R.id.prescription_txt);
        takeAdviceTxt = (TextView) findViewById(R.id.take_advice_txt);
        countTxt = (TextView) findViewById(R.id.count_txt);
        payBtn = (Button) findViewById(R.id.pay_btn);
        // Paying stays disabled until the address response contains a default address.
        payBtn.setEnabled(false);
        payBtn.setOnClickListener(this);
        noAddressLayout = (RelativeLayout) findViewById(R.id.no_address);
        // The no-address layout shows first; the response handler swaps it for the receive layout
        // once a default address is found.
        noAddressLayout.setVisibility(View.VISIBLE);
        addAddress = (TextView) findViewById(R.id.add_address);
        addAddress.setOnClickListener(this);
        receiveLayout = (RelativeLayout) findViewById(R.id.receive);
        receiveLayout.setOnClickListener(this);
        receiveLayout.setVisibility(View.GONE);
        receiverName = (TextView) findViewById(R.id.receive_name_txt);
        receiverPhone = (TextView) findViewById(R.id.receive_name_phone);
        address = (TextView) findViewById(R.id.receive_address_txt);
        cancleTipTxt = (TextView) findViewById(R.id.cancle_tip);
        // Both requests go out together, and their responses are told apart only by reqFlag.
        sendRequest(new QueryListAddressService(), 0);
        sendRequest(new AskPriceInfoService(), 1, pretionId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onJsonResponse(Map<String, Object> params) {
        super.onJsonResponse(params);
        int reqFlag = (Integer) params.get("reqFlag");
        switch (reqFlag) {
            case 0:// 查询收货地址列表request
                receiveInfoList = (List<GoodsAddress>) params
                        .get("addressInfoList");
                if (receiveInfoList != null && receiveInfoList.size() > 0) {
                    for (int i = 0; i < receiveInfoList.size(); i++) {
                        // Only an entry whose default flag is "1" is used; returning at the first
                        // one also skips the price-info part below for this response.
                        if (receiveInfoList.get(i).getDefault().equals("1")) {
                            payBtn.setEnabled(true);
                            goodsAddress = receiveInfoList.get(i);
                            receiverName.setText(goodsAddress.getName());
                            receiverPhone.setText(goodsAddress.getPhoneNumber());
                            address.setText(goodsAddress.getPreAddress()+ goodsAddress.getDetailAddress());
                            noAddressLayout.setVisibility(View.GONE);
                            receiveLayout.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            noAddressLayout.setVisibility(View.VISIBLE);
                            receiveLayout.setVisibility(View.GONE);
                        }
                    }
                }
                // no default address: go on with the price info of the same response
            case 1:// 询价请求
                List<PrescriptionInfo> prescriptionInfos = (List<PrescriptionInfo>) params
                        .get("infoList");
                if (prescriptionInfos != null && prescriptionInfos.size() > 0) {
                    String str = "";
                    // Builds one "name weightg" line per herb, with a newline after every line but
                    // the last; for example, two items give "A 10g\nB 5g".
                    for (int i = 0; i < prescriptionInfos.size(); i++) {
                        if (i == prescriptionInfos.size() - 1) {
                            str += prescriptionInfos.get(i).getName()
                                    + " "
                                    + prescriptionInfos.get(i).getWeight()
                                    + "g";
                        } else {
                            str += prescriptionInfos.get(i).getName()
                                    + " "
                                    + prescriptionInfos.get(i).getWeight()
                                    + "g" + "\n";
                        }
                    }
                    // Button text follows the order status in this response, and orderId is
                    // replaced each time.
                    setButtonStatus(params.get("orderStatus").toString());
                    orderId = params.get("orderId").toString();
                    prescriptionTxt.setText(str);
                    takeAdviceTxt.setText(params.get("detail").toString());
                    countTxt.setText(params.get("number").toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onErrorResponse(Map<String, Object> params) {
        super.onErrorResponse(params);
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Result wraps the raw string returned by PayTask.pay; its getResult value is compared
            // against fixed codes below.
            Result result = new Result((String) msg.obj);

            if (msg.what == 0) {
                if (result.getResult().equals("9000")) {// 支付成功
                    Toast.makeText(Consult_Price_Activity.this, "支付成功",
                            Toast.LENGTH_LONG).show();
                    // After a successful payment, the inquiry is fetched again and the button
                    // shows the in-review status at once, before that response arrives.
                    sendRequest(new AskPriceInfoService(), 1, pretionId);
                    setButtonStatus("waiting_price_of_nuclear");
                } else if (result.getResult().equals("4000")) {// 系统异常
                    Toast.makeText(Consult_Price_Activity.this, "系统异常",
                            Toast.LENGTH_LONG).show();
                } else if (result.getResult().equals("4001")) {// 订单参数错误
                    Toast.makeText(Consult_Price_Activity.this, "订单参数错误",
                            Toast.LENGTH_LONG).show();
                } else if (result.getResult().equals("6001")) {// 用户取消支付
                    Toast.makeText(Consult_Price_Activity.this, "用户取消支付",
                            Toast.LENGTH_LONG).show();
                } else if (result.getResult().equals("6002")) {// 网络连接错误错误
                    Toast.makeText(Consult_Price_Activity.this, "网络连接异常",
                            Toast.LENGTH_LONG).show();
                } else {// 其他原因支付失败
                    Toast.makeText(Consult_Price_Activity.this, "其他錯誤",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * 设置按钮状态
     *
     * @param status
     */
    private void setButtonStatus(String status) {
        // Maps a server status to the pay button's text, which onClick later compares; "canceled"
        // hides the button and shows the cancel tip, and an unknown status leaves the button
        // unchanged.
        if (status.equals("waiting_ask_paid")) {// 待付款询价
            payBtn.setText("支付询价费");
        } else if (status.equals("waiting_price_of_nuclear")) {// 核价中
            payBtn.setText("订单核价中");
        } else if (status.equals("waiting_paid")) {// 待支付
            payBtn.setText("订单待支付");
        } else if (status.equals("have_paid")) {// 已支付
            payBtn.setText("订单已支付");
        } else if (status.equals("have_sended")) {// 商城已发货
            payBtn.setText("确认收货");
        } else if (status.equals("canceled")) {// 询价单已取消
            payBtn.setVisibility(View.GONE);
            cancleTipTxt.setVisibility(View.VISIBLE);
        } else if (status.equals("trans_ok")) {// 交易成功
            payBtn.setText("交易成功");
        } else if (status.equals("trans_ok")) {// 申请售后
            payBtn.setText("申请售后");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.receive:
                Intent managerAddressIntent = new Intent(this,
                        ManagerAddressActivity.class);
                managerAddressIntent.putExtra("isFromBuy", true);
                // goodsAddress is set before the receive layout becomes visible, so a click here
                // has an address id to pass.
                managerAddressIntent.putExtra("addressId", goodsAddress.getId());
                // Request codes 1102 and 113 are the ones onActivityResult reacts to.
                startActivityForResult(managerAddressIntent, 1102);
                break;
            case R.id.add_address:
                Intent addAddressIntent = new Intent(this,
                        AddAddressActivity.class);
                startActivityForResult(addAddressIntent, 113);
                break;
            case R.id.pay_btn:
                // The button's current text decides the action, so only the "支付询价费" text starts a
                // payment.
                if (payBtn.getText().equals("支付询价费")) {
                    OrderBean orderBean = new OrderBean();
                    orderBean.setId(orderId);
                    orderBean.setGoodsName("询价");
                    // The inquiry fee is fixed at "10.00" here and does not come from any server
                    // value.
                    orderBean.setTotalFee("10.00");
                    // PayTask.pay blocks until the payment finishes, so it runs off the main
                    // thread and its result is passed back through mHandler.
                    new Thread() {
                        public void run() {
                            String info = AlipayUtile
                                    .getNewOrderInfo(orderBean);
                            PayTask alipay = new PayTask(
                                    Consult_Price_Activity.this);
                            String result = alipay.pay(info);
                            Log.i("BuyGoodsActivity", "result = " + result);
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }

                        ;
                    }.start();
                } else {
                    // Any other status opens the order detail for orderId and closes this screen.
                    Intent orderDetailIntent = new Intent(this,
                            OrderDetailActivity.class);
                    orderDetailIntent.putExtra("orderId", orderId);
                    startActivity(orderDetailIntent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from either address screen, whatever the resultCode, reloads the addresses so
        // that the default shown here is current.
        if (requestCode == 113 || requestCode == 1102) {
            sendRequest(new QueryListAddressService(), 0);
        }
    }
}
