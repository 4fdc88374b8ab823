/*
 * Binds consultation chat rows and handles taps on them. For each row the caller first hides one
 * side's views, then calls a single display method, which shows and fills its own view and
 * attaches an OnClickListener carrying a string payload. The payload may be a URL, JSON, a short
 * code, or JSON plus a four-character type. On a tap, the listener picks an action by view id: it
 * starts an activity, sends a broadcast, or toggles voice playback through VoicePlayManager.
 * Playback callbacks update the tapped bubble's progress bar and icon, keeping one running
 * animation per side in two shared fields.
 */
package com.gc.app.jsk.ui.activity.consult.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ChatAudio;
import com.gc.app.jsk.entity.ChatMessage;
import com.gc.app.jsk.entity.ChatVideo;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.MessageInfo;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.consult.ConsultPictureActivity;
import com.gc.app.jsk.ui.activity.main.MainActivity;
import com.gc.app.jsk.ui.activity.remind.RemindDetailActivity_New;
import com.gc.app.jsk.ui.activity.remind.TextMessageActivity;
import com.gc.app.jsk.ui.activity.webview.CommonWebViewActivity;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.AllURL;
import com.gc.app.jsk.util.MD5Util;
import com.gc.app.jsk.util.SharedPreferencesUtil;
import com.gc.app.jsk.util.record.VoiceBubbleListener;
import com.gc.app.jsk.util.record.VoicePlayManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 咨询界面消息显示的方法
 *
 */
public class ConsultDisplayUtil implements VoiceBubbleListener {
	/**
	 * Must be an Activity, not just a Context, because displayImg calls overridePendingTransition
	 * on it.
	 */
	private Activity mContext;
	/**
	 * Supplies sid and access_token for the signed goods link and is handed on to
	 * ConsultDocInfoUtil when a doctor card is opened.
	 */
	private UserInfo mUserInfo;
	/**
	 * The doctor of the current consultation: its name prefixes detection card titles, and it is
	 * stored through ConsultDocInfoUtil before another doctor's card is opened.
	 */
	private DoctorInfo mDoctorInfo;
	private Gson gson;
	/**
	 * Null until setConsultType is called; only displayTransferDoctorFromItem reads it, appending
	 * it to the click payload.
	 */
	private String consultType;

	/**
	 * Animations of the latest started incoming and outgoing voice bubbles; playStart assigns them
	 * and playFailOrStopedOrCompletion stops them.
	 */
	private AnimationDrawable leftAnimationDrawable;
	private AnimationDrawable rightAnimationDrawable;

	/**
	 * The Gson instance parses every JSON message content handled here: audio, video and doctor
	 * cards.
	 */
	public ConsultDisplayUtil(Activity context, Gson gson,DoctorInfo doctorInfo, UserInfo userInfo) {
		this.mContext = context;
		this.gson = gson;
		this.mDoctorInfo = doctorInfo;
		this.mUserInfo = userInfo;
	}

	/**
	 * @Description: 咨询类型
	 * @param consultType
	 * @return: void
	 */
	public void setConsultType(String consultType) {
		this.consultType = consultType;
		Log.i("ConsultDisplayUtil", "咨询类型：" + consultType);
	}

	/*  *******************************************
	 *                      From Message
	 *    *******************************************    */
	/**
	 * @Description:隐藏左边的对话气泡
	 * @param viewHolder
	 * @return: void
	 */
	public void hideFromMessageItems(ViewHolder viewHolder) {
		// Rows are recycled, so every incoming view that any display*FromItem method may show is
		// hidden here; call it before the display method. A new incoming message type needs its
		// view added to this list.
		viewHolder.setVisibility(R.id.iv_from_msg_img, View.GONE);
		viewHolder.setVisibility(R.id.tv_from_msg_content, View.GONE);
		viewHolder.setVisibility(R.id.progress_from_msg_voice, View.GONE);
		viewHolder.setVisibility(R.id.iv_from_msg_voice, View.GONE);
		viewHolder.setVisibility(R.id.rl_from_msg_healthTip, View.GONE);
		viewHolder.setVisibility(R.id.rl_from_msg_audio, View.GONE);
		viewHolder.setVisibility(R.id.rl_from_msg_video, View.GONE);
		viewHolder.setVisibility(R.id.ll_from_msg_doctor, View.GONE);
		viewHolder.setVisibility(R.id.rl_from_msg_detect, View.GONE);
		viewHolder.setVisibility(R.id.rl_from_msg_goods, View.GONE);
	}

	/**
	 * @Description: 显示来自医生的图片
	 * @param viewHolder
	 * @param chatMessage
	 * @return: void
	 */
	public void displayImgFromItem(ViewHolder viewHolder, ChatMessage chatMessage) {
		// The content is the image URL itself, and the same URL is the click payload that
		// displayImg opens full screen.
		viewHolder.setVisibility(R.id.iv_from_msg_img, View.VISIBLE);
		String url = chatMessage.getContent();
		viewHolder.setImageByUrl(R.id.iv_from_msg_img, url, R.drawable.image_loading);
		viewHolder.setOnClickListener(R.id.iv_from_msg_img, new OnClickListener(url));
	}

	/**
	 * @Description: 显示来自医生的文本信息
	 * @param chatMessage
	 * @param viewHolder
	 * @return: void
	 */
	public void displayContentFromItem(ChatMessage chatMessage, ViewHolder viewHolder) {
		viewHolder.setVisibility(R.id.tv_from_msg_content, View.VISIBLE);
		// SmileUtils turns emoticon codes into image spans; BufferType.SPANNABLE keeps those spans
		// on the TextView.
		Spannable span = SmileUtils.getSmiledText(mContext, chatMessage.getContent());
		TextView msgTV = (TextView) viewHolder.getView(R.id.tv_from_msg_content);
		msgTV.setText(span, TextView.BufferType.SPANNABLE);
	}

	/**
	 * @Description:显示来自医生的语音消息
	 * @param chatMessage
	 * @param viewHolder
	 * @return: void
	 */
	public void displayVoiceFromItem(ChatMessage chatMessage, ViewHolder viewHolder) {
		// Only the icon is shown; the progress bar stays hidden until playDownload. The listener
		// goes on the bubble container because onClick and the playback callbacks switch on that
		// id and find the progress bar and icon as its children.
		viewHolder.setVisibility(R.id.iv_from_msg_voice, View.VISIBLE);
		viewHolder.setOnClickListener(R.id.item_from_msg_voice, new OnClickListener(chatMessage.getContent()));
	}

	/**
	 * @Description:显示来自医生的资讯
	 * @param chatMessage
	 * @param viewHolder
	 * @return: void
	 */
	public void displayHealthTipFromItem(ChatMessage chatMessage, ViewHolder viewHolder) {
		viewHolder.setVisibility(R.id.rl_from_msg_healthTip, View.VISIBLE);
		String content = chatMessage.getContent();
		// Invalid JSON falls back to an empty object, so optString returns "" and the card shows a
		// blank title and content. The raw content is still the click payload, and
		// displayHealthTip parses it again.
		JSONObject json = null;
		try {
			json = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
			json = new JSONObject();
		}
		viewHolder.setText(R.id.tv_from_msg_healthTip_title, json.optString("MsgTitle"));
		viewHolder.setText(R.id.tv_from_msg_healthTip_content, json.optString("MsgContent"));
		viewHolder.setOnClickListener(R.id.rl_from_msg_healthTip, new OnClickListener(content));
	}

	/**
	 * @Description: 显示来自医生的音频
	 * @param chatMessage
	 * @param viewHolder
	 * @return: void
	 */
	public void displayAudioFromItem(ChatMessage chatMessage, ViewHolder viewHolder) {
		viewHolder.setVisibility(R.id.rl_from_msg_audio, View.VISIBLE);
		String content = chatMessage.getContent();
		// The content is ChatAudio JSON. The cover path is joined to the interface server URL with
		// "/", and the click payload is the page URL from getVideoUrl, opened later with the music
		// type.
		ChatAudio chatAudio = gson.fromJson(content, ChatAudio.class);
		viewHolder.setImageByUrl(R.id.iv_audio_bg, RequestURL.getInterfaceServerURL() + "/" + chatAudio.getMediaImg(),
				R.drawable.chat_audio_bg_default);
		viewHolder.setText(R.id.tv_audio_songName, chatAudio.getMediaName());
		viewHolder.setText(R.id.tv_audio_singer, chatAudio.getMediaSpeaker());
		viewHolder.setOnClickListener(R.id.rl_from_msg_audio,
				new OnClickListener(getVideoUrl(chatAudio.getMediaID(), chatAudio.getMediaType())));
	}

	/**
	 * @Description: 显示来自医生的视频
	 * @param chatMessage
	 * @param viewHolder
	 * @return: void
	 */
	public void displayVideoFromItem(ChatMessage chatMessage, ViewHolder viewHolder) {
		viewHolder.setVisibility(R.id.rl_from_msg_video, View.VISIBLE);
		String content = chatMessage.getContent();
		// Same flow as audio, but parsed as ChatVideo; the click opens the page with
		// TYPE_VIDEO_URL.
		ChatVideo chatVideo = gson.fromJson(content, ChatVideo.class);
		viewHolder.setImageByUrl(R.id.iv_video_bg, RequestURL.getInterfaceServerURL() + "/" + chatVideo.getMediaImg(),
				R.drawable.chat_audio_bg_default);
		viewHolder.setText(R.id.tv_video_songName, chatVideo.getMediaName());
		viewHolder.setText(R.id.tv_video_singer, chatVideo.getMediaSpeaker());
		viewHolder.setOnClickListener(R.id.rl_from_msg_video,
				new OnClickListener(getVideoUrl(chatVideo.getMediaID(), chatVideo.getMediaType())));
	}

	/**
	 * @Description: 显示转诊医生卡片
	 * @param chatMessage
	 * @param viewHolder
	 * @return: void
	 */
	public void displayTransferDoctorFromItem(ChatMessage chatMessage, ViewHolder viewHolder) {
		viewHolder.setVisibility(R.id.ll_from_msg_doctor, View.VISIBLE);
		String content = chatMessage.getContent();
		DoctorInfo doctorInfo;
		// On a JsonSyntaxException the method returns after the card was made visible, setting no
		// texts and no listener.
		try {
			doctorInfo = gson.fromJson(content, DoctorInfo.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return;
		}
		viewHolder.setText(R.id.tv_doctor_doctorName, doctorInfo.getDoctorName());
		viewHolder.setText(R.id.tv_doctor_deptCatName, doctorInfo.getTitle());
		viewHolder.setImageByUrl(R.id.img_doctor_photo, doctorInfo.getPhoto(), R.drawable.sign_head_default);
		viewHolder.setText(R.id.tv_doctor_hospitalName, doctorInfo.getHospialName());
		viewHolder.setText(R.id.tv_doctor_skilled, "擅长：" + doctorInfo.getSkilled());
		// The price is written only when service data is present.
		if (doctorInfo.getDoctServData() != null) {
			viewHolder.setText(R.id.tv_doctor_price, doctorInfo.getDoctServData().getPrice());
		}
		// 咨询类型
		String consultType = this.consultType;

		// The label and colour are fixed to the referral style whatever the field holds.
		viewHolder.setText(R.id.tv_doctor_consultType, "【转诊】");
		viewHolder.setTextColor(R.id.tv_doctor_consultType, R.color.consult_type_qyfw);
		viewHolder.setOnClickListener(R.id.ll_from_msg_doctor, new OnClickListener(content + consultType));

	}

	/**
	 * @Description:从医生端发来的检测项显示
	 * @param chatMessage
	 * @param viewHolder
	 * @return: void
	 */
	public void displayDetectFromItem(ChatMessage chatMessage, ViewHolder viewHolder) {
		viewHolder.setVisibility(R.id.rl_from_msg_detect, View.VISIBLE);
		// If the content matches none of the six codes, resourceId stays 0 and str2 and contentStr
		// stay null.
		int resourceId = 0;
		String bpStr = "可测量收缩压、舒张压、脉搏。";
		String bgStr = "可测量血糖值，通过对空腹血糖的检测，对诊断糖尿病、低血糖症及其他糖代谢紊乱疾病有重要意义。";
		String bfStr = "可测量总胆固醇、甘油三酯和血高密度胆固醇（HDL）等。";
		String hwStr = "快速测量身高、体重、BMI值。";
		String baStr = "检测人体各种组成元素，对人体健康状况进行分析（包括：体重、蛋白质、脂肪、水份、无机盐、腰臀比率等）。";
		String ecfStr = "检测心跳频率可生成心电图。";

		String contentStr = null;
		String str1 = "医生推荐您做";
		String str2 = null;
		String str3 = "检测";

		StringBuilder sb = new StringBuilder();
		// The content is a short code, and each branch picks a test name, description and icon.
		// Example: "BG" gives the title "<doctor name>医生推荐您做血糖检测".
		if ("BP".equals(chatMessage.getContent())) {
			str2 = "血压";
			contentStr = bpStr;
			resourceId = R.drawable.chat_detect_bp;
		} else if ("BG".equals(chatMessage.getContent())) {
			str2 = "血糖";
			contentStr = bgStr;
			resourceId = R.drawable.chat_detect_bg;
		} else if ("BF".equals(chatMessage.getContent())) {
			str2 = "血脂";
			contentStr = bfStr;
			resourceId = R.drawable.chat_detect_bf;
		} else if ("HW".equals(chatMessage.getContent())) {
			str2 = "体重";
			contentStr = hwStr;
			resourceId = R.drawable.chat_detect_hw;
		} else if ("BA".equals(chatMessage.getContent())) {
			str2 = "人体成分";
			contentStr = baStr;
			resourceId = R.drawable.chat_detect_ba;
		} else if ("ECG".equals(chatMessage.getContent())) {
			str2 = "心电";
			contentStr = ecfStr;
			resourceId = R.drawable.sign_logo;
		}
		// The name comes from mDoctorInfo, the consultation's doctor, not from the message.
		sb.append(mDoctorInfo.getDoctorName()).append(str1).append(str2).append(str3);
		viewHolder.setText(R.id.tv_detect_title, sb.toString());
		viewHolder.setText(R.id.tv_detect_content, contentStr);
		viewHolder.setImageResource(R.id.tv_detect_img, resourceId);

		// The raw code is the payload, which displayDetect saves as the default detection type.
		viewHolder.setOnClickListener(R.id.rl_from_msg_detect, new OnClickListener(chatMessage.getContent()));

	}

	/**
	 * @Description:显示server层发来的服务类卡片，包括专家面诊、大病咨询和就诊陪同
	 * @param chatMessage
	 * @param viewHolder
	 * @return: void
	 */
	public void displayServiceCardFromItem(ChatMessage chatMessage, ViewHolder viewHolder) {
		// Reuses the doctor card layout, so its click also reaches displayDoctor through the
		// ll_from_msg_doctor case.
		viewHolder.setVisibility(R.id.ll_from_msg_doctor, View.VISIBLE);
		String content = chatMessage.getContent();
		DoctorInfo doctorInfo;
		try {
			doctorInfo = gson.fromJson(content, DoctorInfo.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return;
		}
		viewHolder.setText(R.id.tv_doctor_doctorName, doctorInfo.getDoctorName());
		viewHolder.setText(R.id.tv_doctor_deptCatName, doctorInfo.getTitle());
		viewHolder.setImageByUrl(R.id.img_doctor_photo, doctorInfo.getPhoto(), R.drawable.sign_head_default);
		viewHolder.setText(R.id.tv_doctor_hospitalName, doctorInfo.getHospialName());
		viewHolder.setText(R.id.tv_doctor_skilled, "擅长：" + doctorInfo.getSkilled());
		if (doctorInfo.getDoctServData() != null) {
			viewHolder.setText(R.id.tv_doctor_price, doctorInfo.getDoctServData().getPrice());
		}
		// 咨询类型
		String consultType = "";
		// Each msgType maps to a four-character code, matching the fixed four-character split in
		// displayDoctor: expert gives ZJMZ, consult gives DBZX and accompany gives JZPT.
		if ("expert".equals(chatMessage.getMsgType())) {
			consultType = "ZJMZ";
			viewHolder.setText(R.id.tv_doctor_consultType, "【专家面诊】");
			viewHolder.setTextColor(R.id.tv_doctor_consultType, R.color.consult_type_zjmz);
		} else if ("consult".equals(chatMessage.getMsgType())) {
			consultType = "DBZX";
			viewHolder.setText(R.id.tv_doctor_consultType, "【大病咨询】");
			viewHolder.setTextColor(R.id.tv_doctor_consultType, R.color.consult_type_dbzx);
		} else if ("accompany".equals(chatMessage.getMsgType())) {
			consultType = "JZPT";
			viewHolder.setText(R.id.tv_doctor_consultType, "【就诊陪同】");
			viewHolder.setTextColor(R.id.tv_doctor_consultType, R.color.consult_type_jzpt);
		}
		viewHolder.setOnClickListener(R.id.ll_from_msg_doctor, new OnClickListener(content + consultType));
	}

	/**
	 * @Description:显示来自商品的精品推荐信息
	 * @param chatMessage
	 * @param viewHolder
	 * @return: void
	 */
	public void displayGoodsFromItem(ChatMessage chatMessage, ViewHolder viewHolder) {
		viewHolder.setVisibility(R.id.rl_from_msg_goods, View.VISIBLE);
		String content = chatMessage.getContent();
		// json stays null when parsing fails, and then the whole block below is skipped.
		JSONObject json = null;
		try {
			json = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (json != null) {
			viewHolder.setText(R.id.tv_goods_name, json.optString("goods_name"));
			viewHolder.setText(R.id.tv_goods_price, json.optString("shop_price") + "元");
			viewHolder.setText(R.id.tv_goods_stock, "库存量：" + json.optString("goods_number"));
			// displayGoods appends its parameters with "&", so this URL is extended as an existing
			// query string.
			String url = json.optString("url");
			viewHolder.setOnClickListener(R.id.rl_from_msg_goods, new OnClickListener(url));
		}
	}

	/*  *******************************************
	 *                  To Message
	 *    *******************************************	 */

	/**
	 * @Description:刷新用户发送的消息的时候，会先隐藏信息，然后在发必要的数据
	 * @param viewHolder
	 * @return: void
	 */
	public void hideToMessageItems(ViewHolder viewHolder) {
		// The outgoing side only shows text, image and voice, so only those views and their
		// progress and length indicators are reset.
		viewHolder.setVisibility(R.id.tv_to_msg_content, View.GONE);
		viewHolder.setVisibility(R.id.iv_to_msg_img, View.GONE);
		viewHolder.setVisibility(R.id.iv_to_msg_img_progress, View.GONE);
		viewHolder.setVisibility(R.id.progress_to_msg_voice, View.GONE);
		viewHolder.setVisibility(R.id.iv_to_msg_voice, View.GONE);
		viewHolder.setVisibility(R.id.tv_to_message_voice_second, View.GONE);
	}

	/**
	 * @Description:显示用户发送的图片
	 * @param viewHolder
	 * @param chatMessage
	 * @return: void
	 */
	public void displayImgToItem(ViewHolder viewHolder, ChatMessage chatMessage) {
		String url = chatMessage.getContent();
		if (!"http".equals(url.substring(0, 4))) {
			url = ImageDownloader.Scheme.FILE.wrap(url);
		}
		viewHolder.setVisibility(R.id.iv_to_msg_img, View.VISIBLE);
		viewHolder.setImageByUrl(R.id.iv_to_msg_img, url, R.drawable.image_loading);
		// The upload progress indicator is hidden on every bind.
		viewHolder.setVisibility(R.id.iv_to_msg_img_progress, View.GONE);
		// The wrapped URL is the click payload, so the preview loads the same form.
		viewHolder.setOnClickListener(R.id.iv_to_msg_img, new OnClickListener(url));
	}

	/**
	 * @Description:显示用户发送的文字信息
	 * @param chatMessage
	 * @param viewHolder
	 * @return: void
	 */
	public void displayContentToItem(ChatMessage chatMessage, ViewHolder viewHolder) {
		viewHolder.setVisibility(R.id.tv_to_msg_content, View.VISIBLE);
		String content = chatMessage.getContent();
		// Evaluation messages get the "您的评价：" prefix before emoticon conversion, so the prefix is
		// part of the spanned text.
		if("eval".equals(chatMessage.getMsgType())){
			content = "您的评价：" + content;
		}
		Spannable span = SmileUtils.getSmiledText(mContext, content);
		TextView msgTV = (TextView) viewHolder.getView(R.id.tv_to_msg_content);
		msgTV.setText(span, TextView.BufferType.SPANNABLE);
	}

	/**
	 * @Description:显示用户发送的语音
	 * @param chatMessage
	 * @param viewHolder
	 * @return: void
	 */
	public void displayVoiceToItem(ChatMessage chatMessage, ViewHolder viewHolder) {
		viewHolder.setVisibility(R.id.iv_to_msg_voice, View.VISIBLE);
		viewHolder.setVisibility(R.id.tv_to_message_voice_second, View.VISIBLE);
		// The duration is followed by a seconds mark; for example, 5 becomes "5″".
		viewHolder.setText(R.id.tv_to_message_voice_second, chatMessage.getSecond() + "″");
		viewHolder.setOnClickListener(R.id.item_to_msg_voice, new OnClickListener(chatMessage.getContent()));
	}

	/*  *****************************************
	 *               ClickEvent Method
	 * 	  *****************************************	 */
	/**
	 * @Description:查看图片点击方法
	 * @param path
	 * @return: void
	 */
	public void displayImg(String path) {
		Intent intent = new Intent(mContext, ConsultPictureActivity.class);
		// The viewer receives the path under the "picture_path" key.
		intent.putExtra("picture_path", path);
		mContext.startActivity(intent);
		// Called after startActivity, so the center-open animation applies to this transition.
		mContext.overridePendingTransition(R.anim.dialog_open_center, 0);
	}

	/**
	 * @Description:播放语音点击方法
	 * @param view
	 * @param path
	 * @return: void
	 */
	public void displayVoice(View view, String path) {
		// This object is passed as the listener. The bubble view and URL are set before
		// startStopPlay, so later callbacks receive this bubble.
		VoicePlayManager voicePlayManager = VoicePlayManager.getInstance(mContext, this);
		voicePlayManager.setConvertView(view);
		voicePlayManager.setURL(path);
		voicePlayManager.startStopPlay();
	}

	// what: 1 = 语音下载中, 2 = 播放失败
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				View view = (View) msg.obj;
				// The bubble id tells the side, and therefore which child progress bar to show.
				switch (view.getId()) {
				case R.id.item_from_msg_voice:
					View leftProgressBar = view.findViewById(R.id.progress_from_msg_voice);
					leftProgressBar.setVisibility(View.VISIBLE);
					break;
				case R.id.item_to_msg_voice:
					View rightProgressBar = view.findViewById(R.id.progress_to_msg_voice);
					rightProgressBar.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			} else if (msg.what == 2) {
				View view = (View) msg.obj;
				playFailOrStopedOrCompletion(view);
			}
		}
	};

	/**
	 * One listener class serves every clickable view, and the meaning of mContent depends on the
	 * view id. Its name matches View.OnClickListener, which is why the interface is written with
	 * its full name.
	 */
	public class OnClickListener implements android.view.View.OnClickListener {
		private String mContent;

		public OnClickListener(String content) {
			mContent = content;
		}

		@Override
		public void onClick(View v) {
			// Audio and video share displayVideo with different type extras, and the voice cases
			// pass the clicked bubble v; ids not listed do nothing.
			switch (v.getId()) {
			case R.id.rl_from_msg_audio:
				displayVideo(mContent, AllURL.TYPE_MUSIC_URL);
				break;
			case R.id.rl_from_msg_detect:
				displayDetect(mContent);
				break;
			case R.id.ll_from_msg_doctor:
				displayDoctor(mContent);
				break;
			case R.id.rl_from_msg_goods:
				displayGoods(mContent);
				break;
			case R.id.rl_from_msg_healthTip:
				displayHealthTip(mContent);
				break;
			case R.id.iv_from_msg_img:
				displayImg(mContent);
				break;
			case R.id.rl_from_msg_video:
				displayVideo(mContent, AllURL.TYPE_VIDEO_URL);
				break;
			case R.id.item_from_msg_voice:
				displayVoice(v, mContent);
				break;
			case R.id.iv_to_msg_img:
				displayImg(mContent);
				break;
			case R.id.item_to_msg_voice:
				displayVoice(v, mContent);
				break;
			}
		}
	}

	/**
	 * @Description:咨询界面显示健康资讯
	 * @param content
	 * @return: void
	 */
	public void displayHealthTip(String content) {
		// A payload that is not valid JSON ends the method without opening anything.
		JSONObject json = null;
		try {
			json = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// 推向的信息内容
		MessageInfo message = new MessageInfo();
		message.setMsgTitle(json.optString("MsgTitle"));
		message.setMsgContent(json.optString("MsgContent"));
		message.setMsgUrl(json.optString("ContentURL"));
		message.setMsgType(json.optString("MsgType"));
		// Only types MD15 and MD10 open a screen; any other MsgType does nothing. Passing
		// MessageInfo as an extra requires it to be Serializable or Parcelable.
		if ("MD15".equals(message.getMsgType())) {
			Intent intent = new Intent(mContext, RemindDetailActivity_New.class);
			intent.putExtra("messageInfo", message);
			mContext.startActivity(intent);
		} else if ("MD10".equals(message.getMsgType())) {
			Intent intent = new Intent(mContext, TextMessageActivity.class);
			intent.putExtra("messageInfo", message);
			mContext.startActivity(intent);
		}
	}

	/**
	 * @Description:得到音视频的地址
	 * @param MediaID
	 * @param MediaType
	 * @return
	 * @return: String
	 */
	public String getVideoUrl(String MediaID, String MediaType) {
		// Example: MediaID "12" and MediaType "2" give "<H5
		// server>/mobile/healthknowledge/detail_media.jsp?mediaID=12&mediaType=2".
		StringBuilder sb = new StringBuilder();
		sb.append(RequestURL.getH5ServerURL()).append("/mobile/healthknowledge/detail_media.jsp?mediaID=")
				.append(MediaID).append("&mediaType=").append(MediaType);
		return sb.toString();
	}

	/**
	 * @Description:咨询界面显示音视频
	 * @param content
	 * @return: void
	 */
	public void displayVideo(String content, String type) {
		Intent intent = new Intent(mContext, CommonWebViewActivity.class);
		// type is TYPE_MUSIC_URL or TYPE_VIDEO_URL from the click switch; content is the page URL
		// built by getVideoUrl.
		intent.putExtra("type", type);
		intent.putExtra("url", content);
		mContext.startActivity(intent);
	}

	/**
	 * @Description:咨询界面显示医生
	 * @param content
	 * @return: void
	 */
	public void displayDoctor(String content) {
		// The payload is doctor JSON followed by a four-character consult code, as built by the
		// card methods. Example: "{...}DBZX" splits into the type "DBZX" and the JSON "{...}". The
		// payload must be at least four characters long.
		String consultType = content.substring(content.length() - 4, content.length());
		String contentJson = content.substring(0, content.length() - 4);

		DoctorInfo doctorInfo = gson.fromJson(contentJson, DoctorInfo.class);
		// 存下当前
		if (doctorInfo != null) {
			// The current consultation doctor is stored before the other doctor is shown.
			ConsultDocInfoUtil.setDoctorInfo(mDoctorInfo);
			ConsultDocInfoUtil.displayDoctorInfo(mContext, mUserInfo, doctorInfo, consultType, 3);
		}
	}

	/**
	 * @Description: 显示检测的详情，将咨询界面退回到主界面
	 * @param content
	 * @return: void
	 */
	public void displayDetect(String content) {
		// The code is stored before the "detect" broadcast is sent.
		SharedPreferencesUtil.getInstance(mContext).putString(SharedPreferencesUtil.DEFAULT_DETECTION_TYPE, content);
		Intent intent = new Intent();
		intent.setAction("detect");
		mContext.sendBroadcast(intent);

		// The same Intent is reused, so the MainActivity launch still carries the "detect" action.
		intent.setClass(mContext, MainActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * @Description:展示精品推荐商品详情
	 * @param url
	 * @return: void
	 */
	public void displayGoods(String url) {
		// The timestamp is in seconds. The signature covers sid, ts and access_token, and if
		// signing throws, sign stays "" and the page still opens.
		String ts = String.valueOf(System.currentTimeMillis() / 1000);
		String sign = "";
		try {
			sign = MD5Util.getSignature(new String[] { mUserInfo.sid, ts, mUserInfo.access_token }, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String sid = mUserInfo.sid;
		// Example: "...?id=5" becomes "...?id=5&sid=<sid>&ts=<ts>&sign=<sign>&deviceType=android".
		url += "&sid=" + sid + "&ts=" + ts + "&sign=" + sign + "&deviceType=android";
		Intent intent = new Intent();
		intent.setClass(mContext, CommonWebViewActivity.class);
		intent.putExtra("type", "优选");
		intent.putExtra("url", url);
		mContext.startActivity(intent);
	}

	@Override
	public void playFail(View messageBubble) {
		// Failure goes through the handler with what 2, while playStoped and playCompletion reset
		// the bubble directly.
		Message msg = handler.obtainMessage();
		msg.obj = messageBubble;
		msg.what = 2;
		handler.sendMessage(msg);
	}

	@Override
	public void playStoped(View messageBubble) {
		playFailOrStopedOrCompletion(messageBubble);
	}

	@Override
	public void playStart(View messageBubble) {
		// Hides the download progress, swaps the icon to the playing drawable and starts it. The
		// cast assumes that drawable is an animation list, and the reference is kept so the reset
		// can stop it.
		switch (messageBubble.getId()) {
		case R.id.item_from_msg_voice:
			View leftProgressBar = messageBubble.findViewById(R.id.progress_from_msg_voice);
			leftProgressBar.setVisibility(View.GONE);
			ImageView voiceImg = (ImageView) messageBubble.findViewById(R.id.iv_from_msg_voice);
			voiceImg.setImageResource(R.drawable.consultsingle_voice_from_playing);
			leftAnimationDrawable = (AnimationDrawable) voiceImg.getDrawable();
			leftAnimationDrawable.start();
			break;
		case R.id.item_to_msg_voice:
			View rightProgressBar = messageBubble.findViewById(R.id.progress_to_msg_voice);
			rightProgressBar.setVisibility(View.GONE);
			ImageView voiceImg2 = (ImageView) messageBubble.findViewById(R.id.iv_to_msg_voice);
			voiceImg2.setImageResource(R.drawable.consultsingle_voice_to_playing);
			rightAnimationDrawable = (AnimationDrawable) voiceImg2.getDrawable();
			rightAnimationDrawable.start();
			break;
		default:
			break;
		}
	}

	@Override
	public void playDownload(View messageBubble) {
		// Posts what 1 so the handler shows this bubble's progress bar while the voice downloads.
		Message msg = handler.obtainMessage();
		msg.obj = messageBubble;
		msg.what = 1;
		handler.sendMessage(msg);
	}

	@Override
	public void playCompletion(View messageBubble) {
		playFailOrStopedOrCompletion(messageBubble);
	}

	private void playFailOrStopedOrCompletion(View messageBubble) {
		// Shared reset: stops the side's animation if it is running, hides the progress bar and
		// sets the icon back to a static frame. Only the latest animation per side is held, so
		// this stops that one whatever bubble is passed.
		switch (messageBubble.getId()) {
		case R.id.item_from_msg_voice:
			if (leftAnimationDrawable != null && leftAnimationDrawable.isRunning()) {
				leftAnimationDrawable.stop();
			}
			View leftProgressBar = messageBubble.findViewById(R.id.progress_from_msg_voice);
			leftProgressBar.setVisibility(View.GONE);
			ImageView voiceImg = (ImageView) messageBubble.findViewById(R.id.iv_from_msg_voice);
			voiceImg.setImageResource(R.drawable.chat_icon_voice_from_playing_f3);
			break;
		case R.id.item_to_msg_voice:
			if (rightAnimationDrawable != null && rightAnimationDrawable.isRunning()) {
				rightAnimationDrawable.stop();
			}
			View rightProgressBar = messageBubble.findViewById(R.id.progress_to_msg_voice);
			rightProgressBar.setVisibility(View.GONE);
			ImageView voiceImg2 = (ImageView) messageBubble.findViewById(R.id.iv_to_msg_voice);
			voiceImg2.setImageResource(R.drawable.chat_icon_voice_to_playing_f3);
			break;
		}
	}

}
