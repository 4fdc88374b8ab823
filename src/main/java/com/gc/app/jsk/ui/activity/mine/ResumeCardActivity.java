/*
 * Screen for rebinding a card: on start it requests personal info and fills the card and ID fields
 * from the reply, keeping the password row hidden until the resume button is pressed. Typing a
 * password enables confirm. Confirm first validates input, then sends a card-and-password check. A
 * successful check triggers a second request carrying ID, card, password and user ID. All replies
 * come back through handleMessage, matched by request code, and the values captured by check() are
 * reused there, so check() must run before either request.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.BaseActivity;

import java.util.Map;

/**
 * 重新绑卡
 */
public class ResumeCardActivity extends BaseActivity {

	private TextView text_title;
	private EditText edit_PIDCard, edit_userCard, edit_cardPWD;
	private Button btn_resume, btn_sure;
	private LinearLayout ln_cardPWD;
	/**
	 * userCard, pIDCard and cardPWD hold the texts copied by check(); cardPWD is also refreshed on
	 * every password edit. The two old values keep what the personal-info reply returned.
	 */
	private String userCard = "", pIDCard = "", cardPWD = "", oldUserCard = "",
			oldCardPWD = "";
	/**
	 * Request codes passed to request/registerRequest and matched against msg.what in
	 * handleMessage.
	 */
	private final static int MSG_MINE_PAY_RESUME = 0;
	private static final int MSG_MINE_WHAT_CHECK_CARD = 1;
	private static final int MSG_PERSON_INFO = 2;

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_resume_card);
		text_title = (TextView) findViewById(R.id.text_title);
		edit_PIDCard = (EditText) findViewById(R.id.PIDCard1);
		edit_userCard = (EditText) findViewById(R.id.userCard1);
		edit_cardPWD = (EditText) findViewById(R.id.cardPWD1);
		btn_resume = (Button) findViewById(R.id.btn_resume);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		ln_cardPWD = (LinearLayout) findViewById(R.id.ln_cardPWD);
	}

	@Override
	protected void initData() {
		text_title.setText("卡绑定");
		// Confirm stays disabled until the password field has text; the password watcher in
		// registerListener turns it on.
		btn_sure.setEnabled(false);

		ln_cardPWD.setVisibility(View.GONE);
		getPersonInfo();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_sure:
			registerCard();
			break;
		case R.id.btn_resume:
			// Only reveals the password row; no request is sent here.
			ln_cardPWD.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 校验当前密码是否正确
	 */
	private void registerCard() {
		// check() also copies the three field texts into the member fields that the rebind request
		// in handleMessage reads later.
		if (check()) {
			checkCard(userCard, cardPWD);
		}
	}

	/**
	 * 卡号密码校验
	 * @param userCard 卡号
	 * @param cardPWD 密码
	 */
	private void checkCard(String userCard, String cardPWD) {
		RequestMessage msg = new RequestMessage();
		msg.setMsgType("register");
		msg.setSubMsgType("checkcardByPass");
		msg.put("userCard", userCard);
		msg.put("cardPWD", cardPWD);
		msg.put("userID", getUserID());
		registerRequest(handler, msg, MSG_MINE_WHAT_CHECK_CARD);
	}
	/**
	 * 获取个人信息，包括重绑的校验密码等
	 */
	private void getPersonInfo() {
		RequestMessage reqMsg = new RequestMessage();
		reqMsg.setMsgType("personinfo");
		reqMsg.put("userID", getUserID());
		request(handler, reqMsg, MSG_PERSON_INFO);
	}

	/**
	 * 验证输入的各个字段合法性
	 * @return 卡号和密码均已填写时为 true
	 */
	public boolean check() {
		boolean flag = false;
		// Concatenating with "" turns each Editable into a String.
		pIDCard = edit_PIDCard.getText() + "";
		userCard = edit_userCard.getText() + "";
		cardPWD = edit_cardPWD.getText() + "";
		// Card number is checked before password, so at most one toast shows; the ID field is
		// never required. Empty card and empty password gives only the card toast.
		if (userCard == null || "".equals(userCard)) {
			Toast.makeText(this, "未输入卡号", Toast.LENGTH_SHORT).show();
		} else {
			if (cardPWD == null || "".equals(cardPWD)) {
				Toast.makeText(this, "卡密码不可为空", Toast.LENGTH_SHORT).show();
			} else {
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_MINE_PAY_RESUME:
			// arg1 == 1 marks success; any other value for this code shows nothing.
			if (msg.arg1 == 1) {
				showToast("绑解成功！");
				// The 2000 ms delay leaves the toast visible before the broadcast is sent and the
				// screen closes.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("com.gc.jsk.signup");
						ResumeCardActivity.this.sendBroadcast(intent);
						finish();
					}
				}, 2000);
			}
			break;
		case MSG_MINE_WHAT_CHECK_CARD:
			// The rebind step runs only after the server accepts card and password, and it uses
			// the values captured by check() rather than rereading the fields.
			if (msg.arg1 == 1) {
				//卡号密码校验通过
				RequestMessage rsMsg = new RequestMessage();
				rsMsg.setMsgType("register");
				rsMsg.setSubMsgType("ResumeCard");
				rsMsg.put("PIDCard", pIDCard);
				rsMsg.put("userCard", userCard);
				rsMsg.put("userID", getUserID());
				rsMsg.put("cardPWD", cardPWD);
				registerRequest(handler, rsMsg, MSG_MINE_PAY_RESUME);
			} else {
				showCenterToast("密码输入不正确！");
			}
			break;
		case MSG_PERSON_INFO:
			if (msg.arg1 == 1) {
				// The reply body is parsed as a flat string map: healthCard fills the card field
				// and pIDCard fills the ID field.
				@SuppressWarnings("unchecked")
				Map<String, String> person = gson.fromJson(msg.obj.toString(),
						Map.class);
				String userCard = person.get("healthCard");
				String pIDCard = person.get("pIDCard");
				edit_userCard.setText(userCard);
				edit_PIDCard.setText(pIDCard);
				oldUserCard = person.get("healthCard");
				oldCardPWD = person.get("cardPWD");
			}
		}
		// After the switch, every message is also passed to the base class.
		return super.handleMessage(msg);
	}

	@Override
	protected void registerListener() {
		edit_cardPWD.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on each keystroke: any text enables confirm and disables resume; clearing
				// the field reverses both.
				cardPWD = edit_cardPWD.getText().toString();
				if (cardPWD.length() > 0) {
					btn_sure.setEnabled(true);
					btn_resume.setEnabled(false);
				} else {
					btn_sure.setEnabled(false);
					btn_resume.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
