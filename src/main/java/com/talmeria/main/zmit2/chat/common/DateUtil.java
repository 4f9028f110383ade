/*
 * Turns timestamps and durations into display strings for chat screens: clock times, "yesterday"
 * labels, weekday names, relative times such as minutes ago, and audio or video lengths. Most
 * helpers format through ToRegTime, which builds a new SimpleDateFormat per call. The long-based
 * methods take epoch milliseconds; ToChatTime2 and ToChatTime3 parse epoch seconds from a string
 * and return "" when parsing fails.
 */
package com.talmeria.main.zmit2.chat.common;

import android.util.Log;

import com.talmeria.main.AppApplication;
import com.talmeria.mainChina.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	private static final SimpleDateFormat dateFormater = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private static final SimpleDateFormat dateFormater2 = new SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * 按照特定格式获取当前日期并以字符串返回
	 * 
	 * @param format
	 * @return String
	 */
	public static String getFormatDate(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date());
	}

	/**
	 * 获取视频的时长 10'xx
	 * 
	 * @param length 时长
	 * @return String
	 */

	public static String formatVideoLength(int length) {

		// Pads the length to two digits, so 5 becomes "05", and inserts it into the rcd_video_time
		// string resource.
		return AppApplication.getApp().getResources().getString(R.string.rcd_video_time,  String.format("%02d",length));

	}
	/**
	 * 根据时长数字的位数格式化语音时长为 00:ss
	 * 
	 * @param time
	 * @return String
	 */

	public static String formatAudioLength(int time){

		String strTime = "" +time ;
		String s;
		// The case is chosen by how many digits the value has. For example, 3000 has 4 digits and
		// gives "00:03", and 15000 gives "00:15". Values of 3 digits or more than 5 digits fall to
		// "00:00".
		switch (strTime.length()) {
		case 2:
			s="00:00";
			break;
		case 4:
			s="00:0" + strTime.subSequence(0,1);
			break;
		case 5:
			s="00:" + strTime.subSequence(0,2);
			break;  

		default:
			s="00:00";
		}

		return s;

	}
	public String TimeStamp2Date(String timestampString, String formats) {

		// The string holds seconds; multiplying by 1000 gives the milliseconds Date expects.
		Long timestamp = Long.parseLong(timestampString) * 1000;
		String date = new SimpleDateFormat(formats)
				.format(new Date(timestamp));
		return date;
	}
	public static String ToChatTime(long time){
		long nowtime = System.currentTimeMillis();
		long timeLong = nowtime - time;

		// day counts whole 24-hour periods, not calendar days: 23:00 yesterday seen at 08:00 today
		// gives day 0. year is 0 while fewer than 365 days have passed.
		long day = timeLong / 1000 / 60 / 60 / 24;
		long year = timeLong / 1000 / 60 / 60 / 24 / 365;

		String time_str;
		if (day == 0) {
			time_str = ToRegTime(time, " HH:mm ");
		} else if (day == 1) {
			time_str = "昨天  " + ToRegTime(time, " HH:mm ");
		} else if (day > 1 && year == 0) {
			time_str = ToRegTime(time, " MM-dd HH:mm ");
		} else {
			time_str = ToRegTime(time, " yyyy-MM-dd HH:mm ");
		}
		return time_str;
	}
	
	public static String ToMsgTime(long time){
		long nowtime = System.currentTimeMillis();
		long timeLong = nowtime - time;

		long day = timeLong / 1000 / 60 / 60 / 24;
		long year = timeLong / 1000 / 60 / 60 / 24 / 365;

		String time_str;
		if (day == 0) {
			time_str = ToRegTime(time, " HH:mm ");
		} else if (day == 1) {
			time_str = "昨天  " + ToRegTime(time, " HH:mm ");
		} else if (day > 6 && year == 0) {
			// Days 2 to 6 are checked after the day > 6 branch and show a weekday name instead of
			// a date.
			time_str = ToRegTime(time, " MM-dd HH:mm ");
		} else if(day > 1 && year == 0 && day <=6){
			// This overload ignores its pattern argument and returns only the weekday name.
			time_str = ToMsgTime(time, "yyyy-MM-dd");
		}else {
			time_str = ToRegTime(time, " yyyy-MM-dd HH:mm ");
		}
		return time_str;
	}
	
	public static String ToChatTime2(String time) {
		try {
			long timeF = Long.parseLong(time);
			SimpleDateFormat format1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			long nowtime = System.currentTimeMillis();
			// Builds today's 23:59:59 in seconds. Counting whole days back from that point gives
			// calendar days: 23:00 yesterday is 24h59m59s earlier, so day is 1.
			String time1 = ToRegTime(nowtime, "yyyy-MM-dd 23:59:59");
			Date date = format1.parse(time1);
			long time23 = date.getTime() / 1000;
			long day = (time23 - timeF) / 60 / 60 / 24;
			Log.e("--hehe--", " time " + time + "  time1  " + time1
					+ "  time23  " + time23 + " day " + day + " timeF " + timeF);
			String time_str;
			if (day == 0) {
				time_str = ToRegTime(timeF * 1000, "HH:mm");
				Log.e("time_str", "time_str  " + time_str);
				return time_str;

			} else if (day == 1) {
				return "昨天";

			} else  {
				time_str = ToRegTime(timeF * 1000, "yyyy-MM-dd");
				Log.e("time_str", "time_str  " + time_str);
				return time_str;

			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}
	public static String ToChatTime3(String time){
		String time_str = "";
		try {
			long timeF = Long.parseLong(time);
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long nowtime = System.currentTimeMillis();
			String time1 = ToRegTime(nowtime, "yyyy-MM-dd 23:59:59");
			Date date = format1.parse(time1);
			long time23 = date.getTime()/1000;//今天23:59:59

			String time2 = ToRegTime(nowtime, "yyyy-MM-dd HH:mm:ss");
			Date date2 = format1.parse(time2);
			long currentTime = date2.getTime()/1000;//当前时间

			// Produces 31 December of the current year at the current time of day. A year value of
			// 0 means the timestamp is less than 365 days before that point.
			String time3 = ToRegTime(nowtime, "yyyy-12-31 HH:mm:ss");
			Date date3 = format1.parse(time3);
			long currenYear = date3.getTime()/1000;//今年12月31日

			long day = (time23-timeF) / 60 / 60 / 24;

			long timelong = currentTime - timeF;
			long hour = timelong/60/60;
			long minute = timelong/60;
			long year = (currenYear - timeF) /60 / 60 / 24/365;

			Log.e("msg","year"+ year +  "hour" + hour+"minute" + minute);

			Log.e("--hehe--", " time " + time + "  time1  " + time1 + "  time23  " + time23 +
					" day " + day + " timeF " + timeF);
			// Timestamps in the future or less than a minute old both show as "just now".
			if (minute == 0 || minute < 0) {
				return  "刚刚";
			} else if (minute != 0 && minute < 60) {
				return minute + "分钟前";
			} else if (hour >= 1 && day == 0) {
				time_str = ToRegTime(timeF * 1000, "HH:mm");
				return time_str;
			} else if (day == 1 ) {
				return "昨天";

			} else if(day == 2){
				return "前天";
			}else{
				if (year == 0) {
					time_str = ToRegTime(timeF * 1000, "MM月dd日");
					return time_str;
				}else{
					time_str = ToRegTime(timeF * 1000, "yyyy年MM月dd日");
					return time_str;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * 时间转化为字符串
	 * @param  time
	 * @param  reg
	 * @return String
	 */
	public static String ToRegTime(long time,String reg){
		Date date = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat(reg);
		String time_str = format.format(date);
		return time_str;
	}

	
	public static String ToMsgTime(long time,String reg){
		Date date = new Date(time);
		String time_str = getWeekOfDate(date);
		return time_str;
	}

	public static String getWeekOfDate(Date dt) {
        String[] weekDays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes weekDays
        // directly.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
	}
	
	/**
	 * 将字符串转位日期类型
	 * 
	 * @param sdate
	 * @return
	 */
	public static Date toDate(String sdate) {
		Date date = null;
		try {
			// On a parse failure the exception is swallowed and null is returned.
			date = dateFormater.parse(sdate);
		} catch (ParseException e) {
		}
		return date;
	}
	 
	
	
	
}
