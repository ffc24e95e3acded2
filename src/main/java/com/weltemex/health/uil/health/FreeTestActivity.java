/*
 * Runs the free body-type questionnaire and shows its result. On creation it queries for an
 * earlier report with request flag 0. A reply with no type, or an error whose status is
 * "no_record", builds the question list through initData. A reply with a type hides the questions
 * and fills the result panel through initBodyDetail. The footer submit button sends the answers
 * with flag 1, and an "ok" reply shows the result in the same way. setPosition and the again-test
 * button both rely on the questions, adapter and footer that initData creates, so initData must
 * have run first.
 */
package com.weltemex.health.uil.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.adapter.TestAdapter;
import com.weltemex.health.common.AnalysisUtil;
import com.weltemex.health.common.BodyTypeInfo;
import com.weltemex.health.common.Question;
import com.weltemex.health.ctl.net.service.FreeTestService;
import com.weltemex.health.ctl.net.service.QueryFreeTestService;

import java.util.Map;

public class FreeTestActivity extends BaseActivity {

    private TestAdapter adapter;

    private String[] questions;

    private LinearLayout testLayout;
    private ProgressBar progressBar;
    private TextView progressTxt;
    private ListView testListView;
    private View footerView;

    private RelativeLayout testResultLayout;
    private TextView bodyType;
    private Button checkGoodsBtn, againTest;
    private LinearLayout bodyDetailLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freetest_layout);
        initView();
        sendRequest(new QueryFreeTestService(), 0, "0");
    }

    private void initView() {
        testLayout = (LinearLayout) findViewById(R.id.test_question);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressTxt = (TextView) findViewById(R.id.progress_txt);
        testListView = (ListView) findViewById(R.id.test_list);

        testResultLayout = (RelativeLayout) findViewById(R.id.test_result);
        bodyType = (TextView) findViewById(R.id.your_body_txt);
        checkGoodsBtn = (Button) findViewById(R.id.check_btn);
        checkGoodsBtn.setOnClickListener(this);
        bodyDetailLayout = (LinearLayout) findViewById(R.id.myhealth_body_detail);
        againTest = (Button) findViewById(R.id.again_test);
        againTest.setOnClickListener(this);
        checkGoodsBtn.setOnClickListener(this);
        initSecTitlebar(R.string.freetest_activity_title);

    }

    /**
     * Each call creates a new adapter and a new footer, so the caller must first remove any footer
     * added by an earlier call. The text starts at "1/N" because the first question is the current
     * one.
     */
    private void initData() {
        questions = Question.getTestAQuestion();
        progressBar.setMax(questions.length);
        progressTxt.setText("1" + "/" + questions.length);

        adapter = new TestAdapter(this, questions);
        addFootView();

        testListView.setAdapter(adapter);
    }

    private void addFootView() {
        // The footer is inflated against the list so it gets the list's layout params, but it is
        // not attached here because addFooterView attaches it. It stays hidden until setPosition
        // reaches the last question.
        footerView = getLayoutInflater().inflate(R.layout.footerbutton, testListView, false);
        footerView.setVisibility(View.GONE);
        final Button confirm = (Button) footerView.findViewById(R.id.footer_btn);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flag 1 sends this reply to case 1 of onJsonResponse, and the adapter supplies
                // the collected answers as the request argument.
                sendRequest(new FreeTestService(), 1, adapter.getTestBAnswer());
            }
        });
        testListView.addFooterView(footerView);
    }

    @Override
    public void setPosition(int position) {
        // The position is zero-based, so the display adds one. For example, with 10 questions,
        // position 4 sets the bar to 5 and the text to "5/10", and position 9 shows the submit
        // footer.
        testListView.setSelection(position);
        progressBar.setProgress(position + 1);
        progressTxt.setText((position + 1) + "/" + questions.length);
        // the submit button is only shown on the last question
        if (position == questions.length - 1) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent;
        switch (view.getId()) {
            case R.id.check_btn:
                intent = new Intent(this, AllGoodsActivity.class);
                this.startActivity(intent);
                break;
            case R.id.again_test:
                // initData adds a new footer, so the old one must be removed first. Otherwise
                // footers would pile up under the list with each retake.
                testListView.removeFooterView(footerView);
                testLayout.setVisibility(View.VISIBLE);
                testResultLayout.setVisibility(View.GONE);
                // initBodyDetail only appends views, so the details from the previous result are
                // cleared here. Otherwise a retake would show both the old and the new details.
                bodyDetailLayout.removeAllViews();

                initData();
                // The bar starts empty even though the text reads "1/N", until setPosition is first
                // called.
                progressBar.setProgress(0);

                break;

            default:
                break;
        }

    }

    @Override
    protected void onJsonResponse(Map<String, Object> result) {
        super.onJsonResponse(result);
        // The flag is compared with the two values this class passes to sendRequest: 0 for the
        // report query and 1 for the answer submission.
        int reqFlag = (Integer) result.get("reqFlag");

        switch (reqFlag) {
            // 0: query of an existing report, 1: submitted answers
            case 0:
                // An absent or empty type means there is no stored result yet, so the
                // questionnaire is shown instead.
                if (result.get("type") == null || result.get("type").equals("")) {
                    initData();
                } else {
                    testLayout.setVisibility(View.GONE);
                    testResultLayout.setVisibility(View.VISIBLE);
                    // The type is a comma-separated list of numeric codes. For example, "3,5"
                    // splits into two entries and gives the two-type display.
                    String[] types = result.get("type").toString().split(",");
                    initBodyDetail(types);
                }

                break;
            case 1:

                if (result.get("status").equals("ok")) {
                    testLayout.setVisibility(View.GONE);
                    testResultLayout.setVisibility(View.VISIBLE);
                    String[] types = result.get("type").toString().split(",");
                    initBodyDetail(types);

                } else {
                    Toast.makeText(this, "查询免费测试报告失败", Toast.LENGTH_LONG).show();
                }

                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onErrorResponse(Map<String, Object> result) {
		// Unlike onJsonResponse, this does not call the superclass first. The "no_record" status
		// is treated as "no earlier test", so the questionnaire starts instead of an error toast
		// appearing.
		if (result.get("status").equals("no_record")) {
			initData();
		}else{
			Toast.makeText(this, "查询免费测试报告失败", Toast.LENGTH_LONG).show();
		}
    }

    private void initBodyDetail(String[] types) {
        // With exactly two codes, for example {"3","5"}, the header joins both type names with the
        // connector text and two detail views are added, each with its own title. Any other length
        // uses only the first code.
        if (types.length == 2) {
            bodyType.setText(AnalysisUtil.getBodyType(Integer.parseInt(types[0])) + "  兼向于  "
                    + AnalysisUtil.getBodyType(Integer.parseInt(types[1])));
            for (int i = 0; i < 2; i++) {
                View view = getPartView(R.layout.bodytest_detail);
                TextView bodyTypeTitle = (TextView) view.findViewById(R.id.myhealth_bodytype_title);
                TextView bodyInfoDetail = (TextView) view.findViewById(R.id.body_info_detail);
                Map<String, String> map;
                if (i == 0) {
                    map = BodyTypeInfo.getBodyInfo(Integer.parseInt(types[0]));
                    bodyTypeTitle.setText(AnalysisUtil.getBodyType(Integer.parseInt(types[0])));
                } else {
                    map = BodyTypeInfo.getBodyInfo(Integer.parseInt(types[1]));
                    bodyTypeTitle.setText(AnalysisUtil.getBodyType((Integer.parseInt(types[1]))));
                }
                bodyInfoDetail.setText(map.get("info"));
                bodyDetailLayout.addView(view);
            }

        } else {
            // The single-type view hides its title because the header already shows the same type
            // name. Extra codes beyond the first are ignored.
            Map<String, String> map = BodyTypeInfo.getBodyInfo(Integer.parseInt(types[0]));
            bodyType.setText(AnalysisUtil.getBodyType(Integer.parseInt(types[0])));

            View view = getPartView(R.layout.bodytest_detail);
            TextView bodyTypeTitle = (TextView) view.findViewById(R.id.myhealth_bodytype_title);
            TextView bodyInfoDetail = (TextView) view.findViewById(R.id.body_info_detail);
            bodyTypeTitle.setVisibility(View.GONE);
            bodyInfoDetail.setText(map.get("info"));
            bodyDetailLayout.addView(view);

        }
    }

    public View getPartView(int layoutName) {
        // The layout is inflated with no parent, so it is returned unattached and the caller adds
        // it with addView.
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(layoutName, null);
        return view;
    }

}
