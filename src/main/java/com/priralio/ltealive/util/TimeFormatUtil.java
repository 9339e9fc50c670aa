/*
 * Static helpers that turn epoch milliseconds into fixed-pattern date and time strings, convert
 * second counts to and from clock-style text, build relative "time ago" labels, and reshape a
 * phone-style number and an address. Every date method builds a new SimpleDateFormat for each
 * call, so no formatter is shared between calls or threads. Formatters use the device's default
 * time zone. The only shared state is the four suffix constants that getRelativeTimeText appends.
 */
package com.priralio.ltealive.util;

import android.annotation.SuppressLint;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class TimeFormatUtil {

    /**
     * Suffixes appended directly after a count by getRelativeTimeText, e.g. 5 plus the minutes
     * suffix gives "5분전".
     */
    private static final String TIME_SECONDS_TEXT = "초전";
    private static final String TIME_MINUTES_TEXT = "분전";
    private static final String TIME_HOURS_TEXT = "시간전";
    private static final String TIME_DAYS_TEXT = "일전";

    /**
     * Builds a 17-digit millisecond timestamp followed by two random numbers, giving a
     * 25-character string.
     */
    public static String millToTimeForSeqID(long millis) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        String result = formatter.format(new Date(millis));

        Random generator = new Random();
        // "%4d" pads with spaces, not zeros: nextInt(9999) yields 0 to 9998, so 7 becomes "   7"
        // and exactly eight characters are appended.
        result += String.format("%4d%4d", generator.nextInt(9999), generator.nextInt(9999));

        return result;
    }

    public static String millToTimeFormat(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(millis));
    }

    //응용프로그램 로그
    public static String millToTimeFormatAppLog(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date(millis));
    }

    public static String millToTimeFormatFull(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(millis));
    }

    public static String millToTimeFormatYmd(long millis) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(millis));
    }

    //2017. 05. 04
    public static String millToTimeFormatDotDate(long millis) {
        return new SimpleDateFormat("yyyy. MM. dd", Locale.US).format(new Date(millis));
    }

    public static String millToTimeFormatDotDateFull(long millis) {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date(millis));
    }

    //2017.05.04
    public static String millToTimeFormatNotificationBarDate(long millis) {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date(millis));
    }

    //오전 12:00
    public static String millToTimeFormatNotificationBarTime(long millis) {
        // HH is the 0–23 hour, so the Korean AM/PM marker appears next to a 24-hour value, e.g. 오후
        // 13:05.
        return new SimpleDateFormat("a HH:mm", Locale.KOREA).format(new Date(millis));
    }

    //12:00
    public static String millToTimeFormatHourMinute(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(millis));
    }

    /**
     * Integer percentage of the elapsed span, truncated toward zero: start 1000, end 3000, current
     * 2500 gives 1500*100/2000 = 75. A zero span or current equal to start returns 0. The result
     * is not clamped, so a time before start is negative and one after end exceeds 100.
     */
    public static int getProgressPercent(long startTime, long endTime, long currentTime) {
        long validTime = (endTime - startTime);
        long curTime = (currentTime - startTime);
        return (int) (validTime == 0 || curTime == 0 ? 0 : ((curTime * 100) / validTime));
    }


    public static String formatTimeRange(long startTime, long endTimeTime) {
        return String.format("%s ~ %s", millToTimeFormatHourMinute(startTime), millToTimeFormatHourMinute(endTimeTime));
    }

    /**
     * Reports what remains of a fixed three-day window after ms has elapsed, as an unpadded "hour
     * : min". For ms = 5,400,000 (1h30m): 259,200,000 - 5,400,000 = 253,800,000, giving 70 hours
     * and 30 minutes, so "70 : 30". Past three days the remainder is negative, and Java's % keeps
     * the sign.
     */
    public static String getRequestTimeFormat(long ms) {

        long SEC = 1000;
        long MIN = 60 * SEC;
        long HOUR = 60 * MIN;
        long DAY = 24 * HOUR;
        long MAXDAY = DAY * 3;

        long REMAINTIME = MAXDAY - ms;
        int min = (int) ((REMAINTIME / MIN) % 60);
        int hour = (int) ((REMAINTIME / HOUR) % 72);
        return hour + " : " + min;
    }

    /**
     * yyyyMMddHHmmss 문자열을 상대 시간 텍스트로 변환
     */
    public static String getRelativeTimeText(String strDate) {

        // Only a 14-character yyyyMMddHHmmss string is handled; null or any other length returns
        // null.
        if (null == strDate || strDate.length() != 14) return null;

        // A ParsePosition-based parse returns null instead of throwing, so a string that does not
        // parse makes the next line throw NullPointerException. Parsing is lenient, so
        // out-of-range fields roll over.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        ParsePosition pos = new ParsePosition(0);

        Date baseDate = formatter.parse(strDate, pos);
        // getMonth is zero-based, hence +1; "20170504..." gives "5월 4일".
        String DateFormatChanged = (baseDate.getMonth() + 1) + "월 " + baseDate.getDate() + "일";

        long date = baseDate.getTime();// 날짜 millis
        long now = System.currentTimeMillis();
        long diff = now - date;

        // Days is the truncated total, while smaller units are taken modulo. The checks below
        // return the largest positive unit, e.g. 1h0m5s gives "1시간전". Differences under one
        // second, or dates in the future (negative diff), fall through to the month/day text.
        long diffSec = diff / 1000 % 60;
        long diffMin = diff / (60 * 1000) % 60;
        long diffHor = diff / (60 * 60 * 1000) % 24;
        long diffDay = diff / (24 * 60 * 60 * 1000);

        if (diffDay > 0) {
            return diffDay + TIME_DAYS_TEXT;
        } else if (diffHor > 0) {
            return diffHor + TIME_HOURS_TEXT;
        } else if (diffMin > 0) {
            return diffMin + TIME_MINUTES_TEXT;
        } else if (diffSec > 0) {
            return diffSec + TIME_SECONDS_TEXT;
        }

        return DateFormatChanged;
    }

    // 초 -> 00시간 00분 00초
    @SuppressLint("DefaultLocale")
    public static String formatSecondsKorean(String secondsText) {
        // Throws NumberFormatException for non-numeric text. Zero returns the unpadded "0분0초".
        // Hours are not wrapped: 3725 gives "01시간 02분 05초", and 125 gives "02분 05초".
        int total_seconds = Integer.parseInt(secondsText);
        if (total_seconds == 0) return "0분0초";
        int hours = total_seconds / 3600;
        int minutes = (total_seconds % 3600) / 60;
        int seconds = total_seconds % 60;

        if (hours > 0) {
            //00시간 00분 00초
            return String.format("%02d시간 %02d분 %02d초", hours, minutes, seconds);
        } else {
            //00분 00초
            return String.format("%02d분 %02d초", minutes, seconds);
        }
    }

    // 초 -> 00:00:00
    @SuppressLint("DefaultLocale")
    public static String formatSecondsClock(String secondsText) {
        // Hours are not wrapped at 24: 3725 gives "01:02:05", and 90000 gives "25:00:00".
        int total_seconds = Integer.parseInt(secondsText);
        if (total_seconds == 0) return "00:00:00";
        int hours = total_seconds / 3600;
        int minutes = (total_seconds % 3600) / 60;
        int seconds = total_seconds % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    // yyyyMMdd
    public static String millToTimeFormatCompactDate(long millis) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(millis));
    }

    // 분:초 -> 00:00:00
    public static String formatMinuteSecondClock(String timeText) {
        if (timeText == null || timeText.length() == 0) return "00:00:00";

        // With limit 2, "1:2:3" splits into "1" and "2:3", and parsing "2:3" throws. Text without
        // a colon is read as minutes only: "5" gives "00:05:00".
        String[] tempString = timeText.split(":", 2);
        int hours = 0;
        int minutes = 0;
        int seconds = 0;

        for (int i = 0; i < tempString.length; i++) {
            if (i == 0) {
                minutes = Integer.parseInt(tempString[0]);
            } else if (i == 1) {
                seconds = Integer.parseInt(tempString[1]);
            }
        }

        // Only minutes roll into hours. Seconds are not normalized, so "75:90" gives "01:15:90".
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes = minutes % 60;
        }

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    // 00:00:00 to second
    public static int parseClockToSeconds(String timeText) {
        if (timeText == null || timeText.length() == 0) return 0;

        // Parts are read from the left as hours, minutes, seconds: "01:02:05" gives 3725, while
        // "5" alone means 5 hours (18000). No part is range-checked, so "00:90:00" gives 5400.
        String[] tempString = timeText.split(":", 3);
        int hours = 0;
        int minutes = 0;
        int seconds = 0;

        for (int i = 0; i < tempString.length; i++) {
            if (i == 0) {
                hours = Integer.parseInt(tempString[0]);
            } else if (i == 1) {
                minutes = Integer.parseInt(tempString[1]);
            } else if (i == 2) {
                seconds = Integer.parseInt(tempString[2]);
            }
        }

        return (hours * 3600 + minutes * 60 + seconds);
    }

    // 00:60 to second
    public static String parseMinutesToSeconds(String timeText) {
        if (timeText == null || timeText.length() == 0) return "0";

        // "2:05" gives "125" and "00:60" gives "60". A missing seconds part counts as zero.
        String[] tempString = timeText.split(":", 2);
        int minutes = 0;
        int seconds = 0;

        for (int i = 0; i < tempString.length; i++) {
            if (i == 0) {
                minutes = Integer.parseInt(tempString[0]);
            } else if (i == 1) {
                seconds = Integer.parseInt(tempString[1]);
            }
        }

        return Integer.toString(minutes * 60 + seconds);
    }

    /**
     * Same layout as formatSecondsClock, but from an int. Any exception inside the try leaves the
     * "00:00:00" default.
     */
    public static String formatIntSecondsClock(int sec) {
        String result = "00:00:00";

        if (sec != 0) {
            try {
                int seconds = sec % 60;
                int minutes = (sec % 3600) / 60;
                result = String.format("%02d:%02d:%02d", sec / 3600, minutes, seconds);
            } catch (Exception e) {
            }
        }

        return result;
    }


    /**
     * Two calls return the same key exactly when they fall in the same clock hour of the default
     * time zone.
     */
    public static String getCurrentHourKey() {
        long curTimeMs = System.currentTimeMillis();
        // "MM" is the month and "HH" is the 0-23 hour, so the key is year, month, day, then
        // 24-hour hour; for example, 14:07 on the 3rd of May gives "2024050314".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH", Locale.US);
        return formatter.format(new Date(curTimeMs));
    }

    public static String getCallTimer(long milliseconds) {
        // Each unit is truncated, and hours wrap at 24: 3,725,000 ms gives "01:02:05", while 25
        // hours gives "01:00:00".
        int hours = (int) TimeUnit.MILLISECONDS.toHours(milliseconds) % 24;
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }


    /**
     * A seven-character string "1234567" becomes "123-4567". Null or any other length returns "".
     */
    public static String getVNFormat(String virtualNumber) {
        if (virtualNumber != null && virtualNumber.length() == 7)
            return virtualNumber.substring(0, 3) + "-" + virtualNumber.substring(3, 7);
        else return "";
    }

    /**
     * Splits on single spaces. Word 0 is always dropped, words 1 and 2 are kept, and words after 3
     * are dropped. Word 3 is kept unless word 1 is one of the listed city names. "A B C D E" gives
     * "B C D", but "X 서울특별시 C D" gives "서울특별시 C". A single word gives "". Null input throws at
     * split. Double spaces create empty words that shift positions.
     */
    public static String simplifyAddress(String baseAddress) {
        String[] address = baseAddress.split(" ");
        boolean ignoreThird = false;
        String retAddress = "";

        if (address != null && address.length > 0) {
            for (int i = 0; i < address.length; i++) {
                if (i == 1) {
                    boolean tempIgnore = address[i].equals("서울특별시") || address[i].equals("부산광역시") ||
                            address[i].equals("인천광역시") || address[i].equals("대구광역시") ||
                            address[i].equals("광주광역시") || address[i].equals("대전광역시") ||
                            address[i].equals("울산광역시");

                    ignoreThird = tempIgnore;

                    retAddress = address[i];
                } else if (i == 2) {
                    retAddress += " " + address[i];
                } else if (i == 3) {
                    if (!ignoreThird) {
                        retAddress += " " + address[i];
                    }
                }
            }
        }

        return retAddress;
    }

    /**
     * 부재중 콜 시간 표기용
     *
     * @return 05월 01일 오후 12:13(밀리세컨 -> 포맷)
     */
    public static String parseDateMissedCall(long millis) {
        // Locale.KOREA renders the marker as 오전/오후. hh is the 12-hour clock, so 00:13 shows as
        // 12:13.
        return new SimpleDateFormat("MM월 dd일 a hh:mm", Locale.KOREA).format(new Date(millis));
    }

    /**
     * 시간 표기용 [2017.04.30 13:55]
     */
    public static String parseTimeFull(long time) {
        return new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US).format(new Date(time));
    }

    /**
     * 2017년 05 월 12일
     */
    public static String formatKoreanDate(long millis) {
        // The Korean characters are literal pattern text, so Locale.US only affects the numeric
        // fields.
        return new SimpleDateFormat("yyyy년 MM 월 dd일", Locale.US).format(new Date(millis));
    }

    /**
     * PM 05:32
     */
    public static String formatTimeAmPm(long millis) {
        // Locale.US gives AM/PM, and hh shows midnight and noon as 12.
        return new SimpleDateFormat("a hh:mm", Locale.US).format(new Date(millis));
    }

    //2017.05.12 PM 05:32
    public static String parseTimeFullAPM(long time) {
        return new SimpleDateFormat("yyyy.MM.dd a hh:mm", Locale.US).format(new Date(time));
    }


    /**
     * 통화 시간(밀리초) 표기
     */
    public static String formatDurationKorean(long duration) {
        // Duration in milliseconds, truncated to whole seconds. With hours present, seconds are
        // dropped: 3,725,000 gives "01시간 02분". Otherwise 125,000 gives "02분 05초" and 5,000 gives
        // "05초". A nonzero value under 1000 gives "00초", while exactly zero gives "0분0초".
        if (duration == 0) return "0분0초";
        long total_seconds = duration / 1000;
        int hours = (int) (total_seconds) / 3600;
        int minutes = (int) (total_seconds % 3600) / 60;
        int seconds = (int) (total_seconds) % 60;

        if (hours > 0) {
            //00시간 00분
            return String.format("%02d시간 %02d분", hours, minutes);
        } else {
            //00분 00초
            if (minutes > 0) {
                return String.format("%02d분 %02d초", minutes, seconds);
            } else {
                return String.format("%02d초", seconds);
            }
        }
    }



}
