/*
 * Helpers for the consultation screens: one tells whether a consult screen is on top, one loads
 * stored chat history without duplicates, and one orders messages by time.
 */
package com.gc.app.jsk.ui.activity.consult.util;

import android.content.Context;

import com.gc.app.common.util.Helper;
import com.gc.app.jsk.db.DBManager;
import com.gc.app.jsk.entity.ChatMessage;
import com.gc.app.jsk.ui.activity.consult.ConsultSingleActivity;
import com.gc.app.jsk.ui.activity.mine.MyConsultActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ConsultHelpUtil {

	/**
	 * 当前服务是否前台运行
	 */
	public static boolean isConsultingForeground(Context context){
		// The result is true only when the top activity name equals the single-consult or
		// consult-list class name. Because equals is called on the constants, a null top name
		// gives false.
		String topClassName = Helper.getTopActivityName(context);
		String myConsultListClassName = MyConsultActivity.class.getName();
		String consultSingleClassName = ConsultSingleActivity.class.getName();
		if(consultSingleClassName.equals(topClassName) || myConsultListClassName.equals(topClassName)){//就诊在前台
			return true;
		}
		return false;
	}
	
	/**
	 * 获取消息的历史记录
	 * @param context
	 * @param time
	 * @param orderNo
	 * @return
	 */
	public static List<ChatMessage> getHistoryMessages(Context context, String orderNo, String time){
		// Reads the stored records for the order relative to the given time, with 5 as the last
		// argument, and then removes repeats.
		List<ChatMessage> historyMsgs = DBManager.getConsultingRecord(context, orderNo, time, 5);
		historyMsgs = removeRepeat(historyMsgs);
		return historyMsgs;
	}
	
	/**
	 * 去除重复
	 * @param list
	 * @return
	 */
	private static List<ChatMessage> removeRepeat(List<ChatMessage> list){
		// ChatMessage.equals decides what counts as a duplicate, and the first copy is kept in its
		// original order. The iterator also removes repeats from the list that was passed in, so
		// that list ends up free of duplicates as well.
		List<ChatMessage> realList = new ArrayList<ChatMessage>();
		Iterator<ChatMessage> iterator = list.iterator();
		while(iterator.hasNext()){
			ChatMessage chatMsg = iterator.next();
			if(realList.contains(chatMsg)){
				iterator.remove();
			}else{
				realList.add(chatMsg);
			}
		}
		return realList;
	}
	
	/**
	 * 消息记录排序
	 * @param list
	 */
	public static void sortChatMessage(List<ChatMessage> list){
		
		Collections.sort(list, new Comparator<ChatMessage>(){

			@Override
			public int compare(ChatMessage lhs, ChatMessage rhs) {
				// Numeric timestamps are used only when neither is -1. Otherwise the getTime
				// values are compared as strings, so a ts of 5 against -1 falls back to the string
				// comparison.
				if(lhs.getTs() != -1 && rhs.getTs() != -1){
					return Long.compare(lhs.getTs(), rhs.getTs());
				}
				return lhs.getTime().compareTo(rhs.getTime());
			}
		});
	}
}
