/*
 * Shows the user's invite code, invite count, reward total and reward rules, and shares an invite
 * link. initComponent binds the views, then builds mUrl and configures the Umeng share panel, in
 * that order because the share content and the copy-link entry read mUrl. initData sets fixed
 * texts and sends the "inviteStatMy" request; handleMessage parses the reply into
 * mInvitationStatus, and setData fills the views from it. The share panel offers WeChat, WeChat
 * Moments, a QR-code dialog built from mUrl and a copy-link entry, while copy puts the displayed
 * code on the clipboard.
 */
package com.gc.app.jsk.ui.activity.mine;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.common.util.ToastUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.InvitationStatus;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.BaseActivity;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MyInviteActivity extends BaseActivity {
	/**
	 * This is the message tag passed to request and matched in handleMessage, which routes the
	 * invite-stats reply to its case.
	 */
	private final static int MSG_WHAT_MINE_INVITE = 4500 + 1;
	private TextView mTvMoney;
	private TextView mTvCode;
	private TextView mTvReward;
	private TextView mTvnum;
	private TextView mTvTitle;
	private TextView mTvRules;
	private InvitationStatus mInvitationStatus;
	private String mUrl;
	private TextView mTitle;
	private String TITLE = "邀请好友";
	private UMSocialService mController;
	private String MAWARDFEE = "5元";
	private String mShareContent = "我使用健时康APP很久了，送你5次咨询，一起来做健康管理吧！";
	private String copyContent = "我使用健时康APP很久了，邀请你一起来做健康管理。";

	public void initUrl() {
		String baseUrl = RequestURL.getH5ServerURL();
		// The invite link carries the user ID as its inviteCode parameter, appended to the H5
		// server base URL.
		mUrl = baseUrl + "/gcbase/apps/wx/hc/view/service/register_share.jsp?inviteCode=" + getUserID();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			break;
		case R.id.look_detail_mine:
			// A null award sum is passed when the stats reply has not arrived or has not parsed
			// into a record.
			startActivity(new Intent(MyInviteActivity.this, InviteDetailActivity.class).putExtra("mAwardSum",
					mInvitationStatus == null ? null : mInvitationStatus.getAwardFeeSUM()));
			break;
		default:
			break;
		}
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_mine_invited);
		mTvMoney = (TextView) findViewById(R.id.money_per_mine);
		mTvCode = (TextView) findViewById(R.id.code_invite_mine);
		mTvnum = (TextView) findViewById(R.id.txt_num_invite);
		mTvReward = (TextView) findViewById(R.id.txt_reward_invite);
		mTitle = (TextView) findViewById(R.id.text_title);
		mTvTitle = (TextView) findViewById(R.id.text_rule_title_invite);
		mTvRules = (TextView) findViewById(R.id.invite_tv_rule_invite);
		// 生成分享链接并配置分享平台
		initUrl();
		definiteShare();
	}

	@Override
	protected void initData() {
		mTitle.setText(TITLE);
		mTvMoney.setText(MAWARDFEE);
		SpannableString sp = new SpannableString("奖励规则");
		// The span from 0 to 4 covers all four characters of the rule title and makes it bold
		// italic.
		sp.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		mTvTitle.setText(sp);
		requestData();
	}

	@Override
	protected void registerListener() {

	}

	/**
	 * This requires mInvitationStatus to be set; its only caller assigns it just before the call.
	 */
	private void setData() {// 获取状态并设置上去
		mTvCode.setText(mInvitationStatus.getInviteCode());
		mTvnum.setText(mInvitationStatus.getInvitedUserIDCOUNT());
		mTvReward.setText(mInvitationStatus.getAwardFeeSUM());
		mTvRules.setText(mInvitationStatus.getInviteRewardDesc());

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_MINE_INVITE:
			// The progress dialog from requestData closes on every reply, whether it succeeded or
			// not.
			dismissProgressDialog();
			if (msg.arg1 == 1) {// 成功
				List<InvitationStatus> data = (List<InvitationStatus>) StringUtil.getJSONObjFromString(
						msg.obj.toString(), new TypeToken<ArrayList<InvitationStatus>>() {
						}.getType());
				// Only the first record is used; a null or empty list leaves the views as they
				// were.
				if (data != null && data.size() > 0) {
					mInvitationStatus = data.get(0);
					setData();
				}
			}
			break;
		}

		return super.handleMessage(msg);
	}

	private void requestData() {
		// The dialog stays up until handleMessage receives the MSG_WHAT_MINE_INVITE reply.
		showProgressDialog("正在加载");
		RequestMessage reqMsg = new RequestMessage("inviteStatMy");
		request(handler, reqMsg, MSG_WHAT_MINE_INVITE);
	}

	/**
	 * 设置分享内容
	 */
	public void definiteShare() {
		mController = UMServiceFactory.getUMSocialService("com.invite.share");
		// 是配置分享初始内容，如果需要分享与平台不同的内容，在平台设置页面设置即可
		mController.setShareContent("健时康");
		// These platforms are dropped from the panel before the custom entries are added.
		mController.getConfig().removePlatform(SHARE_MEDIA.SINA);
		mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
		mController.getConfig().removePlatform(SHARE_MEDIA.QQ);
		mController.getConfig().removePlatform(SHARE_MEDIA.QZONE);
		CustomPlatform mCPQRCode = new CustomPlatform("qrcode_invite", "邀请二维码", R.drawable.umeng_socialize_qrcode);
		mCPQRCode.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {

			@Override
			public void onClick(Context context, SocializeEntity arg1, SocializeListeners.SnsPostListener arg2) {
				// Tapping the QR entry builds the code dialog and shows it in the panel's context.
				getQRCode(context);
			}
		};
		mController.getConfig().addCustomPlatform(mCPQRCode);
		CustomPlatform mCPLink = new CustomPlatform("copy_link", "复制链接", R.drawable.umeng_socialize_copylink);
		mCPLink.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(Context arg0, SocializeEntity arg1, SocializeListeners.SnsPostListener arg2) {
				ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// The clipboard gets the fixed invite sentence followed directly by mUrl, with no
				// separator.
				clipboardManager.setText(copyContent + mUrl);
				ToastUtil.show("已将邀请链接复制到粘贴板");
			}
		};
		mController.getConfig().addCustomPlatform(mCPLink);
		// The custom keys here match the names given to the CustomPlatform constructors above.
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN.toString(), SHARE_MEDIA.WEIXIN_CIRCLE.toString(),
				"qrcode_invite", "copy_link");
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";

		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 添加微信平台
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(mShareContent);
		weixinContent.setTargetUrl(mUrl);
		weixinContent.setShareImage(new UMImage(this, BitmapFactory.decodeResource(getResources(),
				R.drawable.invite_share)));
		weixinContent.setTitle("健时康");
		mController.setShareMedia(weixinContent);

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 支持微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		// Both share media carry the same text, link, title and image.
		circleMedia.setShareContent(mShareContent);
		circleMedia.setTargetUrl(mUrl);
		circleMedia.setTitle("健时康");
		circleMedia.setShareImage(new UMImage(this, BitmapFactory.decodeResource(getResources(),
				R.drawable.invite_share)));
		mController.setShareMedia(circleMedia);
	}

	@SuppressLint("NewApi")
	public void getQRCode(Context context) {
		String str = mUrl;
		int QR_WIDTH = 300, QR_HEIGHT = 300;
		// With a null or empty mUrl, no QR code or dialog is produced.
		if (str != null && !"".equals(str) && str.length() >= 1) {
			// 判断链接是否为空
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");// 设置编码集
			try {
				QRCodeWriter writer = new QRCodeWriter(); // 需要引入zxing包
				BitMatrix martix;
				// Encodes mUrl as UTF-8 into a 300 by 300 bit matrix.
				martix = writer.encode(str, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
				// BitMatrix是一个二维码矩阵图
				int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
				for (int y = 0; y < QR_HEIGHT; y++) {
					for (int x = 0; x < QR_WIDTH; x++) {
						if (martix.get(x, y)) {
							pixels[y * QR_WIDTH + x] = 0xff000000;
						} else {
							pixels[y * QR_WIDTH + x] = 0xffffffff;
						}
					}
				}
				Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

				// 将位图显示到模态对话框（Dialog）中
				Dialog dialog = new Dialog(context);// 创建一个Dialog窗口
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示标题(必须在setContentView()前调用)
				ImageView contentImage = new ImageView(context); // 新建上下文中的图像视图
				contentImage.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
						ActionBar.LayoutParams.WRAP_CONTENT));
																						// 设置图像视图的大小
				contentImage.setImageBitmap(bitmap);
				dialog.setContentView(contentImage);
				dialog.show();
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
	}

	public void share(View v) {
		// 是否只有已登录用户才能打开分享选择页
		mController.openShare(this, false);
	}

	@SuppressLint("NewApi")
	public void copy(View v) {
		Log.i(TAG, "------copyActivationKey()");
		// Uses the code as currently shown in mTvCode, which holds the server value only after
		// setData has run.
		String mCopyCode = "输入我的邀请码（" + mTvCode.getText() + "）注册健时康APP可以送你5次咨询，一起来做健康管理吧！ 下载地址：http://download.example/";
		ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clipboardManager.setText(mCopyCode);
		showToast("已将邀请码复制到粘贴板");
	}
}
