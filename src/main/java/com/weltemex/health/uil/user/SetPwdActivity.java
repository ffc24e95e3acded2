/*
 * Lets a user choose a password, either to finish registration (enterType 0, with a nickname row)
 * or to reset it (enterType 1), using the userName and verifycode passed in the Intent. Tapping
 * done runs validate, which asks InitPublicKeyService for a key under flag 2. onJsonResponse then
 * dispatches on the returned reqFlag: it sends RegisterService, then logs in after registration or
 * opens LoginActivity after a reset. Login fetches a key under flag 4 when none is cached and logs
 * in under flag 3, and redirectTo saves the session. The fields pwd and loginPublicKey carry state
 * between these asynchronous steps.
 */
package com.weltemex.health.uil.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weltemex.health.AppManager;
import com.weltemex.health.BaseActivity;
import com.weltemex.health.R;
import com.weltemex.health.common.ComUtil;
import com.weltemex.health.common.HmacSha1;
import com.weltemex.health.ctl.PreferenceUtils;
import com.weltemex.health.ctl.db.UserInfoDao;
import com.weltemex.health.ctl.net.service.InitPublicKeyService;
import com.weltemex.health.ctl.net.service.LoginService;
import com.weltemex.health.ctl.net.service.RegisterService;

import java.util.Map;

public class SetPwdActivity extends BaseActivity implements android.view.View.OnClickListener{
	private EditText pwdEt;
	private EditText pwdConfirmEt;
	private Button confirm;
	private String verifycode;
	private String userName;
	/**
	 * 0 means registration and 1 means password reset; it defaults to 0 when the Intent lacks the
	 * extra, and any other value sets neither the title nor the button text.
	 */
	private int enterType;
	/**
	 * Filled only by login and read later by the flag 4 reply and by redirectTo, so those steps
	 * depend on login having run first.
	 */
	private String pwd;
	LinearLayout setAccountLayout;
	private EditText nickname;
	private String tempPublicKey;
	private ImageView title;
	private String loginKeyId;
	/**
	 * Key from the flag 4 reply; redirectTo falls back to it when the login reply carries no
	 * publicKey.
	 */
	private String loginPublicKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_pwd);
		AppManager.getAppManager().addActivity(this);
		enterType	= getIntent().getIntExtra("enterType", 0);
		userName	= getIntent().getStringExtra("userName");
		verifycode	= getIntent().getStringExtra("verifycode");
		pwdEt		= (EditText) findViewById(R.id.pwd_input);
		pwdConfirmEt= (EditText) findViewById(R.id.pwd_confirm);
		setAccountLayout = (LinearLayout) findViewById(R.id.set_account_layout);
		nickname	= (EditText) findViewById(R.id.name_txt);
		nickname.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int editStart;
            private int editEnd;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The limit is 20 bytes in the default charset, not 20 characters: 20 ASCII
                // letters pass, but 7 Chinese characters (21 bytes in UTF-8) trigger the trim.
                editStart = nickname.getSelectionStart();
                editEnd = nickname.getSelectionEnd();
                if (temp.toString().getBytes().length > 20) {
                    Toast.makeText(SetPwdActivity.this, "你输入的昵称过长！", Toast.LENGTH_SHORT).show();
                    // Removes the text from the character before the cursor through the selection
                    // end, then writes the shortened text back into the field.
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    nickname.setText(s);
                    nickname.setSelection(tempSelection);
                }
            }
        });
		confirm = (Button) findViewById(R.id.pwd_done_btn);
		confirm.setOnClickListener(this);
		// Only registration shows the nickname row; reset hides it and relabels the title and the
		// button.
		if(enterType==0){
			setAccountLayout.setVisibility(View.VISIBLE);
			initSecTitlebar(R.string.set_account);
			confirm.setText(getString(R.string.finish_register));
		}else if(1==enterType){
			setAccountLayout.setVisibility(View.GONE);
			initSecTitlebar(R.string.reset_password);
			confirm.setText(getString(R.string.confirm));
		}
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.pwd_done_btn){
			validate();
		}
		
	}

	/**
	 * Checks run in order: both fields filled, length, equality, then content. Only when all pass
	 * is a public key requested, and the flow continues in onJsonResponse under reqFlag 2.
	 */
	private void validate() {
		String pwdStr = pwdEt.getText().toString();
		String pwdConfirmStr = pwdConfirmEt.getText().toString();
		if(!TextUtils.isEmpty(pwdStr) && !TextUtils.isEmpty(pwdConfirmStr)){
			// The length message appears only when both entries are shorter than 6; if just one
			// is, the pair differs and the equality check below rejects it.
			if(pwdStr.length() < 6 && pwdConfirmStr.length() < 6){
				Toast.makeText(this, "密码不能短于6个字符", Toast.LENGTH_SHORT).show();
			}else if(pwdStr.equals(pwdConfirmStr)){
				if(!checkStr(pwdStr)){
					Toast.makeText(this,"密码不支持纯符号", Toast.LENGTH_SHORT).show();
				}else{
					sendRequest(new InitPublicKeyService(), 2);
				}
			}else{
				Toast.makeText(this, "两次密码不一致，请修改", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns true when the string holds at least one ASCII digit or letter, so "!!!!!!" fails
	 * while "!!!!!1" passes; symbols are still allowed alongside.
	 */
	private boolean checkStr(String testStr) {
        String regex1 = ".*[0-9]+.*";
        String regex2 = ".*[a-zA-Z]+.*";
        if (testStr.matches(regex1) || testStr.matches(regex2)) {
            return true;
        } else {
            return false;
        }

    }
	
	@Override
	protected void onJsonResponse(Map<String, Object> map) {
		super.onJsonResponse(map);
		String publicKey="";
		
		// Flag 2 answers validate's key request. The keyId and the key in "msg" go to
		// RegisterService with the hashed password, and enterType is passed as the flag, so the
		// reply is handled below as reqFlag 0 or 1.
		if(2==(Integer) map.get("reqFlag")){
			String keyId = (String) map.get("keyId");
			String serverPublicKey	= (String) map.get("msg");
			
			String hashedPwd=HmacSha1.hmacSha1(pwdEt.getText().toString());
			// Only registration sends the nickname.
			if(enterType==0){
				sendRequest(new RegisterService(), enterType, userName,hashedPwd,verifycode,keyId,serverPublicKey,nickname.getText());
			}else{
				sendRequest(new RegisterService(), enterType, userName,hashedPwd,verifycode,keyId,serverPublicKey);
			}
		}else if((Integer) map.get("reqFlag")==0 || (Integer) map.get("reqFlag")==1){
			Toast.makeText(this, (String)map.get("msg"), Toast.LENGTH_SHORT).show();
			if(enterType==0){
				login();
			}
			if(1==enterType){
				Intent intent=new Intent(this,LoginActivity.class);
				intent.putExtra("userName", userName);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				// Only the reset path reads publicKey from the reply; for registration the uid row
				// below is stored with an empty key, after login has already cleared and queried
				// UserInfoDao.
				publicKey = (String) map.get("publicKey");
			}
			PreferenceUtils.setString(this, "uid", (String)map.get("uid"));
			UserInfoDao.getInstance().insertData((String)map.get("uid"), publicKey, "mobile",userName);
		}else if((Integer) map.get("reqFlag")==3){
			redirectTo(0,map);
		}else if((Integer) map.get("reqFlag")==4){
			// Flag 4 supplies a fresh login key; it is kept in fields so redirectTo can reuse it.
			loginKeyId = (String) map.get("keyId");
			loginPublicKey	= (String) map.get("msg");
			sendRequest(new LoginService(),3, userName, HmacSha1.hmacSha1(pwd),"000000",loginPublicKey,loginKeyId);
		}
	}
/**
 * Clears stored user rows and copies the typed password into pwd. It then logs in at once with a
 * cached key for this user if one exists, sending an empty keyId; otherwise it requests a key
 * first under flag 4.
 */
public void login() {
         UserInfoDao.getInstance().clearData();
               pwd	= pwdEt.getText().toString();
		if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)){
			tempPublicKey = UserInfoDao.getInstance().queryPublicKey(userName, "mobile");
			if (TextUtils.isEmpty(tempPublicKey)) {
				sendRequest(new InitPublicKeyService(), 4);
			}else{
				sendRequest(new LoginService(),3,userName,HmacSha1.hmacSha1(pwd),"0000",tempPublicKey,"");
			}
		}		
	}
	/**
	 * Only type 0 (mobile) sets loginId and typeStr; any other type leaves both empty. Saves every
	 * session field from the reply to preferences, records the bindings, adds a local login row if
	 * needed, then opens MyInfoActivity.
	 */
	private void redirectTo(int type,Map<String, Object> map) {
		String loginId = "";
		String typeStr = "";
		if(type == 0){
			loginId = userName;
			typeStr = "mobile";
			PreferenceUtils.setString(this, "userName", userName);
			PreferenceUtils.setString(this, "password", pwd);
		}
		PreferenceUtils.setString(this, "openType", typeStr);
		PreferenceUtils.setString(this, "token", (String)map.get("token"));
		PreferenceUtils.setString(this, "nickname", (String)map.get("nickname"));
		PreferenceUtils.setString(this, "name", (String)map.get("name"));
		PreferenceUtils.setString(this, "contact", (String)map.get("contact"));
		PreferenceUtils.setString(this, "avatar", (String)map.get("avatar"));
		PreferenceUtils.setString(this, "bindings", (String)map.get("bindings"));
		PreferenceUtils.setString(this, "userId", (String)map.get("userId"));
		PreferenceUtils.setString(this, "uid", (String)map.get("uid"));
	    /* 存下所有的绑定关系  */
		ComUtil.setBindingsString(map.get("bindings").toString());
		
		/* 插入本地登录数据 */
		if (TextUtils.isEmpty(UserInfoDao.getInstance().queryPublicKey(loginId,typeStr))) {
			// A row is added only when none exists for this loginId and type. Its key is the
			// reply's publicKey, or the flag 4 key when the reply has none.
			String tempKey;
			if(TextUtils.isEmpty((String)map.get("publicKey"))){
				tempKey = loginPublicKey;
			}else{
				tempKey = (String)map.get("publicKey");
			}
			UserInfoDao.getInstance().insertData((String)map.get("uid"), tempKey,typeStr,loginId);
		}
		
		Intent intent=new Intent(this,MyInfoActivity.class);
		intent.putExtra("userName", userName);
		intent.putExtra("pwd", pwdEt.getText().toString());
		intent.putExtra("mytype", 0);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	/**
	 * Reports page visibility to StatService; onPause reports before super, while onResume reports
	 * after it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
