/*
 * Converts between dates, epoch milliseconds and strings using shared SimpleDateFormat patterns,
 * and builds Chinese relative-time labels. parseDate(String, String) is the central parser. Most
 * helpers that take a string route through it, and when no pattern is given it normalizes Chinese
 * date markers and picks a shared format by counting colons. The formatDisplayTime family compares
 * a date against the current instant, local midnight today and January 1 of this year to choose a
 * label. Failures are logged and become null, an empty string, the current time or the unchanged
 * input rather than being thrown.
 */
package com.gc.app.jsk.util;

import android.annotation.SuppressLint;
import android.util.Log;

import com.gc.app.common.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class TimeTool {
	/**
	 * Shared patterns reused by the helpers below, all in the default locale and default time
	 * zone.
	 */
	public static final SimpleDateFormat DateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
	public static final SimpleDateFormat DateTimeFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
	public static final SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
	public static final SimpleDateFormat DateFormat3 = new SimpleDateFormat("yyyy-MM",Locale.getDefault());
	public static final SimpleDateFormat DateTimeShortFormat = new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault());
	public static final SimpleDateFormat DateFormat4 = new SimpleDateFormat("HH:mm",Locale.getDefault());
	/**
	 * Returns seven timestamps Monday through Sunday of the week containing time, each keeping
	 * time's clock time, found by stepping whole 24-hour blocks from time.
	 */
	public static long[]  getWeekDates(long time){
		Date d = new Date(time);
		long[] weekDates =new long [7];
		int weekDay = d.getDay();
		switch(weekDay){
		// Sunday is the last slot, so time lands at index 6 and index 0 is six days earlier.
		case 0:
			for(int i=0;i<7;i++){
				weekDates[i] = time - 86400000L  * (6-i)  ;
			}
			break;
		default:
			for(int i=0;i<7;i++){
				// Index weekDay-1 equals time itself; for Wednesday (weekDay 3) index 0 is time
				// minus two days and index 6 is time plus four.
				if(i<weekDay)
					weekDates[i]=time-86400000L  * (weekDay - i-1)  ;
				else
					weekDates[i]=time+86400000L  * (i+1-weekDay)  ;
			}
			break;
		}
		return weekDates;
	}
	/**
	 * Reads strings shaped like getDateString4's output. The number must be followed by a space,
	 * because substring with an indexOf of -1 throws.
	 */
	public static Date parseDateStr(String dateStr){
		String number = dateStr.substring(0, dateStr.indexOf(" ")); ///获取数字
		Calendar calendar = Calendar.getInstance();
		if(dateStr.indexOf("岁") > 0 ){
			// Moves today back by that many calendar years, so "3 岁" gives today's date three
			// years ago.
			calendar.set(Calendar.YEAR , calendar.get(Calendar.YEAR) - Integer.parseInt(number));
		}else if(dateStr.indexOf("个月") > 0 ){
			// Subtracts one less than the number because getDateString4 reports the month index
			// plus one; "5 个月" moves back four months.
			calendar.set(Calendar.MONTH , calendar.get(Calendar.MONTH) - Integer.parseInt(number) + 1);
		}else{
			return null;
		}
		return calendar.getTime();
	}
	/**
	 * A string that StringUtil.isNumeric accepts is treated as epoch milliseconds; anything else
	 * goes to pattern parsing.
	 */
	public static Date parseDate(String dateStr){
		if(StringUtil.isNumeric(dateStr)){
			return new Date(Long.valueOf(dateStr));
		} 
		return parseDate(dateStr, null);
	}
	/**
	 * An explicit pattern is used as given; otherwise the string is normalized and a shared format
	 * is chosen. Returns null for null, empty or unparseable input.
	 */
	public static Date parseDate(String dateStr,String date_format){
		if(dateStr!=null && dateStr.length()>0){
			SimpleDateFormat dtFormat = null;
			if(date_format!=null && date_format.length()!=0){
				dtFormat = new SimpleDateFormat(date_format, Locale.getDefault());
			}else{
				if(dateStr.indexOf('年')>0){
					// For example, "2020年1月2日 3时4分" becomes "2020-1-2 3:4" after both
					// replacements. Because it has one colon, it is parsed with DateTimeFormat2.
					dateStr = dateStr.replace('年','-').replace('月','-').replace('日',' ').replaceAll("  "," ").trim();
				}
				if(dateStr.indexOf('时')>0){
					// "3时4分5秒" becomes "3:4:5", since 分 turns into a colon only when seconds
					// follow; without 秒, 分 becomes a space that trim removes.
					dateStr = dateStr.replace('时',':').replace('分', dateStr.indexOf('秒')>0 ? ':' : ' ').replace('秒',' ').trim();
				}
				// No colon selects the date-only format, one colon selects minutes, two or more
				// select seconds.
				int pos = dateStr.indexOf(':');
				if(pos == -1){
					dtFormat = DateFormat;
				}else{
					if(dateStr.indexOf(':',pos+1)==-1){
						dtFormat = DateTimeFormat2;
					}else{
						dtFormat = DateTimeFormat;
					}
				}

			}

			try {
				return dtFormat.parse(dateStr);
			} catch (Exception ex) {
				Log.e("parseDate()", dateStr, ex);
			}
		}
		return null;
	}
	/**
	 * Parses "HH:mm"; the result sits on the epoch day, and null is returned on failure.
	 */
	public static Date toDate4(String dateStr){
		Date dt = null;
		try{
			dt = DateFormat4.parse(dateStr);
		}catch(Exception ex){
			Log.e("toDate4()", dateStr, ex);
		}
		return dt;
	}
	/**
	 * Falls back to the current time, so callers never get null.
	 */
	public static Date strToDate(String dateStr){
		Date dt = parseDate(dateStr,null);
		return dt == null?new Date():dt;
	}
	public static Date toDate3(String dateStr){
		Date dt = null;
		try{
			dt = DateFormat3.parse(dateStr);
		}catch(Exception ex){
			Log.e("toDate3()", dateStr, ex);
		}
		return dt;
	}
	public static String getDateString3(Date dt) {
		return DateFormat3.format(dt);
	}
	public static String getDateString(Date dt) {
		return DateFormat.format(dt);
	}
	/**
	 * Years are the plain difference of calendar years, so a date in last December already gives
	 * "1 岁".
	 */
	public static String getDateString4(Date dt) {
		if(dt!=null){
			Calendar calendar = Calendar.getInstance();
			Calendar calendar2 = Calendar.getInstance();
			calendar2.setTime(dt);
			int year = calendar.get(Calendar.YEAR) - calendar2.get(Calendar.YEAR);
			if(year > 0){
				return year+" 岁";
			}else{
				// The millisecond gap is read as a date after the epoch, and its zero-based month
				// plus one is shown; a 40-day gap lands in February, giving "2 个月".
				calendar.setTimeInMillis(calendar.getTimeInMillis() - calendar2.getTimeInMillis());
				int month =  calendar.get(Calendar.MONTH);
				return (month+1) +" 个月";
			}
		}else{
			return "";
		}
	}
	/**
	 * Input must match yyyy-MM-dd HH:mm:ss; a parse failure yields an empty string, but a null or
	 * invalid target pattern throws from the constructor.
	 */
	public static String formatDateString(String date,String format){
		String strDate ="";
		if (date != null && date.length()>0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdf1 = new SimpleDateFormat(format);
			Date date1;
			try {
				date1 = sdf.parse(date);
				strDate =sdf1.format(date1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return strDate;
	}
	public static String getDateTimeString(Date dt) {
		return DateTimeFormat.format(dt);
	}
	public static String getShortDateTimeString(Date dt) {
		return DateTimeShortFormat.format(dt);
	}
	public static String getShortDateTimeString(String dateStr) {
		if(dateStr == null || dateStr.length()==0){
			return "";
		}
		Date d = parseDate(dateStr);
		if(d!=null){
			dateStr = getShortDateTimeString(d);
		}
		// Unparseable input is returned unchanged.
		return dateStr;
	}
	//显示本地美观时间
	public static String formatDisplayTime(String dateStr,String date_format) {
	    if(dateStr == null || dateStr.length()==0){
	        return "";
        }
        try{
        	Date date = parseDate(dateStr,date_format);
        	if(date!=null){
        		dateStr = formatDisplayTimeAddNull(date);
        	}
		} catch (Exception ex) {
			Log.e("formatDisplayTime()", dateStr, ex);
		}
        // When parsing yields null the caller gets the original string back.
        return dateStr;
    }
    /**
     * Picks a label in order: before this year, under a minute, under an hour, earlier today,
     * yesterday, then whole days since the date's midnight.
     */
    public static String formatDisplayTimeAddNull(Date date){
		if(date==null){
			return "";
		}
		int hr = 3600000;
		int oneDay = hr * 24;
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
		SimpleDateFormat dateFormat = DateFormat;
		try {
			Date now_dt = new Date();
			// Formatting and reparsing truncates now to January 1 and to today's midnight in the
			// default zone.
			Date now_year = new Date(yearFormat.parse(yearFormat.format(now_dt)).getTime());
			Date now_date = new Date(dateFormat.parse(dateFormat.format(now_dt)).getTime());
			Date yestoday = new Date(now_date.getTime() - oneDay);
			SimpleDateFormat mdFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());
			long timeDiff = now_dt.getTime() - date.getTime();
			// Future dates give a negative difference and fall into the under-a-minute label when
			// they are in this year.
			if (date.before(now_year)) {
				return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(date);
			} else if (timeDiff < 60000L) {
				return "刚刚";
			} else if (timeDiff < hr) {
				// Integer division truncates first, so 150000 ms shows 2 minutes.
				return (int) Math.ceil(timeDiff / 60000L) + "分钟前";
			} else if (timeDiff < oneDay) {
				if(date.after(now_date)){
					return (int) Math.ceil(timeDiff / hr) + "小时前";
				}
				if(date.after(yestoday) && date.before(now_date)){
					return "昨天  " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
				}
			}
			// Counts from the date's midnight: a date three days ago at 15:00, checked at 10:00,
			// gives 3 days 10 hours, so dayDiff is 3.
			long testDayTime = dateFormat.parse(dateFormat.format(date)).getTime();
			int dayDiff = (int) ((now_dt.getTime() - testDayTime) / 3600L / 24L / 1000L);
			switch (dayDiff) {
			case 1:
				return "昨天 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
			case 2:
				return "前天 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
			case 3:
				return "三天前";
			case 4:
				return "四天前";
			case 5:
				return "五天前";
			case 6:
				return "六天前";
			default:
				// From 7 to 30 days shows whole weeks, for example 20 days gives 2.
				if (dayDiff <= 30) {
					return (dayDiff / 7 +"周前 ");
				} else {
					return mdFormat.format(date);
				}
			}
		} catch (Exception ex) {
		Log.e("formatDisplayTime()", DateTimeFormat.format(date), ex);
		}
		return "";
	}
	//显示本地美观时间
	public static String formatDisplayTime2(String dateStr,String date_format) {
	    if(dateStr == null || dateStr.length()==0){
	        return "";
        }
        try{
        	Date date = parseDate(dateStr,date_format);
        	if(date!=null){
        		// The pattern is passed on, but the Date overload only checks whether it is empty.
        		dateStr = formatDisplayTime2(date,date_format);
        	}
		} catch (Exception ex) {
			Log.e("formatDisplayTime()", dateStr, ex);
		}
        return dateStr;
    }
	/**
	 * Same rules as formatDisplayTimeAddNull, with no spaces after the yesterday labels and no
	 * trailing space on weeks.
	 */
	public static String formatDisplayTime(Date date) {
		if(date==null){
			return "";
		}
		int hr = 3600000;
		int oneDay = hr * 24;
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
		SimpleDateFormat dateFormat = DateFormat;
	    try {
	    	Date now_dt = new Date();
	    	Date now_year = new Date(yearFormat.parse(yearFormat.format(now_dt)).getTime());
	    	Date now_date = new Date(dateFormat.parse(dateFormat.format(now_dt)).getTime());
	    	Date yestoday = new Date(now_date.getTime()-oneDay);
	    	SimpleDateFormat mdFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());
	        long timeDiff = now_dt.getTime()-date.getTime();
	        if(date.before(now_year)){
	        	return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(date);
			}else if (timeDiff < 60000L) {
				return "刚刚";
			}else if (timeDiff < hr) {
				return (int) Math.ceil(timeDiff / 60000L)
						+ "分钟前";
			}else if (timeDiff < oneDay) {
	            if(date.after(now_date)){
	            	return (int) Math.ceil(timeDiff / hr) + "小时前";
	            }
	            if(date.after(yestoday) && date.before(now_date)){
	            	return "昨天" + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
	            }
	        }
	        long testDayTime = dateFormat.parse(dateFormat.format(date)).getTime();
	        int dayDiff = (int) ((now_dt.getTime()- testDayTime) / 3600L/24L/1000L);
	        switch (dayDiff) {
			case 1:
				return "昨天" + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
			case 2:
				return "前天" + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
			case 3:
				return "三天前";
			case 4:
				return "四天前";
			case 5:
				return "五天前";
			case 6:
				return "六天前";
			default:{
				if (dayDiff <= 30) {
					return (dayDiff / 7 +"周前");
				} else {
					return mdFormat.format(date);
				}
			}}
	    } catch (Exception ex) {
	        Log.e("formatDisplayTime()", DateTimeFormat.format(date), ex);
	    }
	    return "";
	}

	/**
	 * Same rules, but the 3-to-6-day labels add month and day, and the week label adds the full
	 * date.
	 */
	public static String formatDisplayTimeAddDate(Date date) {
		if(date==null){
			return "";
		}
		int hr = 3600000;
		int oneDay = hr * 24;
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
		SimpleDateFormat dateFormat = DateFormat;
		try {
			Date now_dt = new Date();
			Date now_year = new Date(yearFormat.parse(yearFormat.format(now_dt)).getTime());
			Date now_date = new Date(dateFormat.parse(dateFormat.format(now_dt)).getTime());
			Date yestoday = new Date(now_date.getTime() - oneDay);
			SimpleDateFormat mdFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());
			long timeDiff = now_dt.getTime() - date.getTime();
			if (date.before(now_year)) {
				return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(date);
			} else if (timeDiff < 60000L) {
				return "刚刚";
			} else if (timeDiff < hr) {
				return (int) Math.ceil(timeDiff / 60000L) + "分钟前";
			} else if (timeDiff < oneDay) {
				if (date.after(now_date)) {
					return (int) Math.ceil(timeDiff / hr) + "小时前";
				}
				if(date.after(yestoday) && date.before(now_date)){
					return "昨天" + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
				}
			}
			long testDayTime = dateFormat.parse(dateFormat.format(date)).getTime();
			int dayDiff = (int) ((now_dt.getTime() - testDayTime) / 3600L / 24L / 1000L);
			switch (dayDiff) {
				case 1:
					return "昨天" + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
				case 2:
					return "前天" + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
				case 3:
					return "三天前 " + new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(date);
				case 4:
					return "四天前 " + new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(date);
				case 5:
					return "五天前 " + new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(date);
				case 6:
					return "六天前 " + new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(date);
				default:
					if (dayDiff <= 30) {
						return (dayDiff / 7 +"周前 "+new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(date));
					} else {
						return mdFormat.format(date);
					}
			}
		} catch (Exception ex) {
			Log.e("formatDisplayTime()", DateTimeFormat.format(date), ex);
		}
		return "";
	}

	//显示本地美观时间
	public static String formatDisplayTime2(Date date,String format) {
		if(date==null){
			return "";
		}
		int hr = 3600000;
		int oneDay = hr * 24;
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
		SimpleDateFormat dateFormat = DateFormat;
		try {
			Date now_dt = new Date();
			Date now_year = new Date(yearFormat.parse(yearFormat.format(now_dt)).getTime());
			Date now_date = new Date(dateFormat.parse(dateFormat.format(now_dt)).getTime());
			SimpleDateFormat sdf;
			// Anything before today's midnight shows a yyyy-MM-dd date, whether or not a pattern
			// was given; today or later shows HH:mm.
			if(date.before(now_date)){
				if(format ==null || format.length() ==0){
					sdf =DateFormat;
				}else{
					sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				}
				return sdf.format(date);
			}else{
				sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
				return sdf.format(date);
			}
		} catch (Exception e) {
			Log.e("formatDisplayTime2()", DateTimeFormat.format(date), e);
		}
		return "";
	}

	/**
	 * Compares yyyy-MM-dd strings, so both dates are judged in the default time zone; a null date
	 * throws.
	 */
	public static boolean isSameDay(Date date1,Date date2){
		String ds1 = getDateString(date1);
		String ds2 = getDateString(date2);
		return ds1.equals(ds2);
	}
	@SuppressLint("SimpleDateFormat")
	public static String setToFormat(String date,String format){
		String strDate ="";
		if (date == null||format==null||format.length()==0||date.length()==0) {
			return strDate;
		}
		// An invalid pattern throws here, outside the try. Unparseable input leaves tmpDate null,
		// so formatting fails and the empty string is returned.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			Date tmpDate = TimeTool.parseDate(date);
			strDate = sdf.format(tmpDate);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return strDate;
	}
}
