/*
 * Binds a consultation chat list to two row layouts: incoming rows, where the message's type is 0,
 * and outgoing rows for every other type. Each getView call hides the timestamp when the previous
 * message is under a minute older, then clears the row's content views and hands it to a
 * ConsultDisplayUtil method chosen by the message's msgType. Outgoing rows also show a spinner or
 * a tappable warning icon driven by the message's upload and send states; taps go to an
 * OnMessageReSendClickListener. MyUploadListener updates the progress views kept in map and, once
 * an upload ends, passes the message to ConsultSendMessageUtils and redraws the list.
 */
package com.gc.app.jsk.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ChatMessage;
import com.gc.app.jsk.entity.DoctorInfo;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.consult.util.ConsultDisplayUtil;
import com.gc.app.jsk.ui.activity.consult.util.ConsultSendMessageUtils;
import com.gc.app.jsk.ui.view.ProgressPieView;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.TimeTool;
import com.google.gson.Gson;
import com.okhttp.server.listener.UploadListener;
import com.okhttp.server.upload.UploadInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageAdapter extends BaseAdapter {
    private static final int ITEM_COUNT = 2;
    private List<ChatMessage> mList;
    private String mUserHead;
    private DoctorInfo mDoctorInfo;
    private Activity mContext;
    private Gson gson;
    /**
     * Maps each outgoing picture message's getObjKey() to the progress view of the row that last
     * bound it. getView fills it, and MyUploadListener reads it to find the view to update.
     */
    private Map<String, View> map = new HashMap<String, View>();
    private OnMessageReSendClickListener onMessageReSendClickListener;
    /**
     * Compared with "DoctorConsultsFragment" in getView to decide whether an outgoing row shows
     * the user's head image.
     */
    private String fromWhere = "";
    private String consultType;
    private UserInfo mUserInfo;
    private ConsultDisplayUtil consultDisplayUtil;
    private ConsultSendMessageUtils consultSendMessageUtils;

    /**
     * The display helper is built once here from doctorInfo and userInfo. setDoctorInfo later
     * replaces only this adapter's field, which picks the incoming head image, not the DoctorInfo
     * held by consultDisplayUtil.
     */
    public ChatMessageAdapter(Activity context, List<ChatMessage> list, String userHead, DoctorInfo doctorInfo, String fromWhere, UserInfo userInfo, ConsultSendMessageUtils consultSendMessageUtils) {
        mList = list;
        mUserHead = userHead;
        mDoctorInfo = doctorInfo;
        mContext = context;
        this.gson = new Gson();
        this.fromWhere = fromWhere;
        this.mUserInfo = userInfo;
        consultDisplayUtil = new ConsultDisplayUtil(context, gson, doctorInfo, userInfo);
        this.consultSendMessageUtils = consultSendMessageUtils;
    }

    public void setDoctorInfo(DoctorInfo info) {
        this.mDoctorInfo = info;
    }

    /**
     * The value is only passed on to consultDisplayUtil when row 0 is bound in getView. A change
     * therefore shows only after the list is redrawn with the first row bound again.
     */
    public void setConsultType(String consultType) {
        this.consultType = consultType;
        if (!TextUtils.isEmpty(consultType)) {
            Log.i("ChatMessageAdapter咨询类型：", consultType);
        } else {
            Log.i("ChatMessageAdapter咨询类型:", "null");
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Any type other than 0 maps to view type 1, so both values stay within the two types
     * getViewTypeCount reports.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessage chatMessage = mList.get(position);
        int type;
        if (chatMessage.getType() == 0) {
            type = 0;
        } else if (chatMessage.getType() == 1) {
            type = 1;
        } else {
            type = 1;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of distinct values getItemViewType can return (0 and 1),
        // or the list may hand getView a recycled view of the wrong layout.
        return ITEM_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatMessage chatMessage = mList.get(position);

        // 判断时间间隔
        int isDisplay = View.VISIBLE;
        // A timestamp of -1 means none was set, so the send time is parsed from the message's time
        // string instead. The previous message gets the same fallback below.
        long sendTime = chatMessage.getTs();
        if (sendTime == -1) {
            sendTime = TimeTool.parseDate(chatMessage.getTime()).getTime();
        }
        if (position != 0) {
            /**
             * 获取上一条信息的发送时间
             */
            ChatMessage preChatMessage = mList.get(position - 1);
            long preSendTime = preChatMessage.getTs();
            if (preSendTime == -1) {
                preSendTime = TimeTool.parseDate(preChatMessage.getTime()).getTime();
            }
            // For example, with a previous message at 10:00:00 and this one at 10:00:45, the gap
            // is 45000 ms, which is below 60000, so this row's time label is hidden. A gap of
            // exactly 60000 ms keeps it visible.
            if (sendTime - preSendTime < 60000) {
                // 两次的时间间隔小于60秒不显示时间
                isDisplay = View.GONE;
            }
        }
        // Binding the first row refreshes the helper's consult type before any later row is
        // displayed in that pass.
        if (position == 0) {
            consultDisplayUtil.setConsultType(consultType);
        }
        String dispTime = "";
        if (!TextUtils.isEmpty(chatMessage.getTime())) {
            dispTime = TimeTool.formatDisplayTime(chatMessage.getTime(), null);
        }

        ViewHolder holder;
        // Type 0 rows use the incoming layout. ViewHolder.get receives the layout id for either
        // layout, and getItemViewType keeps recycled views matched to their layout.
        if (getItemViewType(position) == 0) {
            holder = ViewHolder.get(mContext, convertView, parent, R.layout.item_from_msg, position);
            // Only when both codes match is the head image set from an empty URL with the
            // assistant default drawable. Otherwise it uses the doctor's photo with the generic
            // default.
            if ("MFZX".equals(mDoctorInfo.getConsultFrom()) && "DC10".equals(mDoctorInfo.getDoctorType()))
                holder.setImageByUrl(R.id.iv_headimg, "", R.drawable.consult_assistant_head_default);
            else
                holder.setImageByUrl(R.id.iv_headimg, mDoctorInfo.getPhoto(), R.drawable.sign_head_default);
            holder.setText(R.id.tv_from_msg_time, dispTime);
            holder.setVisibility(R.id.tv_from_msg_time, isDisplay);
            consultDisplayUtil.hideFromMessageItems(holder);

            // The from-items were hidden just before this, so a msgType matching no branch leaves
            // only the head image and time label visible.
            if ("picture".equals(chatMessage.getMsgType())) {
                // 医生发送的是图片消息
                consultDisplayUtil.displayImgFromItem(holder, chatMessage);
            } else if ("text".equals(chatMessage
                    .getMsgType())) {
                // 医生发送的是文字消息
                consultDisplayUtil.displayContentFromItem(chatMessage, holder);
            } else if ("voice".equals(chatMessage
                    .getMsgType())) {
                // 医生发送的是语音消息
                consultDisplayUtil.displayVoiceFromItem(chatMessage, holder);
            } else if ("msg".equals(chatMessage
                    .getMsgType())) {
                // 医生发送的是健康提示消息
                consultDisplayUtil.displayHealthTipFromItem(chatMessage, holder);
            } else if ("audio".equals(chatMessage
                    .getMsgType())) {
                // 医生发送的是音频消息
                consultDisplayUtil.displayAudioFromItem(chatMessage, holder);
            } else if ("video".equals(chatMessage
                    .getMsgType())) {
                // 医生发送的是视频消息
                consultDisplayUtil.displayVideoFromItem(chatMessage, holder);
            } else if ("transfer"
                    .equals(chatMessage.getMsgType())) {
                // 医生发送的是转诊消息
                consultDisplayUtil.displayTransferDoctorFromItem(chatMessage, holder);
            } else if ("monitor".equals(chatMessage
                    .getMsgType())) {
                // 医生发送的是远程监护判断筛查数据消息
                consultDisplayUtil.displayDetectFromItem(chatMessage, holder);
            } else if ("expert".equals(chatMessage
                    .getMsgType())
                    || "consult"
                    .equals(chatMessage.getMsgType())
                    || "accompany"
                    .equals(chatMessage.getMsgType())) {
                // The three msgTypes "expert", "consult" and "accompany" all render as the same
                // service card.
                consultDisplayUtil.displayServiceCardFromItem(chatMessage, holder);
            } else if ("goods".equals(chatMessage
                    .getMsgType())) {
                // 医生发送的是商品消息
                consultDisplayUtil.displayGoodsFromItem(chatMessage, holder);
            }
        } else {
            holder = ViewHolder.get(mContext, convertView, parent, R.layout.item_to_msg, position);
            String userFrom = chatMessage.getUserFrom();
            // The head image is hidden only in the "DoctorConsultsFragment" screen, and only for a
            // message whose non-empty userFrom does not contain the current user's ID. Every other
            // outgoing row shows mUserHead.
            if ("DoctorConsultsFragment".equals(fromWhere) && !TextUtils.isEmpty(userFrom)
                    && !userFrom.contains(mUserInfo.UserID))
                holder.setVisibility(R.id.iv_headimg, View.GONE);
            else {
                holder.setVisibility(R.id.iv_headimg, View.VISIBLE);
                holder.setImageByUrl(R.id.iv_headimg, mUserHead, R.drawable.sign_head_default);
            }
            holder.setText(R.id.tv_to_msg_time, dispTime);
            holder.setVisibility(R.id.tv_to_msg_time, isDisplay);
            consultDisplayUtil.hideToMessageItems(holder);
            if ("text".equals(chatMessage.getMsgType())) {
                consultDisplayUtil.displayContentToItem(chatMessage, holder);
            } else if ("eval".equals(chatMessage.getMsgType())) {
                // An "eval" message is displayed with the same text renderer as "text".
                consultDisplayUtil.displayContentToItem(chatMessage, holder);

            } else if ("picture".equals(chatMessage.getMsgType())) {
                // The progress view is recorded under the object key so that upload callbacks,
                // which only know the message, can find the row currently showing it.
                View view = holder.getView(R.id.iv_to_msg_img_progress);
                map.put(chatMessage.getObjKey(), view);
                consultDisplayUtil.displayImgToItem(holder, chatMessage);
            } else if ("voice".equals(chatMessage
                    .getMsgType())) {
                consultDisplayUtil.displayVoiceToItem(chatMessage, holder);
            }
            // Upload state 1 is followed by the send state. States 0 and 3 show the warning icon,
            // as does state 2 once more than 60000 ms have passed since sendTime. State 1 hides
            // both indicators. Any other value keeps the spinner.
            if (chatMessage.getUploadState() == 1) {// 上传成功
                Log.i(chatMessage.getContent(), "上传成功");
                if ("picture"
                        .equals(chatMessage.getMsgType())) {
                    holder.setVisibility(R.id.iv_to_msg_img_progress, View.GONE);
                }
                if (chatMessage.getSendState() == 0 // 未发送
                        || chatMessage.getSendState() == 3
                        || (chatMessage.getSendState() == 2 && System.currentTimeMillis() - sendTime > 60000)) {
                    // 刷新之后是发送失败
                    if (chatMessage.getSendState() == 0)
                        Log.i(chatMessage.getContent(), "未发送");
                    if (chatMessage.getSendState() == 3)
                        Log.i(chatMessage.getContent(), "发送失败");
                    if (chatMessage.getSendState() == 2 && System.currentTimeMillis() - sendTime > 60000)
                        Log.i(chatMessage.getContent(), "发送中且发送时间大于60秒");
                    // 需要显示不能发送的图标
                    holder.setVisibility(R.id.pb_to_message_state, View.GONE);
                    holder.setVisibility(R.id.iv_to_msg_send_state, View.VISIBLE);
                    holder.setClickable(R.id.iv_to_msg_send_state, true);
                    // The listener is attached at bind time and captures this row's message, so a
                    // tap resends the message shown when the row was last bound. It does nothing
                    // if no listener was registered.
                    holder.setOnClickListener(R.id.iv_to_msg_send_state,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // 点击叹号重新发送
                                    if (onMessageReSendClickListener != null) {
                                        onMessageReSendClickListener.reSend(chatMessage);
                                    }
                                }
                            });

                } else if (chatMessage.getSendState() == 1) {
                    // A fully sent message shows neither the spinner nor the warning icon.
                    Log.i(chatMessage.getContent(), "发送成功");
                    holder.setVisibility(R.id.pb_to_message_state, View.GONE);
                    holder.setVisibility(R.id.iv_to_msg_send_state, View.GONE);
                } else {
                    // 给个菊花
                    holder.setVisibility(R.id.pb_to_message_state, View.VISIBLE);
                    holder.setVisibility(R.id.iv_to_msg_send_state, View.GONE);
                }
            } else if (chatMessage.getUploadState() == 2) {
                // 正在上传
                Log.i(chatMessage.getContent(), "上传中");
                if ("picture"
                        .equals(chatMessage.getMsgType())) {
                    holder.setVisibility(R.id.iv_to_msg_img_progress, View.VISIBLE);
                }
                holder.setVisibility(R.id.pb_to_message_state, View.VISIBLE);
                holder.setVisibility(R.id.iv_to_msg_send_state, View.GONE);
                // 判断发送超时
                if (System.currentTimeMillis() - sendTime > 2 * 60 * 1000) {
                    // 刷新之后是上传失败
                    Log.i(chatMessage.getContent(), "上传中,上传时间大于2分钟");
                    // 需要显示不能发送的图标
                    holder.setVisibility(R.id.pb_to_message_state, View.GONE);
                    holder.setVisibility(R.id.iv_to_msg_send_state, View.VISIBLE);
                    // After 120000 ms (2 × 60 × 1000) in the uploading state, the message is
                    // passed to reSetChatMessage with 3 and 0, and the list is redrawn. The redraw
                    // binds this row again under whatever upload state the reset leaves.
                    consultSendMessageUtils.setList(mList);
                    consultSendMessageUtils.reSetChatMessage(chatMessage,
                            chatMessage.getContent(), 3, 0);
                    notifyDataSetChanged();
                }
            } else if (chatMessage.getUploadState() == 0 || chatMessage.getUploadState() == 3) {
                // 未上传或者上传失败
                if (chatMessage.getUploadState() == 0)
                    Log.i(chatMessage.getContent(), "未上传");
                if (chatMessage.getUploadState() == 3)
                    Log.i(chatMessage.getContent(), "上传失败");
                if ("picture"
                        .equals(chatMessage.getMsgType())) {
                    holder.setVisibility(R.id.iv_to_msg_img_progress, View.VISIBLE);
                }
                holder.setVisibility(R.id.pb_to_message_state, View.GONE);
                holder.setVisibility(R.id.iv_to_msg_send_state, View.VISIBLE);
                // Unlike the send-failure icon above, a tap here calls reUpload rather than
                // reSend.
                holder.setOnClickListener(R.id.iv_to_msg_send_state,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // 点击叹号重新上传或者发送
                                if (onMessageReSendClickListener != null) {
                                    onMessageReSendClickListener.reUpload(chatMessage);
                                }
                            }
                        });
            }
        }

        return holder.getConvertView();
    }

    /**
     * Each instance is matched to one message through its user tag, which must be the ChatMessage
     * being uploaded, because every callback casts getUserTag() to ChatMessage.
     */
    public class MyUploadListener extends UploadListener<String> {

        @Override
        public void onProgress(UploadInfo uploadInfo) {
            Log.i("MyUploadListener", "onProgress:" + uploadInfo.getFileName() + " " + uploadInfo.getTotalLength() + " " + uploadInfo.getUploadLength() + " " + uploadInfo.getProgress());
            ChatMessage mChatMessage = (ChatMessage) getUserTag();
            // If the message's row was never bound as a picture, the lookup gives null and refresh
            // returns without doing anything.
            View bar = map.get(mChatMessage.getObjKey());
            refresh(bar, uploadInfo);
        }

        @Override
        public void onFinish(String s) {
            Log.i("MyUploadListener", "finish:" + s);
            // An empty response body produces neither a send nor a reset, so the message keeps its
            // current states.
            if (!TextUtils.isEmpty(s)) {
                ChatMessage mChatMessage = (ChatMessage) getUserTag();
                String downloadURL = "";
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("key")) {
                        String key = jsonObject.optString("key");
                        // A "key" field marks a successful upload, and the download URL is built
                        // from it. A reply without one is treated as a failure, and the message is
                        // reset the same way as on a parse error.
                        downloadURL = RequestURL.getQiniuDownloadServerURL(key);

                    } else {
                        // 表示上传失败
                        consultSendMessageUtils.setList(mList);
                        consultSendMessageUtils.reSetChatMessage(mChatMessage,
                                mChatMessage.getContent(), 3, 0);
                        notifyDataSetChanged();
                        return;
                    }
                } catch (JSONException e) {
                    // On a JSON parse error the message is reset to upload state 3.
                    e.printStackTrace();
                    consultSendMessageUtils.setList(mList);
                    consultSendMessageUtils.reSetChatMessage(mChatMessage,
                            mChatMessage.getContent(), 3, 0);
                    notifyDataSetChanged();
                    return;
                }
                // 上传成功
                consultSendMessageUtils.sendSelectImage(mChatMessage, downloadURL, mList);
                notifyDataSetChanged();
            }

        }

        @Override
        public void onError(UploadInfo uploadInfo, String strMsg, Exception e) {
            Log.i("MyUploadListener", "onError:" + strMsg);
            // An upload error resets the message with the same 3 and 0 arguments as the timeout in
            // getView, then redraws.
            ChatMessage mChatMessage = (ChatMessage) getUserTag();
            consultSendMessageUtils.setList(mList);
            consultSendMessageUtils.reSetChatMessage(mChatMessage,
                    mChatMessage.getContent(), 3, 0);
            notifyDataSetChanged();
        }

        @Override
        public String parseNetworkResponse(Response response) throws Exception {
            Log.i("MyUploadListener", "parseNetworkResponse");
            // The raw response body is returned unparsed as the listener's String result. onFinish
            // does the JSON parsing itself.
            return response.body().string();
        }

    }

    /**
     * The view must be a ProgressPieView, because it is cast without a check. Upload states 0, 1
     * and 4 show the bar, state 3 hides it, and any other state leaves it unchanged.
     */
    public void refresh(View view, UploadInfo uploadInfo) {
        if (view == null || uploadInfo == null) return;

        ProgressPieView bar = (ProgressPieView) view;
        if (uploadInfo.getState() == 0) {
            bar.setVisibility(View.VISIBLE);
        } else if (uploadInfo.getState() == 4) {
            bar.setVisibility(View.VISIBLE);
        } else if (uploadInfo.getState() == 1) {
            bar.setVisibility(View.VISIBLE);
        } else if (uploadInfo.getState() == 3) {
            bar.setVisibility(View.GONE);
        } else if (uploadInfo.getState() == 2) {
            // Progress is a fraction scaled to a whole percentage and truncated, so 0.456 becomes
            // 45. Reaching exactly 100 hides the bar again.
            int progress = (int) (uploadInfo.getProgress() * 100);
            bar.setVisibility(View.VISIBLE);
            bar.setProgress(progress);
            if (progress == 100) bar.setVisibility(View.GONE);
        }
    }

    /**
     * 点击发送失败图标重新发送的接口
     */
    public interface OnMessageReSendClickListener {
        /**
         * Called from an outgoing row's warning icon when the upload succeeded but sending did
         * not.
         */
        void reSend(ChatMessage chatMessage);

        /**
         * Called from an outgoing row's warning icon when the upload state is 0 or 3.
         */
        void reUpload(ChatMessage chatMessage);
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one. Passing null makes the
     * warning-icon taps do nothing.
     */
    public void setOnReSendClickListener(OnMessageReSendClickListener l) {
        onMessageReSendClickListener = l;
    }
}
