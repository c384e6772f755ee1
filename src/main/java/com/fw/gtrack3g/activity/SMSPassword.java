/*
 * Changes the SMS password kept in AppData after checking the current one the user typed. The
 * Confirm handler trims all three fields and rejects an empty current password, an empty new
 * password or a confirmation that differs. It then compares the current entry with the stored
 * password, or with the default when none is stored. Only on a match does it save the new password
 * and close.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gtrack3g.R;

public class SMSPassword extends Activity {
	
	private EditText editText_Password,editText_NewPassword,editText_ConfirmPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smspassword);
		
		editText_Password = (EditText) findViewById(R.id.editText_Password);
		editText_NewPassword = (EditText) findViewById(R.id.editText_NewPassword);
		editText_ConfirmPassword = (EditText) findViewById(R.id.editText_ConfirmPassword);
		
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SMSPassword.this.finish();
			}
		});
		
		findViewById(R.id.button_Confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String mpassword = editText_Password.getText().toString().trim();
				String mNewPassword = editText_NewPassword.getText().toString().trim();
				String mConfirmPassword = editText_ConfirmPassword.getText().toString().trim();
				
				// Checks run in this order and stop at the first failure, each with its own toast;
				// whitespace-only input counts as empty because of the trim above.
				if(mpassword==null || mpassword.length()==0){
					Toast.makeText(SMSPassword.this, R.string.password_cannot_be_null, 3000).show();
				}else if(mNewPassword==null || mNewPassword.length()==0){
					Toast.makeText(SMSPassword.this, R.string.New_password_cannot_be_empty, 3000).show();
				}else if(!mConfirmPassword.equals(mNewPassword)){
					Toast.makeText(SMSPassword.this, R.string.Both_passwords_do_not_match_Try_again, 3000).show();
				}else{
					// 未设置短信密码时使用默认密码123456，否则须与已保存的密码一致
					if((AppData.GetInstance(SMSPassword.this).getSMSPass()==null || AppData.GetInstance(SMSPassword.this).getSMSPass().length()==0)
							? !mpassword.equals("123456")
							: !mpassword.equals(AppData.GetInstance(SMSPassword.this).getSMSPass())){
						Toast.makeText(SMSPassword.this, R.string.Password_error, 3000).show();
						// Returning keeps the screen open with the entries intact so the user can
						// retry; nothing is saved on this path.
						return;
					}
					// The new password is stored only after the current one matched, and the
					// activity closes right after.
					AppData.GetInstance(SMSPassword.this).setSMSPass(mNewPassword);
					SMSPassword.this.finish();
				}
			}
		});
	}
}
