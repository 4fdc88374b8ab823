/*
 * Represents a message as a HashMap of string keys, with typed helpers for the msgType,
 * subMsgType, version and createTime entries. put is overridden so that a null value removes the
 * key instead of storing null. Every typed setter goes through put or remove, so an entry set to
 * null and an entry never set look the same to readers.
 */
package com.gc.app.jsk.entity;

import java.util.Date;
import java.util.HashMap;

public class RequestMessage extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public RequestMessage() {
    }

    /**
     * Stamps the current time in whole seconds by integer division, so 1700000000123 ms becomes
     * createTime "1700000000".
     */
    public RequestMessage(String msgType) {
        setMsgType(msgType);
        setCreateTime(System.currentTimeMillis() / 1000);
    }

    public RequestMessage(String msgType, Long createTime) {
        setMsgType(msgType);
        setCreateTime(createTime);
    }

    /**
     * Stored as a decimal String, not a Long, so get("createTime") returns a String. A null
     * argument removes the entry.
     */
    public void setCreateTime(Long createTime) {
        if (createTime == null)
            remove("createTime");
        else
            put("createTime", String.valueOf(createTime));
    }

    /**
     * Milliseconds become seconds by integer division, which drops the fraction: a Date at 1500 ms
     * gives createTime "1".
     */
    public void setCreateDate(Date date) {
        if (date == null)
            remove("createTime");
        else
            setCreateTime(date.getTime() / 1000);
    }

    public String getMsgType() {
        return (String) get("msgType");
    }

    public void setMsgType(String msgType) {
        put("msgType", msgType);
    }

    public String getSubMsgType() {
        return (String) get("subMsgType");
    }

    public void setSubMsgType(String subMsgType) {
        put("subMsgType", subMsgType);
    }

    /**
     * Stored as a boxed Integer, unlike createTime, which is stored as a String.
     */
    public void setVersion(int version) {
        put("version", version);
    }

    /**
     * With a null value it returns what remove returned, which is the previous value or null if
     * the key was absent.
     */
    @Override
    public Object put(String key, Object value) {
        return value == null ? remove(key) : super.put(key, value);
    }

}
