/*
 * Manages one XMPP connection through Smack and turns incoming chat messages into stored records
 * and in-app broadcasts. init() registers extension parsers, builds the connection configuration
 * and creates the shared mConnection without opening it. connect() and login() both go through
 * connectAndAuth(), which opens the socket, attaches a packet listener and, for login,
 * authenticates with a signed password and enables delivery receipts. Received messages are saved
 * to the local database, broadcast to the app and, when the app is in the background, shown as a
 * notification. Broadcasts report connection state, and reconnect callbacks may call login() or
 * connect() again.
 */
package com.gc.app.jsk.xmpp.manager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.gc.app.common.app.JSKApplication;
import com.gc.app.common.util.Helper;
import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.constant.HttpConstant;
import com.gc.app.jsk.db.DBManager;
import com.gc.app.jsk.entity.ChatMessage;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.RequestURL;
import com.gc.app.jsk.ui.activity.mine.MyConsultActivity;
import com.gc.app.jsk.util.LocalSetting;
import com.gc.app.jsk.util.MD5Util;
import com.gc.app.jsk.util.TimeTool;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.GroupChatInvitation;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.LastActivity;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.packet.SharedGroupsInfo;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.MessageEventProvider;
import org.jivesoftware.smackx.provider.MultipleAddressesProvider;
import org.jivesoftware.smackx.provider.RosterExchangeProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.jivesoftware.smackx.provider.XHTMLExtensionProvider;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jivesoftware.smackx.search.UserSearch;

/**
 * Holds the connection, its configuration, cached chats and the listeners that must be detached
 * and re-added around reconnects. The static getInstance() accessor is the shared entry point.
 */
@SuppressLint({"DefaultLocale", "InlinedApi"})
public class XMPPConnectionManager {

    private static final String TAG = "XMPPConnectionManager";

    static {
        // Loading ReconnectionManager runs its static initializer, which in Smack hooks
        // reconnection handling onto connections created afterwards, so it runs before any
        // XMPPConnection is built.
        try {
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    // String values sent in the "reconnect_state" extra of the "action_reconnect_state" broadcast
    // and kept in mStatus.
    public static final String WAIT_FOR_NETWORK = "xmpp.wait_for_network"; // 等待网络连接
    public static final String XMPPCONNECT_STATE_CONNECTED = "xmpp.connected"; // 已连接
    public static final String XMPPCONNECT_STATE_CONNECTING = "xmpp.connecting"; // 连接中
    public static final String XMPPCONNECT_STATE_DISCONNECTED = "xmpp.disconnected"; // 未连接

    // Packet reply timeouts in milliseconds; init() sets level 2 (10 s) as the global Smack reply
    // timeout.
    public static final int PAG_REPLY_TIMEOUT_LEVEL_1 = 30000;
    public static final int PAG_REPLY_TIMEOUT_LEVEL_2 = 10000;
    public static final int PAG_REPLY_TIMEOUT_LEVEL_3 = 5000;
    public static final int PAG_REPLY_TIMEOUT_LEVEL_4 = 3000;

    public static final int PING_INTERVAL_LEVEL_1 = 60000;
    public static final int PING_INTERVAL_LEVEL_2 = 5000;

    public static final int ALLOW_RECONNECT_THRESHOLD = 3000;

    private Context mContext;

    // Shared instance, created on the first getInstance() call.
    private static XMPPConnectionManager mConnectionManager;
    private ConnectionConfiguration mConfiguration;
    private XMPPConnection mConnection;
    // Chats created by getChat(), keyed by full JID in the form "name@service".
    private Map<String, Chat> mChats = new HashMap<String, Chat>();
    // Kept in a field so removePacketListener() can detach it before a new listener is added on
    // the next fresh connect; otherwise each message would be handled once per attached listener.
    private PacketListener mPacketListener;
    // Starts as DISCONNECTED; only connect() sets it, to CONNECTING.
    private String mStatus = XMPPCONNECT_STATE_DISCONNECTED;
    // One listener instance for the manager's lifetime, added to the connection after each
    // successful login.
    private ConnectStateChangedListener stateChangedListener = new ConnectStateChangedListener();

    // Creating the instance also runs init(), so after the first call a connection object exists
    // but is not yet connected.
    public static XMPPConnectionManager getInstance() {
        if (mConnectionManager == null) {
            mConnectionManager = new XMPPConnectionManager();
        }
        return mConnectionManager;
    }

    // Takes the application context for broadcasts, the database and notifications, then builds
    // the connection object.
    public XMPPConnectionManager() {
        mContext = JSKApplication.getContext();
        init();
    }

    // Providers are registered before the connection is created so their parsers are in place when
    // packets arrive. The new XMPPConnection is stored in mConnection and also returned.
    @SuppressLint("InlinedApi")
    public XMPPConnection init() {
        Log.i("JSK", "XMPP Connection 连接初始化");
        Log.i("JSK_IM", "XMPP服务器地址：" + RequestURL.getImServerURL());

        ProviderManager pm = ProviderManager.getInstance();
        configure(pm);

        // Port 5222 is the standard XMPP client port; the host comes from RequestURL.
        mConfiguration = new ConnectionConfiguration(RequestURL.getImServerURL(), 5222);
        // 加载ServiceDiscoveryManager类
        try {
            // Loading ServiceDiscoveryManager with initialize=true runs its static initializer,
            // which in Smack attaches service discovery to each connection created afterwards, so
            // this must come before the XMPPConnection is constructed.
            Class.forName("org.jivesoftware.smackx.ServiceDiscoveryManager", true,
                    XMPPConnectionManager.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // 服务器回应验证的超时时间
        SmackConfiguration.setPacketReplyTimeout(PAG_REPLY_TIMEOUT_LEVEL_2);

        // 信任证书库设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // From Android 4.0 the system CA certificates are exposed as the AndroidCAStore
            // keystore, which takes no path or password.
            mConfiguration.setTruststoreType("AndroidCAStore");
            mConfiguration.setTruststorePassword(null);
            mConfiguration.setTruststorePath(null);
        } else {
            // Before Android 4.0 a BKS file is used: the javax.net.ssl.trustStore property if set,
            // otherwise java.home/etc/security/cacerts.bks.
            mConfiguration.setTruststoreType("BKS");
            String path = System.getProperty("javax.net.ssl.trustStore");
            if (path == null) {
                path = System.getProperty("java.home") + File.separator + "etc" + File.separator + "security"
                        + File.separator + "cacerts.bks";
            }
            mConfiguration.setTruststorePath(path);
        }

        // 禁用 SASL 验证
        mConfiguration.setSASLAuthenticationEnabled(false);
        // With SecurityMode.enabled, TLS is used when the server offers it, and the connection
        // still proceeds when the server does not.
        mConfiguration.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        // 允许重连
        mConfiguration.setReconnectionAllowed(true);
        // 设置发送在线状态
        mConfiguration.setSendPresence(true);
        // 客户端会自动同意所有的请求，省去了不断接受其它用户加为好友的提示过程。
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
        // Constructing the connection opens no socket; that happens in connectAndAuth().
        mConnection = new XMPPConnection(mConfiguration);
        return mConnection;
    }

    /**
     * 配置XMPP的扩展，如果不配置，则不能识别XMPP的一些应对信息
     *
     * @param pm 扩展提供者管理器
     */
    public void configure(ProviderManager pm) {
        // Private Data Storage
        pm.addIQProvider("query", "jabber:iq:private", new PrivateDataManager.PrivateDataIQProvider());
        // Time
        try {
            // The Time IQ class is looked up by name and registered as a class; if it is absent,
            // the registration is skipped without error.
            pm.addIQProvider("query", "jabber:iq:time", Class.forName("org.jivesoftware.smackx.packet.Time"));
        } catch (ClassNotFoundException e) {
        }
        // XHTML
        pm.addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im", new XHTMLExtensionProvider());
        // Roster Exchange
        pm.addExtensionProvider("x", "jabber:x:roster", new RosterExchangeProvider());
        // Message Events
        pm.addExtensionProvider("x", "jabber:x:event", new MessageEventProvider());
        // Chat State
        pm.addExtensionProvider("active", "http://jabber.org/protocol/chatstates",
                new ChatStateExtension.Provider());
        // Providers are keyed by element name plus namespace, so each chat state element needs its
        // own registration.
        pm.addExtensionProvider("composing", "http://jabber.org/protocol/chatstates",
                new ChatStateExtension.Provider());
        pm.addExtensionProvider("paused", "http://jabber.org/protocol/chatstates",
                new ChatStateExtension.Provider());
        pm.addExtensionProvider("inactive", "http://jabber.org/protocol/chatstates",
                new ChatStateExtension.Provider());
        pm.addExtensionProvider("gone", "http://jabber.org/protocol/chatstates",
                new ChatStateExtension.Provider());
        // FileTransfer
        pm.addIQProvider("si", "http://jabber.org/protocol/si", new StreamInitiationProvider());

        // Group Chat Invitations
        pm.addExtensionProvider("x", "jabber:x:conference", new GroupChatInvitation.Provider());
        // Service Discovery # Items
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());
        // Service Discovery # Info
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());

        // Data Forms
        pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());
        // MUC User, Admin, Owner
        pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());
        // The MUC admin and owner parsers share the element name "query" and differ only by
        // namespace.
        pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin", new MUCAdminProvider());
        pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());
        // Delayed Delivery
        pm.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());
        // Version
        try {
            // Registered the same way as Time; a missing Version class is ignored.
            pm.addIQProvider("query", "jabber:iq:version", Class.forName("org.jivesoftware.smackx.packet.Version"));
        } catch (ClassNotFoundException e) {
        }
        // VCard
        pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());
        // Offline Message Requests
        pm.addIQProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageRequest.Provider());
        // Offline Message Indicator
        pm.addExtensionProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageInfo.Provider());
        // Last Activity
        pm.addIQProvider("query", "jabber:iq:last", new LastActivity.Provider());
        // User Search
        pm.addIQProvider("query", "jabber:iq:search", new UserSearch.Provider());
        // SharedGroupsInfo
        pm.addIQProvider("sharedgroup", "http://www.jivesoftware.org/protocol/sharedgroup",
                new SharedGroupsInfo.Provider());
        // JEP-33: Extended Stanza Addressing
        pm.addExtensionProvider("addresses", "http://jabber.org/protocol/address", new MultipleAddressesProvider());
        pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());
        // These two providers let DeliveryReceiptManager, set up in connectAndAuth(), parse
        // "received" and "request" receipt elements.
        pm.addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceipt.Provider());
        pm.addExtensionProvider("request", "urn:xmpp:receipts", new DeliveryReceiptRequest.Provider());
    }

    // Returns null after disConnection() until connect() or login() rebuilds the connection.
    public XMPPConnection getConnection() {
        return mConnection;
    }

    /**
     * 带身份验证的连接
     *
     * @return boolean
     * @throws XMPPException 异常
     */
    public boolean login() throws XMPPException {
        // Returns true only if this call performed the login; when the connection is already
        // authenticated, connectAndAuth() skips the login and returns false.
        return connectAndAuth(true);
    }

    /**
     * 无身份验证的连接
     *
     * @throws XMPPException 异常
     */
    public void connect() throws XMPPException {
        // CONNECTING is broadcast before the attempt; if connecting throws, the XMPPException
        // propagates and no CONNECTED broadcast follows.
        sendConnStatusBroadcast(XMPPCONNECT_STATE_CONNECTING);
        mStatus = XMPPCONNECT_STATE_CONNECTING;
        // Rebuilds the connection after disConnection() has nulled it.
        if (mConnection == null) {
            init();
        }
        connectAndAuth(false);

    }

    // The packet listener is detached before disconnecting, and the field is cleared so the next
    // connect() or login() builds a fresh connection through init().
    public void disConnection() {
        if (mConnection != null) {
            removePacketListener();
            mConnection.disconnect();
            mConnection = null;
        }
    }

    /**
     * 是否已连接
     *
     * @return true: 已连接, false: 未连接
     */
    public boolean isConnected() {
        // Logs which of the two cases failed, a null connection or an unconnected one, before
        // returning false.
        if (mConnection == null || !mConnection.isConnected()) {
            if (mConnection == null) {
                Log.e(TAG, "mConnection为空");
            } else if (!mConnection.isConnected()) {
                Log.e(TAG, "mConnection未连接");
            }
            return false;
        }
        return true;
    }

    // Connects if needed, then authenticates only when isAuth is true, the connection is not yet
    // authenticated and local user info exists. Returns true only after a login in this call;
    // connection failures and login failures are thrown as XMPPException.
    private boolean connectAndAuth(boolean isAuth) throws XMPPException {
        // Start time for the elapsed-time log printed after a successful login.
        long timeOne = System.currentTimeMillis();
        if (mConnection == null) {
            init();
        }
        // Listener setup happens only on a fresh connect, so repeated calls on a live connection
        // do not add more packet listeners.
        if (!mConnection.isConnected()) {
            // 连接失败会抛异常
            mConnection.connect();
            // Detaches any earlier listener from the current connection object before the
            // replacement is added.
            removePacketListener();
            // 连接成功，添加监听
            mPacketListener = new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    Log.i("JSK_IM", "接收到的消息：[" + packet.toXML() + "]");
                    // The cast relies on the filter below, which passes only Message packets.
                    sendMessageBroadcast((Message) packet);
                }
            };
            // Only messages with a non-empty body are passed on, so messages without a body (for
            // example bare receipts or chat states) never reach sendMessageBroadcast().
            mConnection.addPacketListener(mPacketListener, new PacketFilter() {
                @Override
                public boolean accept(Packet packet) {
                    return (packet instanceof Message) && !TextUtils.isEmpty(((Message)packet).getBody());
                }
            });
            // Sent only when this call opened the connection.
            sendConnStatusBroadcast(XMPPCONNECT_STATE_CONNECTED);
        }
        // 登陆验证
        if (!mConnection.isAuthenticated() && isAuth) {
            // Requires that the user has already logged in to the business server; without
            // UserInfo the method returns false without throwing.
            UserInfo userInfo = LocalSetting.getInstance().getUserInfo();
            if (null != userInfo) {
                String userName = userInfo.UserID;
                // 密码以(sig)开头,后面拼成 SeesionID|timestamp|signature 形式
                long ts = System.currentTimeMillis() / 1000;
                // The timestamp is in seconds, so with sid "abc" at ts 1000 the password becomes
                // "(sig)abc|1000|" followed by the signature.
                String tsStr = String.valueOf(ts);
                // The signature is computed from the session id, the timestamp and the access
                // token, in that order.
                String[] rawKey = new String[]{userInfo.sid, tsStr, userInfo.access_token};
                // If signing throws, sig stays empty and login is still attempted with a password
                // ending in "|", for example "(sig)abc|1000|".
                String sig = "";
                try {
                    sig = MD5Util.getSignature(rawKey, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String passWord = "(sig)" + userInfo.sid + "|" + tsStr + "|" + sig;

                // 开始登陆
                mConnection.login(userName, passWord);

                // 连接状态监听
                setConnectStateChangedListener();

                // 收到消息后自动回复回执，并监听对方的回执
                DeliveryReceiptManager receiptManager = DeliveryReceiptManager.getInstanceFor(mConnection);
                // getInstanceFor returns the manager tied to this connection, the same object as
                // receiptManager; auto receipts make it answer receipt requests on incoming
                // messages.
                DeliveryReceiptManager.getInstanceFor(mConnection).enableAutoReceipts();
                // Receipts arriving for messages this client sent are forwarded by
                // sendMessageCallBack().
                receiptManager.addReceiptReceivedListener(new ReceiptReceivedListener() {
                    @Override
                    public void onReceiptReceived(String fromJid, String toJid, String receiptId) {
                        Log.i("JSK_IM", "fromJid:[" + fromJid + "] toJid:[" + toJid + "] receiptId:[" + receiptId + "]");
                        sendMessageCallBack(fromJid, toJid, receiptId);
                    }
                });
                // The elapsed time covers both connect and login.
                long timeTwo = System.currentTimeMillis();
                System.out.println("连接Open Fire 服务器时间:" + (timeTwo - timeOne));
                Log.d("JSK", "登录成功");
                return true;
            } else {
                Log.d("JSK", "用户未登录业务服务器");
            }
        }
        return false;
    }

    /**
     * 获取离线消息
     */
    private void getOffLineMessages() {
        // Fetches messages the server stored while the user was offline, groups them by sender,
        // broadcasts each group in arrival order, then asks the server to delete them.
        OfflineMessageManager offlineMessageManager = new OfflineMessageManager(mConnection);
        Iterator<Message> it;
        try {
            it = offlineMessageManager.getMessages();
            Log.i("JSK_IM", "离线消息数量: " + offlineMessageManager.getMessageCount());
            Map<String, ArrayList<Message>> offlineMsgs = new HashMap<String, ArrayList<Message>>();

            while (it.hasNext()) {
                Message message = it.next();
                Log.i("JSK_IM", "收到离线消息, Received from 【" + message.getFrom()
                        + "】 message: " + message.getBody());

                // Strips the resource so all devices of one sender share a key, e.g.
                // "1001@host/phone" becomes "1001@host".
                String fromUserHost = message.getFrom().split("/")[0];
                if (offlineMsgs.containsKey(fromUserHost)) {
                    offlineMsgs.get(fromUserHost).add(message);
                } else {
                    ArrayList<Message> temp = new ArrayList<Message>();
                    temp.add(message);
                    offlineMsgs.put(fromUserHost, temp);
                }

            }
            // HashMap iteration gives no fixed order between senders; within one sender, messages
            // keep the order in which the server returned them.
            Set<String> keys = offlineMsgs.keySet();
            Iterator<String> keyIt = keys.iterator();
            while (keyIt.hasNext()) {
                String key = keyIt.next();
                ArrayList<Message> ms = offlineMsgs.get(key);
                for (int i = 0; i < ms.size(); i++) {
                    sendMessageBroadcast(ms.get(i));
                }
            }
            // Deletion runs only after every message has been broadcast; any exception before this
            // line skips it, so the messages stay on the server.
            offlineMessageManager.deleteMessages();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 发送连接状态
     *
     * @param state 状态
     */
    private void sendConnStatusBroadcast(String state) {
        // Sent without setPackage, unlike the message broadcasts below, so it is not restricted to
        // this app's package.
        Intent intent = new Intent("action_reconnect_state");
        intent.putExtra("reconnect_state", state);
        mContext.sendBroadcast(intent);
    }

    /**
     * 发送消息回执
     */
    private void sendMessageCallBack(String fromJid, String toJid, String receiptId) {
        // Receipts with an empty id are dropped; the broadcast is limited to this app's package.
        if (!TextUtils.isEmpty(receiptId)) {
            Intent intent = new Intent("jsk_message_callback");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("fromJid", fromJid);
            intent.putExtra("toJid", toJid);
            intent.putExtra("receiptId", receiptId);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 保存并广播收到的消息
     */
    @SuppressLint("SimpleDateFormat")
    private void sendMessageBroadcast(Message msg) {
        // Messages missing sender, receiver or body are dropped silently; others are stored,
        // broadcast and possibly notified, in that order.
        if (msg != null) {
            String sender = msg.getFrom();
            String receiver = msg.getTo();
            String content = msg.getBody();
            // "Type" and "OrderNo" are custom Smack message properties; the casts assume the
            // sender set them as strings.
            String msgType = (String) msg.getProperty("Type");
            String mOrderNo = (String) msg.getProperty("OrderNo");
            // Local receive time in milliseconds, not the sender's send time.
            long timestamp = System.currentTimeMillis();
            if (!TextUtils.isEmpty(sender) && !TextUtils.isEmpty(receiver) && !TextUtils.isEmpty(content)) {
                // 去掉JID中的域名部分
                if (sender != null && sender.indexOf("@") > 0) {
                    sender = sender.substring(0, sender.indexOf("@"));
                }
                if (receiver != null && receiver.indexOf("@") > 0) {
                    receiver = receiver.substring(0, receiver.indexOf("@"));
                }
                Date date = new Date();
                String time = TimeTool.getDateTimeString(date);
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setTime(time);
                chatMessage.setContent(content);
                chatMessage.setTs(timestamp);
                // Messages without a Type property are stored as "text".
                if (TextUtils.isEmpty(msgType)) {
                    chatMessage.setMsgType("text");
                } else {
                    chatMessage.setMsgType(msgType);
                }
                // The local receiver is stored as the user id and the remote sender as the doctor
                // user id.
                chatMessage.setUserId(receiver);
                chatMessage.setDoctorUserId(sender);
                chatMessage.setType(0);
                chatMessage.setReadStatus("unread");
                chatMessage.setOrderNo(mOrderNo);
                chatMessage.setUploadState(1);
                chatMessage.setSendState(1);
                // The object key joins the receiver and the receive time, e.g. receiver "1001" at
                // 1700000000123 gives "1001-1700000000123".
                chatMessage.setObjKey(receiver + "-" + timestamp);
                chatMessage.setPacketId(msg.getPacketID());
                // The record is written to the database before the broadcast goes out.
                DBManager.insertConsultingRecord(mContext, chatMessage);

                // 发送到聊天界面
                Intent intent = new Intent();
                intent.setAction("jsk_message");
                intent.setPackage(mContext.getPackageName());
                intent.putExtra("message", chatMessage);
                mContext.sendBroadcast(intent);

                // 发送系统通知（应用不在前台时才发送）
                if (!Helper.isRunningForeground(mContext)) {
                    NotificationManager nm = (NotificationManager) mContext
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notification = new Notification();
                    notification.when = date.getTime();
                    notification.icon = R.drawable.ic_launcher;
                    notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.tickerText = "健时康";
                    Intent intentNewMsg = new Intent(mContext, MyConsultActivity.class);
                    intentNewMsg.putExtra("from", "notification");
                    intentNewMsg.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentNewMsg.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    notification.extras.putCharSequence(Notification.EXTRA_TITLE, "健时康");
                    notification.extras.putCharSequence(Notification.EXTRA_TEXT, "收到一条新消息");
                    // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // refreshes its extras for each new message.
                    notification.contentIntent = PendingIntent.getActivity(mContext, 1, intentNewMsg, PendingIntent.FLAG_UPDATE_CURRENT);
                    // The fixed tag "JSK" and id 0 make each new notification replace the previous
                    // one, so at most one is shown.
                    nm.notify("JSK", 0, notification);
                }
            }
        }
    }

    /**
     * 判断连接是否已授权
     *
     * @return 是否已经授权登录
     */
    public boolean isAuthenticated() {
        // isConnected() is checked first so a null connection returns false instead of throwing.
        return isConnected() && mConnection.isAuthenticated();
    }

    // mPacketListener is not cleared here, so the same listener object may be removed again later.
    private void removePacketListener() {
        if (mPacketListener != null) {
            mConnection.removePacketListener(mPacketListener);
        }
    }

    // Returns null when there is no connection or the friend name is empty; otherwise returns a
    // cached or new Chat.
    public Chat getChat(String friend, MessageListener listenter) {
        if (mConnection == null || StringUtil.isEmpty(friend)) {
            return null;
        }
        // A bare name gets the service domain appended, e.g. "1001" becomes "1001@service"; the
        // check is contains, not endsWith.
        if (!friend.contains("@" + mConnection.getServiceName())) {
            friend = friend + "@" + mConnection.getServiceName();
        }

        // Looks up the cache by exact key equality.
        for (String fristr : mChats.keySet()) {
            if (fristr.equals(friend)) {
                return mChats.get(fristr);
            }
        }

        // The listener is attached only at creation; later calls for the same friend return the
        // cached Chat with its original listener, whatever listener they pass.
        Chat chat = mConnection.getChatManager().createChat(friend, listenter);
        mChats.put(friend, chat);

        return chat;
    }

    public void sendMessage(Message message) throws XMPPException {
        // Requires both a live connection and a completed login.
        if (!isAuthenticated()) {
            throw new XMPPException("Connection未连接或用户未登录！！！");
        }
        ChatManager chatManager = mConnection.getChatManager();
        if (chatManager == null) {
            throw new XMPPException("会话管理器出错！！！");
        }
        String toFriend = message.getTo();
        // The recipient is normalised the same way as in getChat(), and the message is updated to
        // the full JID.
        if (!toFriend.contains("@" + mConnection.getServiceName())) {
            toFriend = toFriend + "@" + mConnection.getServiceName();
        }
        message.setTo(toFriend);
        // Chats created here are not put into mChats; reuse relies on ChatManager's thread lookup
        // instead.
        Chat chat = chatManager.getThreadChat(toFriend); // 以对方 JID 作会话 thread, 同一对方复用一个 Chat
        if (chat == null) {
            // The peer's JID doubles as the thread id, so the getThreadChat lookup above finds
            // this Chat on the next send to the same peer.
            chat = chatManager.createChat(toFriend, toFriend, null);
        }
        chat.sendMessage(message);
    }

    /**
     * 判断用户是否在线
     *
     * @param userName 用户名
     * @return 在线：true / 不在线：false
     */
    public static boolean isOnLine(String userName) {
        // Queries an HTTP presence status endpoint on port 9090 and reads only the first line of
        // the reply; an IOException yields false.
        boolean flag = false;
        String ImServer = HttpConstant.URL_SERVER_IM;
        int IMServerPort = 9090;
        String url = "http://" + ImServer + ":" + IMServerPort + "/plugins/presence/status?" + "jid=" + userName
                + "@chat.example&type=xml";
        Log.d(TAG, url);
        try {
            URL oUrl = new URL(url);
            URLConnection oConn = oUrl.openConnection();
            if (oConn != null) {
                BufferedReader oIn = new BufferedReader(new InputStreamReader(oConn.getInputStream()));
                if (null != oIn) {
                    String strFlag = oIn.readLine();
                    oIn.close();
                    // type="unavailable" 用户不存在
                    // type="error" 请求有误
                    if (strFlag.indexOf("type=\"unavailable\"") < 0 && strFlag.indexOf("type=\"error\"") < 0) {
                        if (strFlag.indexOf("priority") >= 0 || strFlag.indexOf("id=\"") >= 0
                                || strFlag.indexOf("type=\"available\"") >= 0) {
                            flag = true;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return flag;
    }

    // Only a connected connection gets the listener; it is called right after login.
    private void setConnectStateChangedListener() {
        if (null != mConnection && mConnection.isConnected()) {
            // ReconnectionManager 通过连接的 ConnectionListener 通报重连过程
            mConnection.addConnectionListener(stateChangedListener);
        }
    }

    /**
     * 连接状态的回调类
     */
    public class ConnectStateChangedListener implements ConnectionListener {
        /**
         * State codes sent in the broadcast: 1 closed or reconnect failed, 2 reconnect pending, 3
         * reconnected, 4 closed on error.
         */
        public void connectionClosed() { onStateChanged(1); }
        public void connectionClosedOnError(Exception e) { onStateChanged(4); }
        public void reconnectingIn(int seconds) { onStateChanged(2); }
        public void reconnectionSuccessful() { onStateChanged(3); }
        public void reconnectionFailed(Exception e) { onStateChanged(1); }

        /**
         * Broadcasts the integer state first, then for some codes calls back into the enclosing
         * manager, since this inner class is non-static.
         */
        public void onStateChanged(int state) {
            Context context = JSKApplication.getContext();
            if (null != context) {
                // 发送广播，通知更新状态
                Intent intent = new Intent("xmpp_connection_changed");
                intent.putExtra("state", state);
                context.sendBroadcast(intent);

                switch (state) {
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        // After a reconnection the session is authenticated again; failures are
                        // only printed.
                        try {
                            login();
                        } catch (XMPPException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        try {
                            // After an error close, connect() reopens the socket without
                            // authenticating; failures are only printed.
                            connect();
                        } catch (XMPPException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }
}
