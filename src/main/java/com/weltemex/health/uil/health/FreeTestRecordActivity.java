/*
 * Shows one stored free-test record, chosen by the "id" intent extra. It queries that record with
 * flag 0. When the reply carries a type, the body-type details are filled in and an adapter pairs
 * the saved answers with the record's question texts. When the reply has no type, it shows the
 * waiting layout instead. Tapping the answer title toggles the answer list and swaps its arrow
 * image. initView must run before sendRequest, because it reads the test id used as the query
 * argument.
 */
package com.weltemex.health.uil.health;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.adapter.AnswerDetailAdapter;
import com.weltemex.health.common.AnalysisUtil;
import com.weltemex.health.common.BodyTypeInfo;
import com.weltemex.health.common.Question;
import com.weltemex.health.ctl.net.service.QueryFreeTestService;

import java.util.Map;

public class FreeTestRecordActivity extends BaseActivity {

    private LinearLayout waitLayout, resultLayout;
    private TextView bodyTypeTxt;
    private LinearLayout bodyDetailLayout;
    private RelativeLayout answerTitleLayout;
    private ImageView rightFlagImg;
    private ListView answerListView;

    private AnswerDetailAdapter answerDetailAdapter;
    private String testId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freetest_record_layout);

        initView();
        // testId is read from the intent in initView, so this request must follow it.
        sendRequest(new QueryFreeTestService(), 0, testId);
        initData();

    }

    private void initView() {
        testId = getIntent().getStringExtra("id");

        waitLayout = (LinearLayout) findViewById(R.id.wait_layout);
        resultLayout = (LinearLayout) findViewById(R.id.result);
        // The result panel starts visible and is hidden only when the reply lacks a type.
        resultLayout.setVisibility(View.VISIBLE);
        bodyTypeTxt = (TextView) findViewById(R.id.free_record_yourbodytxt);
        bodyDetailLayout = (LinearLayout) findViewById(R.id.free_record_bodydetail);

        answerTitleLayout = (RelativeLayout) findViewById(R.id.answer_detail);
        answerTitleLayout.setOnClickListener(this);
        rightFlagImg = (ImageView) findViewById(R.id.right_flag);
        answerListView = (ListView) findViewById(R.id.answer_detail_list);
    }

    private void initData() {

        initSecTitlebar(R.string.freetest_activity_title);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.answer_detail:
                // toggle the answer list
                if (answerListView.isShown()) {
                    rightFlagImg.setBackgroundResource(R.drawable.pack_down);
                    answerListView.setVisibility(View.GONE);
                } else {
                    rightFlagImg.setBackgroundResource(R.drawable.pack_up);
                    answerListView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onJsonResponse(Map<String, Object> result) {
        super.onJsonResponse(result);

        int reqFlag = (Integer) result.get("reqFlag");
        switch (reqFlag) {
            case 0:
                if (result.get("type") != null && !result.get("type").equals("")) {
                    resultLayout.setVisibility(View.VISIBLE);
                    String[] types = result.get("type").toString().split(",");
                    // A single code is passed with "0" as its second value, which selects the
                    // one-type display in initBodyDetail. For example, "4" becomes ("4", "0").
                    if (types.length == 2) {
                        initBodyDetail(types[0], (types[1]));
                    } else {
                        initBodyDetail(types[0], "0");
                    }

                    // Answers arrive comma-separated, one entry per question, and the adapter is
                    // given the record's question texts to pair them with.
                    String[] answers = result.get("answers").toString().split(",");
                    answerDetailAdapter = new AnswerDetailAdapter(this, answers);
                    answerDetailAdapter.setQuestions(Question.getRecordTestAQuestion());
                    answerListView.setAdapter(answerDetailAdapter);
                } else {
                    waitLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onErrorResponse(Map<String, Object> result) {
        // The error message is shown only when it is non-empty. Otherwise the error passes
        // silently, and the superclass is not called.
        if (!TextUtils.isEmpty((String) result.get("msg"))) {
            Toast.makeText(this, (String) result.get("msg"), Toast.LENGTH_SHORT).show();
        }
    }

    /** A second constitution of "0" means only one body type is shown. */
    private void initBodyDetail(String constitution, String secondConstitution) {
        Log.i("TestActivity", "initBodyDetail-->constitution=" + constitution);
        // Missing values, including the literal text "null", become "0" before parsing, so
        // Integer.parseInt does not fail for those cases.
        if (constitution == null || constitution.equals("null") || constitution.equals("")) {
            constitution = "0";
        }
        if (secondConstitution.equals("0")) {
            Map<String, String> map = BodyTypeInfo.getBodyInfo(Integer.parseInt(constitution));
            bodyTypeTxt.setText(AnalysisUtil.getBodyType(Integer.parseInt(constitution)));

            View view = getPartView(R.layout.bodytest_detail);
            TextView bodyTypeTitle = (TextView) view.findViewById(R.id.myhealth_bodytype_title);
            TextView bodyInfoDetail = (TextView) view.findViewById(R.id.body_info_detail);

            bodyTypeTitle.setVisibility(View.GONE);
            bodyInfoDetail.setText(map.get("info"));
            bodyDetailLayout.addView(view);

        } else {

            // Two types are shown as a header joining both names, plus one titled detail view for
            // each. The first view uses the constitution and the second uses the second
            // constitution.
            bodyTypeTxt.setText(AnalysisUtil.getBodyType(Integer.parseInt(constitution)) + "  兼向于  "
                    + AnalysisUtil.getBodyType(Integer.parseInt(secondConstitution)));
            for (int i = 0; i < 2; i++) {
                View view = getPartView(R.layout.bodytest_detail);
                TextView bodyTypeTitle = (TextView) view.findViewById(R.id.myhealth_bodytype_title);
                TextView bodyInfoDetail = (TextView) view.findViewById(R.id.body_info_detail);
                Map<String, String> map;
                if (i == 0) {
                    map = BodyTypeInfo.getBodyInfo(Integer.parseInt(constitution));
                    bodyTypeTitle.setText(AnalysisUtil.getBodyType(Integer.parseInt(constitution)));
                } else {
                    map = BodyTypeInfo.getBodyInfo(Integer.parseInt(secondConstitution));
                    bodyTypeTitle.setText(AnalysisUtil.getBodyType(Integer.parseInt(secondConstitution)));
                }
                bodyInfoDetail.setText(map.get("info"));
                bodyDetailLayout.addView(view);
            }

        }
    }

    public View getPartView(int layoutName) {
        // This is inflated with no parent in the same way as in the test screen, and the caller
        // attaches the view through addView.
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(layoutName, null);
        return view;
    }

}
