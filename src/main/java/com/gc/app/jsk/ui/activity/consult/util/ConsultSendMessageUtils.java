/*
 * Builds, sends and records the chat messages of one consultation order between a user and a
 * doctor, and wires up the emoji keypad that feeds its text box. Each send method fills a
 * ChatMessage with the shared UserID, DoctorUserId and mOrderNo. Where a message goes out, it
 * sends a matching smack Message through the XMPPMessageManager singleton. It then stores the
 * record with DBManager, keyed by its objKey, and appends it to the caller's list. Pictures and
 * voice take two steps: an add method stores a placeholder, then a send method sends the path and
 * rewrites that same record through reSetChatMessage, which needs mList set first. reSend replays
 * outgoing messages through these same paths.
 */
package com.gc.app.jsk.ui.activity.consult.util;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.gc.app.jsk.R;
import com.gc.app.jsk.db.DBManager;
import com.gc.app.jsk.entity.ChatMessage;
import com.gc.app.jsk.ui.activity.consult.ConsultEmojSingleViewAdapter;
import com.gc.app.jsk.ui.activity.consult.ConsultEmojViewsAdapter;
import com.gc.app.jsk.util.TimeTool;
import com.gc.app.jsk.xmpp.manager.XMPPMessageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

/**
 * Holds the sender, recipient and order of one conversation; every message built here is stamped
 * with these three values as they stand at the time of the call.
 */
public class ConsultSendMessageUtils {

	private Context mContext;
	private Handler handler;
	/**
	 * A null or empty order number stops the text, eval, record-request and resend paths after a
	 * toast; the greeting, tip, picture and voice paths never check it.
	 */
	private String mOrderNo;
	private String UserID;
	private int DoctorUserId;
    private static int MIN_TIME = 1;
    /**
     * Only reSetChatMessage reads this list; sendSelectImage, sendRecordVoice and setList assign
     * it, and it stays null until one of them runs.
     */
    private List<ChatMessage> mList;

	public ConsultSendMessageUtils(Context context, Handler handler,String orderNo,String UserID,int DoctorUserId){
		mContext = context;
		this.handler = handler;
		this.mOrderNo = orderNo;
		this.UserID = UserID;
		this.DoctorUserId = DoctorUserId;
	}

	/**
	 * Affects only messages built after the call; records already stored keep the earlier doctor
	 * id.
	 */
	public void setDoctorUserId(int DoctorUserId){
		this.DoctorUserId = DoctorUserId;
	}

	/**
	 * 获取表情的gridview的子view
	 * 
	 * @param num 表情页码（1或2）
	 * @return
	 */
	public static View getEmojView(final Context context, final EditText editText,int num) {
		// Page 1 shows ee_1 to ee_20 and page 2 shows ee_21 to ee_35, each followed by a delete
		// key, so the grids hold 21 and 16 cells; any other num yields a grid with only the delete
		// key.
		View view = View.inflate(context, R.layout.item_emoj_views, null);
		GridView gv = (GridView) view.findViewById(R.id.item_emoj_gridview);
		List<String> allEmojList = getEmojFileNames(35);
		List<String> singleViewEmojList = new ArrayList<String>();
		
		if(num == 1)
			singleViewEmojList.addAll(allEmojList.subList(0, 20));
		else if(num == 2)
			singleViewEmojList.addAll(allEmojList.subList(20, allEmojList.size()));
		singleViewEmojList.add("delete_expression");
		final ConsultEmojSingleViewAdapter adapter = new ConsultEmojSingleViewAdapter(context, 1, singleViewEmojList);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each cell name doubles as a field name looked up on SmileUtils by reflection;
				// that field's static String is turned into styled text and appended at the end of
				// the box, not at the cursor.
				String filename = adapter.getItem(position);
				try {
						if (!"delete_expression".equals(filename)) { // 不是删除键，显示表情

							Class<?> clz = Class.forName("com.gc.app.jsk.ui.activity.consult.util.SmileUtils");
							Field field = clz.getField(filename);
							editText.append(SmileUtils.getSmiledText(context, (String) field.get(null)));
						} else { // 删除文字或者表情
							if (!TextUtils.isEmpty(editText.getText())) {

								int selectionStart = editText.getSelectionStart();// 获取光标的位置
								if (selectionStart > 0) {
									String body = editText.getText().toString();
									String tempStr = body.substring(0, selectionStart);
									// Delete removes a whole emoji token when the text from the
									// last "[" before the cursor up to the cursor is a SmileUtils
									// key, otherwise one character. With "ab[k]" and the cursor at
									// 5, i is 2 and the span is "[k]": if that is a key, chars 2
									// to 5 go, else only the "]" at index 4.
									int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
									if (i != -1) {
										CharSequence cs = tempStr.substring(i, selectionStart);
										if (SmileUtils.containsKey(cs.toString()))
											editText.getEditableText().delete(i, selectionStart);
										else
											editText.getEditableText().delete(selectionStart - 1, selectionStart);
									} else {
										editText.getEditableText().delete(selectionStart - 1, selectionStart);
									}
								}
							}

						}
				} catch (ClassNotFoundException e) {
					// A missing SmileUtils class or field only logs the stack trace, so the tap
					// inserts nothing.
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

			}
		});
		return view;
	}

	/**
	 * Returns ee_1 through ee_num in order; a num of 0 or less gives an empty list.
	 */
	public static List<String> getEmojFileNames(int num) {
		List<String> reslist = new ArrayList<String>();
		for(int x = 1; x <= num; x ++){
			String filename = "ee_" + x;
			reslist.add(filename);
		}
		return reslist;
	}

	/**
	 * Both pages write into the same EditText, and the pager adapter receives them in page order.
	 */
	public void initEmojViewsAdapter(Context context,ViewPager viewPager,EditText editText){
		List<View> views = new ArrayList<View>();
		View gv1 = getEmojView(context,editText,1);
		View gv2 = getEmojView(context,editText,2);
		views.add(gv1);
		views.add(gv2);

		viewPager.setAdapter(new ConsultEmojViewsAdapter(views));
	}

	/**
	 * Shows a short toast whenever it returns false, so every caller that fails this check also
	 * informs the user.
	 */
	private boolean isOrderExist(){
		boolean isExist;
		if(TextUtils.isEmpty(mOrderNo)){
			Toast.makeText(mContext, "订单号为空!", Toast.LENGTH_SHORT).show();
			isExist = false;
		}else{
			isExist = true;
		}
		return isExist;
	}

	/**
	 * Sends a bare "join" text to the doctor without storing a record, adding to a list or
	 * checking the order number.
	 */
	public void sendTipMessage(){
		Message message = new Message();
		message.setFrom(UserID);
		message.setTo(String.valueOf(DoctorUserId));
		message.setBody("join");
		message.setProperty("Type", "text");
		message.setProperty("OrderNo", mOrderNo);
		message.setProperty("ts", System.currentTimeMillis());
		XMPPMessageManager.getInstance().sendMessage(message);
	}



	/**
	 * The greeting is only stored and listed locally, never sent over XMPP, and it is the one
	 * record here with type 0, so reSetChatMessage and reSend never act on it.
	 */
	public void  sendGreetMessage(List<ChatMessage> chatMessageList){
		String content = "您好，请简单描述您的问题，并上传报告（就诊病例、检查报告、影像报告（拍摄的片子）、出院小结、手术记录以便医生能更好的给出建议。";
		// objKey is UserID, a dash and this millisecond timestamp; user "42" at ts 1700 gives
		// "42-1700", and the DBManager update methods locate the row by it.
		long ts = System.currentTimeMillis();
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.setTime(TimeTool.getDateTimeString(new Date()));
		chatMessage.setContent(content);
		chatMessage.setMsgType("text");
		chatMessage.setReadStatus("read");
		chatMessage.setType(0);

		chatMessage.setUserId(UserID);
		chatMessage.setDoctorUserId(String.valueOf(DoctorUserId));
		chatMessage.setOrderNo(mOrderNo);
		chatMessage.setTs(ts);
		chatMessage.setUploadState(1);
		chatMessage.setSendState(1);
		chatMessage.setObjKey(UserID+"-"+ts);

		DBManager.insertConsultingRecord(mContext, chatMessage);
		chatMessageList.add(chatMessage);
	}

	/**
	 * Sends first and stores after, inside one catch: if sending or storing throws, the exception
	 * is logged and the message is neither kept in the database nor added to the list.
	 */
	public void sendMedicImageMessage(String url,List<ChatMessage> chatMessageList){
		long ts = System.currentTimeMillis();
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.setTime(TimeTool.getDateTimeString(new Date()));
		chatMessage.setContent(url);
		chatMessage.setMsgType("picture");
		chatMessage.setType(1);
		chatMessage.setReadStatus("read");
		chatMessage.setUserId(UserID);
		chatMessage.setDoctorUserId(String.valueOf(DoctorUserId));
		chatMessage.setOrderNo(mOrderNo);
		chatMessage.setTs(ts);
		chatMessage.setUploadState(1);
		chatMessage.setSendState(1);
		chatMessage.setObjKey(UserID+"-"+ts);
		try {
			final Message message = new Message();
			message.setFrom(chatMessage.getUserId());
			message.setTo(chatMessage.getDoctorUserId());
			message.setBody(url);
			message.setProperty("Type", "picture");
			message.setProperty("OrderNo", chatMessage.getOrderNo());
			message.setProperty("ts", chatMessage.getTs());

			XMPPMessageManager.getInstance().sendMessage(message);

			// Read after sending so the stored record carries the same packet id as the sent
			// stanza; reSend finds list entries by it.
			chatMessage.setPacketId(message.getPacketID());
			DBManager.insertConsultingRecord(mContext, chatMessage);
			chatMessageList.add(chatMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Once the order check passes, null or empty content returns without a toast, record or send.
	 */
	public void sendTextMessage(String content,List<ChatMessage> chatMessageList){
		if(isOrderExist()){
			if (content == null || content.length() == 0)
				return;
			long ts = System.currentTimeMillis();
			ChatMessage chatMessage = new ChatMessage();
			chatMessage.setTime(TimeTool.getDateTimeString(new Date()));
			chatMessage.setContent(content);
			chatMessage.setMsgType("text");
			chatMessage.setReadStatus("read");
			chatMessage.setType(1);
			chatMessage.setUserId(UserID);
			chatMessage.setDoctorUserId(String.valueOf(DoctorUserId));
			chatMessage.setOrderNo(mOrderNo);
			chatMessage.setTs(ts);
			chatMessage.setUploadState(1);
			// The greeting and sendMedicImageMessage store sendState 1, while these sends store 2,
			// the same value reSetChatMessage writes after a picture or voice send.
			chatMessage.setSendState(2);
			chatMessage.setObjKey(UserID+"-"+ts);

			final Message message = new Message();
			message.setFrom(UserID);
			message.setTo(String.valueOf(DoctorUserId));
			message.setBody(content);
			message.setProperty("Type", "text");
			message.setProperty("OrderNo", mOrderNo);
			message.setProperty("ts", ts);
			// Sending comes before the packet id copy and the insert; nothing here catches, so a
			// throw from sending leaves no record stored and reaches the caller.
			XMPPMessageManager.getInstance().sendMessage(message);
			chatMessage.setPacketId(message.getPacketID());
			DBManager.insertConsultingRecord(mContext, chatMessage);
			chatMessageList.add(chatMessage);
		}
	}

	/**
	 * Same flow as sendTextMessage, but the record's msgType and the stanza's Type are both
	 * "eval", and empty content is not rejected.
	 */
	public void sendEvalMessage(String content,List<ChatMessage> chatMessageList){
		if(isOrderExist()){
			long ts = System.currentTimeMillis();
			ChatMessage chatMessage = new ChatMessage();
			chatMessage.setTime(TimeTool.getDateTimeString(new Date()));
			chatMessage.setContent(content);
			chatMessage.setMsgType("eval");
			chatMessage.setReadStatus("read");
			chatMessage.setType(1);
			chatMessage.setUserId(UserID);
			chatMessage.setDoctorUserId(String.valueOf(DoctorUserId));
			chatMessage.setOrderNo(mOrderNo);
			chatMessage.setTs(ts);
			chatMessage.setUploadState(1);
			chatMessage.setSendState(2);
			chatMessage.setObjKey(UserID+"-"+ts);

			final Message message = new Message();
			message.setFrom(UserID);
			message.setTo(String.valueOf(DoctorUserId));
			message.setBody(content);
			message.setProperty("Type", "eval");
			message.setProperty("OrderNo", mOrderNo);
			message.setProperty("ts", ts);
			XMPPMessageManager.getInstance().sendMessage(message);
			chatMessage.setPacketId(message.getPacketID());
			DBManager.insertConsultingRecord(mContext, chatMessage);
			chatMessageList.add(chatMessage);
		}
	}

	/**
	 * The local record is an ordinary "text" entry while the stanza goes out with Type
	 * "isReqPubRecord", so a reSend of it takes the text path and goes out with Type "text".
	 */
	public void sendPubRecordMessage(String content,List<ChatMessage> chatMessageList){
		if(isOrderExist()){
			long ts = System.currentTimeMillis();
			ChatMessage chatMessage = new ChatMessage();
			chatMessage.setTime(TimeTool.getDateTimeString(new Date()));
			chatMessage.setContent(content);
			chatMessage.setMsgType("text");
			chatMessage.setReadStatus("read");
			chatMessage.setType(1);
			chatMessage.setUserId(UserID);
			chatMessage.setDoctorUserId(String.valueOf(DoctorUserId));
			chatMessage.setOrderNo(mOrderNo);
			chatMessage.setTs(ts);
			chatMessage.setUploadState(1);
			chatMessage.setSendState(2);
			chatMessage.setObjKey(UserID+"-"+ts);

			final Message message = new Message();
			message.setFrom(UserID);
			message.setTo(String.valueOf(DoctorUserId));
			message.setBody(content);
			message.setProperty("Type", "isReqPubRecord");
			message.setProperty("OrderNo", mOrderNo);
			message.setProperty("ts", ts);
			XMPPMessageManager.getInstance().sendMessage(message);
			chatMessage.setPacketId(message.getPacketID());
			DBManager.insertConsultingRecord(mContext, chatMessage);
			chatMessageList.add(chatMessage);
		}
	}

	/**
	 * Stores a picture placeholder with uploadState 2, sendState 0 and packet id "-1". The
	 * returned object is what sendSelectImage expects, since that call rewrites the row and the
	 * list entry found by its objKey.
	 */
	public  ChatMessage addSelectImages(String picPath, List<ChatMessage> chatMessageList){
		long ts = System.currentTimeMillis();
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.setTime(TimeTool.getDateTimeString(new Date()));
		chatMessage.setContent(picPath);
		chatMessage.setMsgType("picture");
		chatMessage.setType(1);
		chatMessage.setReadStatus("read");
		chatMessage.setUserId(UserID);
		chatMessage.setDoctorUserId(String.valueOf(DoctorUserId));
		chatMessage.setOrderNo(mOrderNo);
		chatMessage.setTs(ts);
		chatMessage.setUploadState(2);
		chatMessage.setSendState(0);
		chatMessage.setObjKey(UserID+"-"+ts);
		chatMessage.setPacketId("-1");

		DBManager.insertConsultingRecord(mContext, chatMessage);
		chatMessageList.add(chatMessage);

		return chatMessage;
	}

	/**
	 * Sends path as the stanza body, then through reSetChatMessage stores path as content with
	 * uploadState 1 and sendState 2; if sending throws, the exception is logged and the
	 * placeholder keeps its earlier states.
	 */
	public void sendSelectImage(final ChatMessage chatMessage,String path,List<ChatMessage> chatMessageList){

		// Assigned before sending because reSetChatMessage walks mList.
		this.mList = chatMessageList;

		try {
			final Message message = new Message();
			message.setFrom(chatMessage.getUserId());
			message.setTo(chatMessage.getDoctorUserId());
			message.setBody(path);
			message.setProperty("Type", "picture");
			message.setProperty("OrderNo", chatMessage.getOrderNo());
			message.setProperty("ts", chatMessage.getTs());
			XMPPMessageManager.getInstance().sendMessage(message);
			chatMessage.setPacketId(message.getPacketID());
			reSetChatMessage(chatMessage, path, 1, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * 添加录音
	 */
	public ChatMessage addRecordVoice(float seconds,String voicePath,List<ChatMessage> chatMessageList){
		// The int cast truncates the length, so 3.9 seconds is stored as 3; the objKey gains an
		// "-amr" suffix, e.g. "42-1700-amr".
		long ts = System.currentTimeMillis();
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.setTime(TimeTool.getDateTimeString(new Date()));
		chatMessage.setContent(voicePath);
		chatMessage.setSecond((int) seconds);
		chatMessage.setMsgType("voice");
		chatMessage.setType(1);
		chatMessage.setReadStatus("read");
		chatMessage.setUserId(UserID);
		chatMessage.setDoctorUserId(String.valueOf(DoctorUserId));
		chatMessage.setOrderNo(mOrderNo);
		chatMessage.setTs(ts);
		chatMessage.setUploadState(2);
		chatMessage.setSendState(0);
		chatMessage.setObjKey(UserID+"-"+ts+"-amr");
		chatMessage.setPacketId("-1");
		
		DBManager.insertConsultingRecord(mContext, chatMessage);
		chatMessageList.add(chatMessage);
		return chatMessage;
	}
	
	/**
	 * 发送录音
	 */
	public void sendRecordVoice(final ChatMessage chatMessage,String path,List<ChatMessage> chatMessageList){
		this.mList = chatMessageList;
		try {
			final Message message = new Message();
			message.setFrom(chatMessage.getUserId());
			message.setTo(String.valueOf(chatMessage.getDoctorUserId()));
			message.setBody(path);
			message.setProperty("Type", "voice");
			// The order number comes from this instance rather than from chatMessage, and the
			// duration goes out as the whole-second value stored by addRecordVoice.
			message.setProperty("OrderNo", mOrderNo);
			message.setProperty("ts", chatMessage.getTs());
			message.setProperty("VoiceDuration", chatMessage.getSecond());
			XMPPMessageManager.getInstance().sendMessage(message);
			chatMessage.setPacketId(message.getPacketID());
			reSetChatMessage(chatMessage, path, 1, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void setList(List<ChatMessage> chatMessageList){
		this.mList = chatMessageList;
	}
	
	/**
	 * Updates the row keyed by objKey field by field, then swaps the list entry: the first type-1
	 * entry with the same objKey is removed and chatMessage is put back at the same index, so list
	 * order is kept. If nothing matches, the list stays as it is; mList must be non-null.
	 */
	public void reSetChatMessage(ChatMessage chatMessage,String path,int uploadState,int sendState){
		chatMessage.setContent(path);
		chatMessage.setUploadState(uploadState);
		chatMessage.setSendState(sendState);
		DBManager.updateConsultingRecordURL(mContext, path, chatMessage.getObjKey());
		DBManager.updateConsultingRecordPacketID(mContext,chatMessage.getPacketId(),chatMessage.getObjKey());
		DBManager.updateConsultingRecordUploadState(mContext, uploadState, chatMessage.getObjKey());
		DBManager.updateConsultingRecordSendState(mContext, sendState, chatMessage.getObjKey());
		for(int i=0;i<mList.size();i++){
			ChatMessage bean = mList.get(i);
			if(1==bean.getType()&&bean.getObjKey().equals(chatMessage.getObjKey())){
				mList.remove(i);
				mList.add(i, chatMessage);
				break;
			}
		}
		
	}
	/**
	 * Returns true only for a type-1 message of type text, eval, picture or voice while the order
	 * number is set; in every other case it returns false and sends nothing.
	 */
	public boolean reSend(ChatMessage chatMessage,List<ChatMessage> chatMessageList) throws Exception {
		boolean flag = false;

		if (chatMessage.getType() == 1) {
			if(isOrderExist()){
				if ("text".equals(chatMessage.getMsgType())) {
					String content = chatMessage.getContent();
					// The old entry is found by packet id, removed from the list and its row
					// deleted, then content goes out as a new message with a fresh ts and objKey
					// at the end of the list. If no entry shares the packet id, nothing is resent,
					// yet flag still becomes true.
					for (int i = 0; i < chatMessageList.size(); i++) {
						if (chatMessage.getPacketId().equals(chatMessageList.get(i).getPacketId())) {
							chatMessageList.remove(i);
							DBManager.deleteConsultingRecord(mContext, chatMessage.getObjKey());
							sendTextMessage(content,chatMessageList);
							break;
						}
					}
					flag = true;
				} else if("eval".equals(chatMessage.getMsgType())) {
					String content = chatMessage.getContent();
					String prefix = "您的评价：";
					// Eval content that carries this prefix has it stripped before resending;
					// without the prefix nothing is resent, but the method still reports true.
					if(content.startsWith(prefix)){
						content = content.substring(prefix.length());
						for (int i = 0; i < chatMessageList.size(); i++) {
							if (chatMessage.getPacketId().equals(chatMessageList.get(i).getPacketId())) {
								chatMessageList.remove(i);
								sendEvalMessage(content,chatMessageList);
								break;
							}
						}
					}
					flag = true;
				}else if ("picture".equals(chatMessage.getMsgType())) {
					final String content = chatMessage.getContent();
					// Picture and voice reuse the same ChatMessage and its objKey, so the existing
					// row and list entry are updated in place rather than replaced.
					sendSelectImage(chatMessage,content,chatMessageList);
					flag = true;
				} else if ("voice".equals(chatMessage.getMsgType())) {
					final String content = chatMessage.getContent();
					sendRecordVoice(chatMessage, content,chatMessageList);
					flag = true;
				}
			}
		}
			return flag;
	}
}
