package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gtrack3g.R;

/**
 * Guards entry to the SMS device list with a password and offers a link to the password screen. A
 * trimmed input is accepted if it matches the stored SMS password, or, when none is stored, a
 * built-in default; any other input shows an error and stays on this screen.
 */
public class SMSLogin extends Activity {
	private EditText editText_Password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smslogin);
		
		//初始化EditText控件
		editText_Password = (EditText) findViewById(R.id.editText_Password);
		
		//返回
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//登录按钮
		findViewById(R.id.button_Login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Trimming means surrounding spaces are ignored when comparing against the stored
				// password.
				String password = editText_Password.getText().toString().trim();
				
				if (password==null) {
					
					Toast.makeText(SMSLogin.this,R.string.password_cannot_be_null, 3000).show();
					
					return;
				}
				
				// Empty input is rejected before any password comparison.
				if (password.length()==0)
				{
					Toast.makeText(SMSLogin.this,R.string.password_cannot_be_null, 3000).show();
					
					return;
				}
				
				// 未设置密码时使用默认密码
				if (AppData.GetInstance(SMSLogin.this).getSMSPass()==null
						||AppData.GetInstance(SMSLogin.this).getSMSPass().length()==0)
				{
					// This branch applies only while the stored SMS password is null or empty.
					if (!password.equals("123456"))
					{
						Toast.makeText(SMSLogin.this, R.string.Password_error, 3000).show();;

						return;
					}
				}
				else if (!password.equals(AppData.GetInstance(SMSLogin.this).getSMSPass()))
				{
					Toast.makeText(SMSLogin.this, R.string.Password_error, 3000).show();;

					return;
				}
				
				// Reached only after a successful match. This screen is not finished, so Back
				// returns to it.
				Intent intent = new Intent();
				intent.setClass(SMSLogin.this, SMSDeviceList.class);
				startActivity(intent);
			}
		});
		
		// Opens the password screen without checking the current password here.
		findViewById(R.id.button_Password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(SMSLogin.this, SMSPassword.class);
				startActivity(intent);
			}
		});
	}
}
