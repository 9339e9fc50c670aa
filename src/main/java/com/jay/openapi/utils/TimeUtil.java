/*
 * Converts between epoch milliseconds, second counts, 'm:ss' or 'h:m:s' strings and display text,
 * some of it with Korean unit suffixes. The date formatters build a new SimpleDateFormat on each
 * call and use the device's default time zone, so their results shift with that setting.
 * getTimeDiff turns a 14-digit yyyyMMddHHmmss stamp, the layout millToTimeFormatFull produces,
 * into a relative age. getPartialAddress, the last method, shortens a space-separated address
 * string.
 */
package com.jay.openapi.utils;

import android.annotation.SuppressLint;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	
    /**
     * Suffixes that getTimeDiff appends to the largest nonzero unit of elapsed time.
     */
    private static final String TIME_SECONDS_TEXT = "초전";
    private static final String TIME_MINUTES_TEXT = "분전";
    private static final String TIME_HOURS_TEXT = "시간전";
    private static final String TIME_DAYS_TEXT = "일전";
    
	/**
	 * MillSecond를 시간포맷으로 변경
	 * 
	 * @param millTime MillSecond 시간
	 * 
	 * @return 시간포맷
	 */
	public static String millToTimeFormatFull(long millTime) {

		// Produces a 14-digit year-to-second stamp, the layout getTimeDiff accepts and the one
		// LogUtil puts in front of file lines; Locale.US keeps the digits ASCII.
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		String timeFormat = simpleDate.format(new Date(millTime));

		return timeFormat;
	}
	
	public static String millToTimeFormatDate(long millTime) {
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd", Locale.US);
		String timeFormat = simpleDate.format(new Date(millTime));
		return timeFormat;
	}

	/**
	 * MillSecond를 시간포맷으로 변경
	 * 
	 * @param millTIme MillSecond 시간
	 * 
	 * @return 시간포맷
	 */
	public static String millToTimeForamt(long millTIme) {

		// Gives 24-hour hours and minutes; getMiniEPGTimeFormat joins two of these as 'HH:mm ~
		// HH:mm'.
		SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm", Locale.US);
		String timeFormat = simpleDate.format(new Date(millTIme));

		return timeFormat;
	}

	/**
	 * 시간 진행 퍼센트
	 * 
	 * @param startTime 시작시간
	 * @param endTime   종료시간
	 * @param currentTime  현재시간
	 * 
	 * @return 퍼센트계산
	 */
	public static int getPecentTime(long startTime, long endTime, long currentTime) {
		// 경과된 시간
		long diffTime = currentTime - startTime;
		// Percent elapsed: start 0, end 200 and current 50 give 50*100/200 = 25; multiplying
		// before dividing keeps integer precision.
		long allcomTime = endTime - startTime;
		long pecent = 0;
		// A zero span or zero elapsed time returns 0. The result is not clamped, so a current time
		// past the end gives more than 100, and one before the start gives a negative value.
		if(allcomTime != 0 && diffTime !=0){
			pecent = (diffTime * 100) / allcomTime;	
		}
		
		return (int) pecent;
	}
	
	public static String getMiniEPGTimeFormat(long startTime, long endTime) {
		String startTimeString = millToTimeForamt(startTime);
		String endTimeString = millToTimeForamt(endTime);
		
		return String.format("%s ~ %s", startTimeString, endTimeString);
	}

	public static String getTimeDiff(String currentTime){
		
		// Only a 14-character string is parsed; anything else, including null, returns null. The
		// pattern uses the default locale and time zone.
		if(currentTime != null && currentTime.length()==14){
			String date = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	
			//입력 시간을 Date 로 변환
			Date nowTimeDate = sdf.parse(currentTime,new ParsePosition(0));
			// Fallback text 'M월 d일' from the parsed date, kept when the difference is under one
			// second or the stamp lies in the future.
			date = (nowTimeDate.getMonth()+1) +"월 "+nowTimeDate.getDate() +"일";
	    	
			//하루기준
	    	long ddayTime= 24 * 60 * 60 * 1000;
	    	//한시간 기준
	    	long dHourTime= 60 * 60 * 1000;
	    	//1분 기순
	    	long dMinTime= 60 * 1000;
	    	//초단위
	    	long dSecTime = 1000;
			// Elapsed milliseconds are split into whole days plus the hour, minute and second
			// remainders. For example, 90,061,000 ms is 1 day, giving '1일전', and 3,725,000 ms is 1
			// hour, giving '1시간전'.
			long diffTime = nowTimeDate.getTime() ;
			long CurrentTime = System.currentTimeMillis();
			
			//현시간 구하기
			diffTime = CurrentTime - diffTime;
			
			//초 단위 구하기
			int secTime = (int) (diffTime /dSecTime) %60;
			//분 단위 구하기
			int minTime = (int) ((diffTime / dMinTime) % 60);
			//시간 단위 구하기
			int hourTime = (int) ((diffTime / dHourTime) % 24);
			//일 단위 구하기
		    int diffDay =  (int) (diffTime / ddayTime);
		    
		    // Only the largest nonzero unit is reported; smaller units are dropped.
		    if(diffDay > 0){
		    	date = diffDay + TimeUtil.TIME_DAYS_TEXT;
		    }else if(hourTime > 0){
		    	date = hourTime + TimeUtil.TIME_HOURS_TEXT;
		    }else if(minTime > 0){
		    	date = minTime + TimeUtil.TIME_MINUTES_TEXT;
		    }else if(secTime > 0){
		    	date = secTime + TimeUtil.TIME_SECONDS_TEXT;
		    }
			
		    return date;
		}else{
			return null;
		}
	}
	
	/**
	 * Turns a whole-second count string into Korean text: 3725 gives '01시간 02분 05초', and 125 gives
	 * '02분 05초'. Zero gives the unpadded '0분0초', and a non-numeric string throws
	 * NumberFormatException.
	 */
	@SuppressLint("DefaultLocale")
	public static String getSecToYoutubeTime(String sec) {
		String retTime = "0분0초";
		int mSec = Integer.parseInt(sec);
		
		int hour = mSec / 3600;
		int min = ((mSec % 3600) / 60);
		int second = mSec % 60;
		
		if (mSec == 0) {
			retTime = "0분0초";
		}
		else {
			if (hour > 0) {
				retTime = String.format("%02d시간 %02d분 %02d초", hour, min, second);
			}
			else {
				retTime = String.format("%02d분 %02d초", min, second);
			}
		}
		
		return retTime;
	}
	
	/**
	 * Uses the same split into 'HH:mm:ss' form, so 3725 gives '01:02:05'; hours are not wrapped at
	 * 24, so 90000 gives '25:00:00'.
	 */
	@SuppressLint("DefaultLocale")
	public static String getSecToTime(String sec) {
		String retTime = "00:00:00";
		int mSec = Integer.parseInt(sec);
		
		int hour = mSec / 3600;
		int min = (mSec % 3600) / 60;
		int second = mSec % 60;

		if (mSec == 0) {
			retTime = "00:00:00";
		}
		else {
			retTime = String.format("%02d:%02d:%02d", hour, min, second);
		}
		
		return retTime;
	}
	
	public static String parseDatekr(long millTime) {
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy년 MM 월 dd일", Locale.US);
		String timeFormat = simpleDate.format(new Date(millTime));

		return timeFormat;
	}
	public static String parseDate(long millTime) {
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
		String timeFormat = simpleDate.format(new Date(millTime));

		return timeFormat;
	}
	
	
	/**
	 * Takes milliseconds, not seconds, and shows at most two units. 3,725,000 ms gives '01시간 02분'
	 * with the seconds dropped, 125,000 ms gives '02분 05초', and 5,000 ms gives '05초'. A nonzero
	 * value under 1000 gives '00초'.
	 */
	public static String parseTimeKr(long millTime) {
		if (millTime == 0) {
			return "0분0초";
		}
		int second = (int) (millTime / 1000) %60;
		int min = (int) ((millTime / 1000) % 3600) / 60;
		int hour = (int) (millTime / 1000) / 3600;
		
		String format;
		if (hour > 0) {
			format = String.format("%02d시간 %02d분", hour, min);
		}
		else if (min > 0) {
			format = String.format("%02d분 %02d초", min, second);
		}
		else {
			format = String.format("%02d초", second);
		}
		return format;
	}
	
	public static String parseTime(long millTime) {
		// 'a' is the AM/PM marker in US form, so 15:05 shows as 'PM 3:05'.
		SimpleDateFormat simpleDate = new SimpleDateFormat("a h:mm", Locale.US);
		String timeFormat = simpleDate.format(new Date(millTime));

		return timeFormat;
	}
	public static String parseTimeFull(long millTime) {
		// hh is the 12-hour clock and no AM/PM marker is added, so 15:05 and 03:05 print the same
		// clock time.
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy.MM.dd hh:mm", Locale.US);
		String timeFormat = simpleDate.format(new Date(millTime));

		return timeFormat;
	}
	/**
	 * Turns 'm:ss' into 'HH:mm:ss': '125:30' gives hour 2, minute 5 and second 30, so '02:05:30'.
	 * Null or empty returns '00:00:00'.
	 */
	public static String getPPLTimeUI(String playTime) {
		int sec = 0;
		int min = 0;
		int hour = 0;
		String retTimeFormat = "00:00:00";

		if(playTime == null || playTime.length() == 0){
			return retTimeFormat;
		}

		// The limit of 2 keeps any further colons inside the second piece, which parseInt then
		// rejects with NumberFormatException.
		String[] timeArr = playTime.split(":",2);

		for(int i =0; i < timeArr.length; i++)
		{
			if(i == 0)
			{
				min = Integer.parseInt(timeArr[0]);
			}
			else if(i == 1)
			{
				sec = Integer.parseInt(timeArr[1]);
			}
		}

		// Only minutes above 60 are split into hours; exactly 60 stays in the minute field as
		// '00:60:ss'.
		if(min > 60){
			hour = min /60;
			min = min %60;
		}
		// 0로 셋팅한 값을 갱신한다.
		retTimeFormat = String.format("%02d:%02d:%02d", hour, min, sec);
		return retTimeFormat;
	}
	
	/**
	 * Fields are read from the left as hours, minutes and seconds, then summed into seconds.
	 * '1:02:05' gives 3600 + 120 + 5 = 3725, and a two-part '2:30' is 2 hours 30 minutes, or 9000.
	 * Null or empty gives 0.
	 */
	public static int getPPLFocusTime(String focusTime) {
		int totalTime = 0;
		int sec = 0;
		int min = 0;
		int hour = 0;
		
		if(focusTime == null || focusTime.length() == 0){
			return totalTime;
		}
		
		String[] timeArr = focusTime.split(":",3);
		for(int i =0; i < timeArr.length; i++)
		{
			if(i == 0)
			{
				hour = Integer.parseInt(timeArr[0]);
			}
			else if(i == 1)
			{
				min = Integer.parseInt(timeArr[1]);
			}
			else if(i == 2)
			{
				sec = Integer.parseInt(timeArr[2]);
			}
		}
		
		// sec 구하기
		totalTime = (hour * 3600 ) + (min * 60) + sec;
		
		return totalTime;
	}
	
	/**
	 * Returns the total seconds of 'm:ss' as a string, so '2:05' gives '125'. A single field
	 * counts as minutes, so '3' gives '180'. Null or empty gives '0'.
	 */
	public static String getPPLPlayTime(String playTime) {
		int totalTime = 0;
		int sec = 0;
		int min = 0;
		
		if(playTime == null || playTime.length() == 0){
			return "0";
		}
		
		String[] timeArr = playTime.split(":",2);
		
		for(int i =0; i < timeArr.length; i++)
		{
			if(i == 0)
			{
				min = Integer.parseInt(timeArr[0]);
			}
			else if(i == 1)
			{
				sec = Integer.parseInt(timeArr[1]);
			}
		}
		
		// sec 구하기
		totalTime = (min * 60) + sec;
		
		return Integer.toString(totalTime);
	}
	

	public static String getPPLCurrentTime() {
		long format = System.currentTimeMillis();
		// Uppercase MM is the month and HH is the 24-hour clock, so this is a
		// year-month-day-hour stamp.
		SimpleDateFormat CurYearFormat = new SimpleDateFormat("yyyyMMddHH", Locale.US);
		String CurTime = CurYearFormat.format(new Date(format));
		
		return CurTime;
	}
	
	public static String getPPLDate(long millTime) {
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd", Locale.US);
		String timeFormat = simpleDate.format(new Date(millTime));

		return timeFormat;
	}

	public static String getTVNowEPGDate(long millTime) {
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy. MM. dd", Locale.US);
		String timeFormat = simpleDate.format(new Date(millTime));

		return timeFormat;
	}
	
	/**
	 * Formats a second count as 'HH:mm:ss', like getSecToTime but from an int; 0 returns early
	 * with '00:00:00'.
	 */
	public static String getVODTime(int nVODTime) {
		String retTime = "00:00:00";
		
		if(nVODTime == 0) return retTime;

		try {
			int hour = nVODTime / 3600;
			int min = ((nVODTime % 3600) / 60);
			int second = nVODTime % 60;
			retTime = String.format("%02d:%02d:%02d", hour, min, second);
		} catch (Exception e) {
			
		}

		return retTime;
	}
	
	/**
	 * Splits on single spaces and skips the first word. Words 1 and 2 are kept when present, while
	 * word 3 is kept only when word 1 is not one of the seven listed city names; later words are
	 * dropped. So 'A 서울특별시 B C' gives '서울특별시 B', 'A P Q R' gives 'P Q R', and a one-word input
	 * gives an empty string.
	 */
	public static String getPartialAddress(String nowAddress){
		String[] addrArr = nowAddress.split(" ");
		String partrialAddr = "";
		boolean isUsedAddrD4 = false;
	
		if(addrArr != null && addrArr.length > 0){
			for(int i=0; i<addrArr.length; i++){
				if(i==1){
					if(addrArr[i].equals("서울특별시") || addrArr[i].equals("부산광역시") || addrArr[i].equals("인천광역시")
							|| addrArr[i].equals("대구광역시") 
							|| addrArr[i].equals("광주광역시") || addrArr[i].equals("대전광역시")
							|| addrArr[i].equals("울산광역시")){
						isUsedAddrD4 = true;
					}
					partrialAddr = addrArr[i];
				}else if(i==2){
					partrialAddr += " "+ addrArr[i];
				}else if(i==3 && !isUsedAddrD4){
					partrialAddr += " "+ addrArr[i];
				}
			}
		}
		
		return partrialAddr;
	
	}

}
