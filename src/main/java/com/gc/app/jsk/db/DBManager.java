/*
 * Provides static helpers over the app's SQLite database, obtained through DBHelper. They cover a
 * key-value cache with expiry (GC_LOCAL), named settings (GC_SETUP), a queue of detection data
 * uploaded in batches (GC_UPLOAD), user profiles, consultation chat messages, and paged lists of
 * measurement and activity rows. Queries and writes get the connection through open, which also
 * stores it in a static field. The private close does nothing, so the connection stays open until
 * disconnect hands it back to DBHelper. The upload path reads up to 100 queued rows, posts them
 * with JsonAjaxService, and deletes them only after the server call succeeds, repeating while full
 * batches remain.
 */
package com.gc.app.jsk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.widget.Toast;

import com.gc.app.jsk.entity.ActivityInfo;
import com.gc.app.jsk.entity.ChatMessage;
import com.gc.app.jsk.entity.DetectionBG;
import com.gc.app.jsk.entity.UserInfo;
import com.gc.app.jsk.http.JsonAjaxService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DBManager {

    /**
     * Holds the most recent handle returned by open, and each open call overwrites it. disconnect
     * passes it to DBHelper, and getMyConsultingRecordUnRead queries through it directly, so that
     * method relies on its own open call just before.
     */
    private static SQLiteDatabase db;

    /**
     * Gets the database from the DBHelper singleton, records it in the static field and returns
     * it. Methods here call it on every operation instead of keeping a local connection; the cache
     * and config methods pass a null context.
     */
    public static SQLiteDatabase open(Context context) {
        db = DBHelper.getInstance(context).openDatabase();
        return db;
    }

    // 连接由DBHelper统一管理，这里不关闭
    private static void close(SQLiteDatabase db) {
    }

    /**
     * Closes the handle last stored by open through DBHelper; nothing happens if open was never
     * called.
     */
    public static void disconnect() {
        if (db != null) {
            DBHelper.getInstance().close(db);
        }
    }

    /**
     * 获取缓存，缺省为null
     *
     * @param id 缓存ID
     * @return 缓存的内容，当内容不存在或已超时时，缺省为空
     */
    public static String getCache(String uid, int id) {
        // Delegates with a null default, so a missing or expired entry yields null.
        return getCache(uid, id, null);
    }

    /**
     * Looks up the entry for this user and cache id. ts is the save time and timeout the lifetime,
     * both in seconds, and a timeout of zero or less never expires. An expired entry is deleted as
     * it is read and the default is returned. Example: ts 1000 and timeout 60 expire at 1060, so a
     * read at second 1060 or later deletes the row.
     */
    public static String getCache(String uid, int id, String defaultValue) {
        SQLiteDatabase db = open(null);
        String sql = "SELECT data,ts,timeout from GC_LOCAL WHERE  uid=? and cid=" + id + " LIMIT 1";
        Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(uid)});
        String data = null;
        if (cur.moveToNext()) {
            int timeout = cur.getInt(cur.getColumnIndex("timeout"));
            long ts = cur.getLong(cur.getColumnIndex("ts"));
            // Compares in whole seconds because putCache stores ts as currentTimeMillis divided by
            // 1000.
            if (timeout > 0 && (timeout + ts) <= System.currentTimeMillis() / 1000) {
                db.execSQL("delete from GC_LOCAL where uid=? and cid=" + id, new Object[]{String.valueOf(uid)});
            } else {
                data = cur.getString(cur.getColumnIndex("data"));
            }
        }
        cur.close();
        close(db);
        // The default covers an absent row, an expired row and a stored null data column alike.
        return data != null ? data : defaultValue;
    }

    /**
     * 保存缓存项，data为null时删除
     *
     * @param id      缓存ID
     * @param data    缓存内容
     * @param timeout 超时秒数
     */
    public static int putCache(String uid, int id, String data, int timeout) {
        // ret starts at 1 so the delete branch for null data reports success.
        int ret = 1;
        if (data == null) {
            remoteCache(uid, id);
        } else {
            SQLiteDatabase db = open(null);
            ContentValues cv = new ContentValues();
            // Every save refreshes ts, so each write restarts the timeout from now.
            cv.put("ts", System.currentTimeMillis() / 1000);
            cv.put("timeout", timeout);
            cv.put("data", data);
            cv.put("uid", uid);
            String whereClause = "uid = ? and  cid = ?";
            String[] whereArgs = {uid, String.valueOf(id)};
            // Tries an update first, and only when no row matched (update returns 0) inserts a new
            // row. cid is added only for the insert because the update's where clause already
            // fixes it. The result is the updated row count, or 1 or 0 for the insert, since
            // insert returns -1 on failure.
            if ((ret = db.update("GC_LOCAL", cv, whereClause, whereArgs)) == 0) {
                cv.put("cid", id);
                ret = db.insert("GC_LOCAL", null, cv) > 0 ? 1 : 0;
            }
            close(db);
        }
        return ret;
    }

    /**
     * 删除缓存项
     *
     * @param id 缓存ID
     */
    public static void remoteCache(String uid, int id) {
        // Removes the entry whatever its timeout; deleting an entry that does not exist is not an
        // error.
        SQLiteDatabase db = open(null);
        db.execSQL("delete from GC_LOCAL where uid=? and cid=" + id, new Object[]{String.valueOf(uid)});
        close(db);
    }

    /**
     * 获取配置指，缺省为null
     *
     * @param name 配置项名
     * @return 配置的内容，当内容不存在时，缺省为空
     */
    public static String getConfig(String name) {
        return getConfig(name, null);
    }

    /**
     * Reads the value stored under this name; unlike the cache, settings have no expiry check even
     * though ts is saved.
     */
    public static String getConfig(String name, String defaultValue) {
        SQLiteDatabase db = open(null);
        String sql = "SELECT value from GC_SETUP WHERE cname=? LIMIT 1";
        Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(name)});
        String value = null;
        if (cur.moveToNext()) {
            value = cur.getString(0);
        }
        cur.close();
        close(db);
        return value != null ? value : defaultValue;
    }

    /**
     * 保存配置项
     *
     * @param name  配置项名
     * @param value 配置项内容
     */
    public static int setConfig(String name, String value) {
        // A null value deletes the setting and still returns 1.
        int ret = 1;
        if (value == null) {
            remoteConfig(name);
        } else {
            SQLiteDatabase db = open(null);
            ContentValues cv = new ContentValues();
            cv.put("ts", System.currentTimeMillis() / 1000);
            cv.put("value", value);
            String whereClause = "cname = ?";
            String[] whereArgs = {name};
            // Same update-then-insert as putCache, with cname needed only in the insert. Example:
            // the first setConfig for a name updates 0 rows, then inserts and returns 1; later
            // calls return the update count.
            if ((ret = db.update("GC_SETUP", cv, whereClause, whereArgs)) == 0) {
                cv.put("cname", name);
                ret = db.insert("GC_SETUP", null, cv) > 0 ? 1 : 0;
            }
            close(db);
        }
        return ret;
    }

    /**
     * 删除配置项
     *
     * @param name 配置项名
     */
    public static void remoteConfig(String name) {
        SQLiteDatabase db = open(null);
        db.execSQL("delete from GC_SETUP where cname=?", new Object[]{String.valueOf(name)});
        close(db);
    }

    /**
     * 增加检测数据
     */
    public static boolean addData(String uid, String type, String data) {
        // Queues one record in GC_UPLOAD for uploadData to send later; type is stored as dtype and
        // becomes DeviceType when the data JSON lacks one. Returns false when insert reports -1.
        SQLiteDatabase db = open(null);
        ContentValues cv = new ContentValues();
        cv.put("ts", System.currentTimeMillis() / 1000);
        cv.put("dtype", type);
        cv.put("data", data);
        cv.put("uid", uid);
        try {
            return db.insert("GC_UPLOAD", null, cv) > 0;
        } finally {
            close(db);
        }
    }

    /**
     * 上传检测数据
     */
    public static int uploadData(final String uid, final Context context, final JsonAjaxService.CallBack<JSONObject> callback) {
        // Sends queued rows for this user, oldest id first, at most 100 per request. Returns the
        // number of rows read in this batch, with 0 meaning the queue is empty. In that case no
        // request is made and the callback is never called, so callers must handle 0 themselves.
        SQLiteDatabase db = open(context);
        final String sql = "select * from GC_UPLOAD where uid=? ORDER BY id LIMIT 100";
        Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(uid)});
        final int rowCnt = cur.getCount();
        if (rowCnt == 0) {
            cur.close();
            close(db);
            return 0;
        }
        final ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Gson gson = new Gson();
        long id = 0;
        final long lastId;
        // Only data beginning with '{' is parsed as a JSON object. Other rows, and rows left with
        // an empty DeviceType, are kept out of the request but still advance id, so a successful
        // upload deletes them too.
        while (cur.moveToNext()) {
            String oneData = cur.getString(cur.getColumnIndex("data"));
            if (oneData != null && oneData.length() > 0 && oneData.charAt(0) == '{') {
                Map<String, Object> oneRow = gson.fromJson(oneData, Map.class);
                // A DeviceType already present in the JSON takes precedence over the row's dtype
                // column.
                if (!oneRow.containsKey("DeviceType")) {
                    oneRow.put("DeviceType", cur.getString(cur.getColumnIndex("dtype")));
                }
                if (oneRow.get("DeviceType") != null && oneRow.get("DeviceType").toString().length() != 0) {
                    list.add(oneRow);
                }
            }
            id = cur.getLong(cur.getColumnIndex("id"));
        }
        // Because rows are ordered by id, lastId is the largest id in the batch; it is copied into
        // a final so the callback can use it.
        lastId = id;
        cur.close();
        close(db);
        HashMap<String, Object> reqMsg = new HashMap<>();
        reqMsg.put("createTime", System.currentTimeMillis() / 1000);
        reqMsg.put("msgType", "testingDataAdd");
        reqMsg.put("ts", System.currentTimeMillis() / 1000);
        // The list can be empty when every row was skipped; the request is still sent, so those
        // rows get cleared on success.
        reqMsg.put("data", list);
        // 一次最多上传100条，满100条时上传成功后继续上传剩余数据
        final boolean moreData = rowCnt >= 100;
        new JsonAjaxService<JSONObject>(context).request(context, reqMsg, JSONObject.class, new JsonAjaxService.CallBack<JSONObject>() {
            @Override
            public void onError(Throwable t, String result) {
                // Without a caller callback the error is shown as a short toast; either way the
                // batch rows stay in GC_UPLOAD for a later attempt.
                if (callback != null) {
                    callback.onError(t, result);
                } else {
                    Toast.makeText(context, "保存检测数据错误！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                SQLiteDatabase db = DBManager.open(context);
                // Deletes by an id ceiling rather than by the rows sent, so rows queued after the
                // read (higher ids) survive, while skipped rows up to lastId are removed as well.
                db.execSQL("delete from GC_UPLOAD where uid = ? and id<=" + lastId,
                        new Object[]{String.valueOf(uid)});
                DBManager.close(db);
                // A full batch of 100 rows means more may remain, so the next batch is sent before
                // the caller is told; the caller's onSuccess runs only once, after the last
                // batch or once no rows remain. A failure on any batch stops the chain, and the
                // rows of that batch stay queued.
                if (moreData) {
                    // The nested call reads the next batch. If it finds none, as with exactly 200
                    // queued rows, this response is the last and is passed to the caller here;
                    // otherwise the nested batch does the reporting.
                    if (uploadData(uid, context, callback) == 0 && callback != null) {
                        callback.onSuccess(result);
                    }
                } else if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
        // Returns as soon as the request is started, before the server replies.
        return rowCnt;
    }

    /**
     * Upserts the profile keyed by user_id. If a row exists it is updated and the count of updated
     * rows returned; otherwise one is inserted and the new row id, or -1 on failure, returned.
     * SQLite table names ignore case, so USERS and Users name the same table.
     */
    public static long updateUserDB(Context context,
                                    UserInfo userInfo) {

        SQLiteDatabase db = DBManager.open(context);
        String sql = "select * from USERS where user_id = ?";
        Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(userInfo.getUserID())});

        long count = -1;
        ContentValues cv = new ContentValues();
        cv.put("email", userInfo.getEMail());
        cv.put("time", userInfo.getTime());

        cv.put("phone_no", userInfo.getMobile());
        cv.put("height", userInfo.getHeight());
        cv.put("sex", userInfo.getPSex());
        cv.put("birthday", userInfo.getPBrithDay());
        cv.put("nick_name", userInfo.getNickName());
        cv.put("pidcard", userInfo.getPIDCard());
        cv.put("photo", userInfo.getPhoto());
        cv.put("login_name", userInfo.getLoginName());
        cv.put("health_card", userInfo.getHealthCard());

        if (!cur.moveToNext()) {
            // user_id is set only on insert; an update keeps it through the where clause.
            cv.put("user_id", userInfo.getUserID());
            count = db.insert("Users", null, cv);
        } else {
            count = db.update("Users", cv, "user_id=?",
                    new String[]{userInfo.getUserID()});
        }
        DBManager.close(db);
        return count;
    }

    /***
     * 将消息插入数据库
     */
    public static long insertConsultingRecord(Context context,
                                              ChatMessage message) {
        // Stores one chat message and returns the new row id, or -1 if the insert failed. obj_key
        // is the value the later update and delete methods use to find this row.
        SQLiteDatabase db = DBManager.open(context);

        ContentValues cv = new ContentValues();
        cv.put("user_id", message.getUserId());
        cv.put("doctor_user_id", message.getDoctorUserId());
        cv.put("createtime", message.getTime());
        cv.put("content", message.getContent());
        // 消息类型
        cv.put("msg_type", message.getMsgType());
        cv.put("type", message.getType());
        // 设置已读，未读
        cv.put("read_status", message.getReadStatus());
        cv.put("order_no", message.getOrderNo());
        cv.put("packet_id", message.getPacketId());
        cv.put("send_state", message.getSendState());
        cv.put("ts", message.getTs());
        cv.put("obj_key", message.getObjKey());
        cv.put("upload_state", message.getUploadState());
        cv.put("second", message.getSecond());
        long count = db.insert("GC_Consulting_Record", null, cv);
        DBManager.close(db);
        return count;
    }

    /**
     * 根据单号分页查询咨询记录
     */
    public static List<ChatMessage> getConsultingRecord(Context context,
                                                        String order_no, String createTime, int pagenum) {
        // Paged form: up to pagenum messages of the order that are older than createTime.
        return getConsultingRecord(context, order_no, createTime, pagenum, false);
    }


    /**
     * 根据单号查询按单号分组的咨询记录
     */
    public static List<ChatMessage> getConsultingRecord(Context context,
                                                        String order_no) {
        // Grouped form; createTime and pagenum are not used by the grouped query.
        return getConsultingRecord(context, order_no, null, 0, true);
    }

    public static void deleteConsultingRecord(Context context, String objKey) {
        // An empty key returns before the delete, so rows whose obj_key is empty are not matched.
        if (objKey == null || objKey.length() == 0) {
            return;
        }
        SQLiteDatabase db = DBManager.open(context);

        String sql = "delete from GC_Consulting_Record where obj_key=?";
        db.execSQL(sql, new Object[]{objKey});

    }

    public static void updateConsultingRecordURL(Context context, String content,
                                                 String objKey) {
        // Empty content leaves the row unchanged.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        SQLiteDatabase db = DBManager.open(context);
        String sql = "update GC_Consulting_Record set content =  ? where obj_key = ?";

        db.execSQL(sql, new Object[]{content, String.valueOf(objKey)});
    }

    public static void updateConsultingRecordPacketID(Context context, String packetID,
                                                      String objKey) {
        if (TextUtils.isEmpty(packetID)) {
            return;
        }
        SQLiteDatabase db = DBManager.open(context);
        String sql = "update GC_Consulting_Record set packet_id =  ? where obj_key = ?";

        db.execSQL(sql, new Object[]{packetID, String.valueOf(objKey)});
    }

    public static void updateConsultingRecordUploadState(Context context, int uploadState,
                                                         String objKey) {
        SQLiteDatabase db = DBManager.open(context);
        String sql = "update GC_Consulting_Record set upload_state =  '"
                + uploadState + "' where obj_key = ?";
        db.execSQL(sql, new Object[]{String.valueOf(objKey)});
    }

    public static void updateConsultingRecordSendState(Context context,
                                                       int send_state, String objKey) {
        if (objKey == null || objKey.length() == 0) {
            return;
        }
        SQLiteDatabase db = DBManager.open(context);
        String sql = "update GC_Consulting_Record set send_state =  '"
                + send_state + "' where obj_key = ?";

        db.execSQL(sql, new Object[]{objKey});
    }

    /**
     * Backs both overloads. With isGroup, the query groups by order_no under a single order_no
     * filter, giving at most one row, and SQLite fills the other selected columns from a row of
     * that group. Otherwise it pages backwards in time: the caller passes the createtime of the
     * oldest message already shown and receives up to pagenum older ones, newest first. Example:
     * pagenum 20 returns the next 20 earlier messages.
     */
    public static List<ChatMessage> getConsultingRecord(Context context,
                                                        String order_no, String createTime, int pagenum, boolean isGroup) {
        SQLiteDatabase db = DBManager.open(context);
        String sql = null;
        String[] args;
        if (isGroup) {
            sql = "select user_id, doctor_user_id, type, msg_type, content, read_status, order_no, createtime from GC_Consulting_Record where order_no=?"
                    + " group by order_no order by createtime desc";
            args = new String[]{String.valueOf(order_no)};
        } else {
            sql = "select * from GC_Consulting_Record where order_no = ?"
                    + " and createtime < ? order by createtime desc limit " + pagenum + ";";
            args = new String[]{String.valueOf(order_no), String.valueOf(createTime)};
        }
        Cursor cur = db.rawQuery(sql, args);
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        while (cur.moveToNext()) {
            ChatMessage message = new ChatMessage();
            int type = cur.getInt(cur.getColumnIndex("type"));
            message.setType(type);
            message.setContent(cur.getString(cur.getColumnIndex("content")));
            message.setMsgType(cur.getString(cur.getColumnIndex("msg_type")));
            message.setTime(cur.getString(cur.getColumnIndex("createtime")));
            message.setUserId(cur.getString(cur.getColumnIndex("user_id")));
            message.setDoctorUserId(cur.getString(cur
                    .getColumnIndex("doctor_user_id")));
            message.setReadStatus(cur.getString(cur
                    .getColumnIndex("read_status")));
            message.setOrderNo(cur.getString(cur.getColumnIndex("order_no")));

            // The grouped query selects only eight columns, so getColumnIndex returns -1 for ts,
            // send_state, packet_id, obj_key, upload_state and second. Those fields then keep
            // ChatMessage's defaults, while the paged select * includes them.
            if (cur.getColumnIndex("ts") != -1) {
                message.setTs(cur.getLong(cur.getColumnIndex("ts")));
            }

            if (cur.getColumnIndex("send_state") != -1) {
                message.setSendState(cur.getInt(cur
                        .getColumnIndex("send_state")));
            }

            if (cur.getColumnIndex("packet_id") != -1) {
                message.setPacketId(cur.getString(cur
                        .getColumnIndex("packet_id")));
            }

            if (cur.getColumnIndex("obj_key") != -1) {
                message.setObjKey(cur.getString(cur.getColumnIndex("obj_key")));
            }

            if (cur.getColumnIndex("upload_state") != -1) {
                message.setUploadState(cur.getInt(cur
                        .getColumnIndex("upload_state")));
            }

            if (cur.getColumnIndex("second") != -1) {
                message.setSecond(cur.getInt(cur.getColumnIndex("second")));
            }

            list.add(message);
        }

        return list;
    }

    /***
     * 获取自己的咨询记录,分组显示咨询记录
     */
    public static List<ChatMessage> getMyConsultingRecord(Context context,
                                                          String user_id) {
        // Lists one row per distinct user, doctor and order combination for this user, latest
        // createtime first, with values taken from one row of each group.
        SQLiteDatabase db = DBManager.open(context);
        String sql = "select user_id, doctor_user_id, type, msg_type, content, read_status, order_no, createtime from GC_Consulting_Record where user_id=?"
                + " group by user_id, doctor_user_id, order_no order by createtime desc";
        Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(user_id)});
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        while (cur.moveToNext()) {
            ChatMessage message = new ChatMessage();
            int type = cur.getInt(cur.getColumnIndex("type"));
            message.setType(type);
            message.setContent(cur.getString(cur.getColumnIndex("content")));
            message.setMsgType(cur.getString(cur.getColumnIndex("msg_type")));
            message.setTime(cur.getString(cur.getColumnIndex("createtime")));
            message.setUserId(cur.getString(cur.getColumnIndex("user_id")));
            message.setDoctorUserId(cur.getString(cur
                    .getColumnIndex("doctor_user_id")));
            message.setReadStatus(cur.getString(cur
                    .getColumnIndex("read_status")));
            message.setOrderNo(cur.getString(cur.getColumnIndex("order_no")));

            // As in the grouped branch of getConsultingRecord, only the eight selected columns
            // exist here, so the optional fields below are never set.
            if (cur.getColumnIndex("ts") != -1) {
                message.setTs(cur.getLong(cur.getColumnIndex("ts")));
            }

            if (cur.getColumnIndex("send_state") != -1) {
                message.setSendState(cur.getInt(cur
                        .getColumnIndex("send_state")));
            }

            if (cur.getColumnIndex("packet_id") != -1) {
                message.setPacketId(cur.getString(cur
                        .getColumnIndex("packet_id")));
            }

            if (cur.getColumnIndex("obj_key") != -1) {
                message.setObjKey(cur.getString(cur.getColumnIndex("obj_key")));
            }

            if (cur.getColumnIndex("upload_state") != -1) {
                message.setUploadState(cur.getInt(cur
                        .getColumnIndex("upload_state")));
            }

            if (cur.getColumnIndex("second") != -1) {
                message.setSecond(cur.getInt(cur.getColumnIndex("second")));
            }
            list.add(message);
        }
        return list;
    }

    /***
     * 获取自己的咨询记录的未读条数，按单号分组
     */
    public static Map<String, String> getMyConsultingRecordUnRead(Context context,
                                                                  String user_id) {
        // Counts unread messages per order for this user, leaving out msg_type 'transfer'. The map
        // key is order_no and the value is the count as text; for example, three unread messages
        // on one order map that order_no to "3".
        String sql = "select count(*) as count, user_id, order_no  from GC_Consulting_Record where msg_type<>'transfer' and user_id=?"
                + " and read_status='unread' group by user_id, order_no order by createtime";
        // The query then runs through the static field that this open call has just set.
        open(context);
        Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(user_id)});
        Map<String, String> map = new HashMap<String, String>();
        while (cur.moveToNext()) {
            String doctor_user_id = cur.getString(cur.getColumnIndex("order_no"));
            // Rows with an empty order_no are dropped, so the map can hold fewer entries than the
            // query returned groups.
            if (TextUtils.isEmpty(doctor_user_id)) {
                continue;
            }
            map.put(doctor_user_id, cur.getString(cur.getColumnIndex("count")));
        }
        return map;
    }

    /**
     * 跟新已读状态
     */
    public static int updateConsultRecordReadStatus(Context context,
                                                    String user_id, String doctor_user_id) {
        // Marks every message between this user and doctor as read, across all their orders, and
        // returns the number of rows changed.
        SQLiteDatabase db = DBManager.open(context);
        ContentValues cv = new ContentValues();
        cv.put("read_status", "read");
        int count = db.update("GC_Consulting_Record", cv,
                "user_id=? and doctor_user_id=?", new String[]{user_id,
                        doctor_user_id});
        DBManager.close(db);
        return count;
    }


    /**
     * 跟新已读状态
     */
    public static int updateConsultRecordReadStatus(Context context,
                                                    String order_no) {
        // Marks every message of one order as read, whichever user or doctor it involves, and
        // returns the number of rows changed.
        SQLiteDatabase db = DBManager.open(context);
        ContentValues cv = new ContentValues();
        cv.put("read_status", "read");
        int count = db.update("GC_Consulting_Record", cv,
                "order_no=?", new String[]{order_no});
        DBManager.close(db);
        return count;
    }

    /**
     * Returns null when no row has this user_id; otherwise the first match is copied into a new
     * UserInfo.
     */
    public static UserInfo getUserInfo(Context context, String user_id) {
        UserInfo userInfo = null;
        SQLiteDatabase db = open(context);
        String sql = "select * from USERS where user_id=?";
        Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(user_id)});
        if (cur.moveToNext()) {
            userInfo = new UserInfo();
            userInfo.setUserID(cur.getString(cur.getColumnIndex("user_id")));
            userInfo.setNickName(cur.getString(cur.getColumnIndex("nick_name")));
            userInfo.setMobile(cur.getString(cur.getColumnIndex("phone_no")));
            userInfo.setPBrithDay(cur.getString(cur.getColumnIndex("birthday")));
            userInfo.setPSex(cur.getString(cur.getColumnIndex("sex")));
            userInfo.setHeight(cur.getString(cur.getColumnIndex("height")));
            userInfo.setPhoto(cur.getString(cur.getColumnIndex("photo")));
            userInfo.setPIDCard(cur.getString(cur.getColumnIndex("pidcard")));
            userInfo.setLoginName(cur.getString(cur.getColumnIndex("login_name")));
            userInfo.setHealthCard(cur.getString(cur.getColumnIndex("health_card")));
        }

        return userInfo;
    }

    /**
     * accountType names the column to write; accountValue is stored in it for the row with this
     * numeric user_id.
     */
    public static void updateUserThirdPartID(Context context, String accountType, long user_id, String accountValue) {
        SQLiteDatabase db = open(context);
        String sql = "update Users set " + accountType + "=? where user_id=" + user_id;
        db.execSQL(sql, new Object[]{String.valueOf(accountValue)});
    }

    /**
     * pageNum is the page size (LIMIT) and offset the number of rows skipped, newest time first.
     * Example: pageNum 10 and offset 20 give the 21st to 30th most recent rows.
     */
    public static List<DetectionBG> getDetectionBG(Context context, int pageNum, int offset) {
        SQLiteDatabase db = open(context);
        String sql = "select * from GC_BG order by time desc limit " + pageNum + " offset " + offset + ";";
        Cursor cursor = db.rawQuery(sql, null);
        List<DetectionBG> list = new ArrayList<DetectionBG>();
        while (cursor.moveToNext()) {
            DetectionBG bg = new DetectionBG();
            bg.ResultID = cursor.getString(cursor.getColumnIndex("_id"));
            bg.BG0 = cursor.getFloat(cursor.getColumnIndex("bg0"));
            bg.BG1 = cursor.getFloat(cursor.getColumnIndex("bg1"));
            bg.DoctorComment = cursor.getString(cursor.getColumnIndex("content"));
            bg.Grade = cursor.getInt(cursor.getColumnIndex("place"));
            bg.Status = cursor.getString(cursor.getColumnIndex("place_lat"));
            bg.Suggest = cursor.getString(cursor.getColumnIndex("place_lng"));

            list.add(bg);
        }
        return list;
    }

    public static List<DetectionBG> getDetectionBA(Context context, int pageNum, int offset) {
        SQLiteDatabase db = open(context);
        String sql = "select * from GC_BG order by time desc limit " + pageNum + " offset " + offset + ";";
        Cursor cursor = db.rawQuery(sql, null);
        List<DetectionBG> list = new ArrayList<DetectionBG>();
        while (cursor.moveToNext()) {
            DetectionBG bg = new DetectionBG();
            bg.ResultID = cursor.getString(cursor.getColumnIndex("_id"));
            bg.BG0 = cursor.getFloat(cursor.getColumnIndex("bg0"));
            bg.BG1 = cursor.getFloat(cursor.getColumnIndex("bg1"));
            bg.DoctorComment = cursor.getString(cursor.getColumnIndex("content"));
            bg.Grade = cursor.getInt(cursor.getColumnIndex("place"));
            bg.Status = cursor.getString(cursor.getColumnIndex("place_lat"));
            bg.Suggest = cursor.getString(cursor.getColumnIndex("place_lng"));
            list.add(bg);
        }
        return list;
    }

    public static List<DetectionBG> getDetectionBP(Context context, int pageNum, int offset) {
        SQLiteDatabase db = open(context);
        String sql = "select * from GC_BG order by time desc limit " + pageNum + " offset " + offset + ";";
        Cursor cursor = db.rawQuery(sql, null);
        List<DetectionBG> list = new ArrayList<DetectionBG>();
        while (cursor.moveToNext()) {
            DetectionBG bg = new DetectionBG();
            bg.ResultID = cursor.getString(cursor.getColumnIndex("_id"));
            bg.BG0 = cursor.getFloat(cursor.getColumnIndex("bg0"));
            bg.BG1 = cursor.getFloat(cursor.getColumnIndex("bg1"));
            bg.DoctorComment = cursor.getString(cursor.getColumnIndex("content"));
            bg.Grade = cursor.getInt(cursor.getColumnIndex("place"));
            bg.Status = cursor.getString(cursor.getColumnIndex("place_lat"));
            bg.Suggest = cursor.getString(cursor.getColumnIndex("place_lng"));
            list.add(bg);
        }
        return list;
    }

    public static List<DetectionBG> getDetectionBF(Context context, int pageNum, int offset) {
        SQLiteDatabase db = open(context);
        String sql = "select * from GC_BG order by time desc limit " + pageNum + " offset " + offset + ";";
        Cursor cursor = db.rawQuery(sql, null);
        List<DetectionBG> list = new ArrayList<DetectionBG>();
        while (cursor.moveToNext()) {
            DetectionBG bg = new DetectionBG();
            bg.ResultID = cursor.getString(cursor.getColumnIndex("_id"));
            bg.BG0 = cursor.getFloat(cursor.getColumnIndex("bg0"));
            bg.BG1 = cursor.getFloat(cursor.getColumnIndex("bg1"));
            bg.DoctorComment = cursor.getString(cursor.getColumnIndex("content"));
            bg.Grade = cursor.getInt(cursor.getColumnIndex("place"));
            bg.Status = cursor.getString(cursor.getColumnIndex("place_lat"));
            bg.Suggest = cursor.getString(cursor.getColumnIndex("place_lng"));
            list.add(bg);
        }
        return list;
    }

    public static List<DetectionBG> getDetectionHW(Context context, int pageNum, int offset) {
        SQLiteDatabase db = open(context);
        String sql = "select * from GC_BG order by time desc limit " + pageNum + " offset " + offset + ";";
        Cursor cursor = db.rawQuery(sql, null);
        List<DetectionBG> list = new ArrayList<DetectionBG>();
        while (cursor.moveToNext()) {
            DetectionBG bg = new DetectionBG();
            bg.ResultID = cursor.getString(cursor.getColumnIndex("_id"));
            bg.BG0 = cursor.getFloat(cursor.getColumnIndex("bg0"));
            bg.BG1 = cursor.getFloat(cursor.getColumnIndex("bg1"));
            bg.DoctorComment = cursor.getString(cursor.getColumnIndex("content"));
            bg.Grade = cursor.getInt(cursor.getColumnIndex("place"));
            bg.Status = cursor.getString(cursor.getColumnIndex("place_lat"));
            bg.Suggest = cursor.getString(cursor.getColumnIndex("place_lng"));
            list.add(bg);
        }
        return list;
    }

    /**
     * Pages GC_Activity the same way, latest time first; each column is read as text except
     * max_count, which is read as an int.
     */
    public static List<ActivityInfo>getActivityInfo(Context context, int pageNum, int offset) {
        SQLiteDatabase db = open(context);
        String sql = "select * from GC_Activity order by time desc limit " + pageNum + " offset " + offset + ";";
        Cursor cursor = db.rawQuery(sql, null);
        List<ActivityInfo> list = new ArrayList<ActivityInfo>();
        while (cursor.moveToNext()) {
            ActivityInfo activityInfo = new ActivityInfo();
            activityInfo.ActivityID = cursor.getString(cursor.getColumnIndex("_id"));
            activityInfo.ActivityTitle = cursor.getString(cursor.getColumnIndex("title"));
            activityInfo.ActivityContent = cursor.getString(cursor.getColumnIndex("content"));
            activityInfo.ActivityPlace = cursor.getString(cursor.getColumnIndex("place"));
            activityInfo.ActivityPlaceLat = cursor.getString(cursor.getColumnIndex("place_lat"));
            activityInfo.ActivityPlaceLng = cursor.getString(cursor.getColumnIndex("place_lng"));
            activityInfo.Organizer = cursor.getString(cursor.getColumnIndex("origanizer"));
            activityInfo.MaxSubsCount = cursor.getInt(cursor.getColumnIndex("max_count"));
            activityInfo.ActivityType = cursor.getString(cursor.getColumnIndex("type"));
            activityInfo.ActivityTime = cursor.getString(cursor.getColumnIndex("time"));
            activityInfo.Fees = cursor.getString(cursor.getColumnIndex("fees"));
            activityInfo.FeesExplain = cursor.getString(cursor.getColumnIndex("fees_explain"));
            activityInfo.Images = cursor.getString(cursor.getColumnIndex("images"));
            activityInfo.ServerAddress = cursor.getString(cursor.getColumnIndex("server_address"));
            activityInfo.Tips = cursor.getString(cursor.getColumnIndex("tips"));
            activityInfo.BeginTime = cursor.getString(cursor.getColumnIndex("begin_time"));
            activityInfo.EndTime = cursor.getString(cursor.getColumnIndex("end_time"));
            activityInfo.JoinWay = cursor.getString(cursor.getColumnIndex("join_way"));
            activityInfo.Status = cursor.getString(cursor.getColumnIndex("status"));
            activityInfo.TS = cursor.getString(cursor.getColumnIndex("ts"));
            list.add(activityInfo);
        }
        return list;
    }

    public SQLiteDatabase openDatabase() {
        return null;
    }
}
