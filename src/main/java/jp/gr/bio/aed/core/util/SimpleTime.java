/*
 * Implements AbstractTime on a GregorianCalendar, either for the current moment (JST by default)
 * or for a given year, month and day. Every change replaces the calendar and then calls set(),
 * which caches each field and its zero-padded text, so the getters only read stored values. Day
 * arithmetic goes through an integer Julian day number. Month arithmetic adjusts the month
 * directly and steps the day back when it falls past the month's end. The tmp fields keep the
 * requested date so isExist can detect a calendar rollover.
 */
package jp.gr.bio.aed.core.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class SimpleTime extends AbstractTime {
	/**
	 * Index 0 is Sunday because Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7.
	 */
	private static final String[] weekStringArray = { "日", "月", "火", "水", "木", "金", "土" };
	private static final String[] monthString = { "January", "February", "March",
		"April", "May", "June", "July", "August", "September",
		"October", "November", "December" };
	private TimeZone timezone = TimeZone.getTimeZone("JST");
	private final Locale localJapan = new Locale("ja", "JP");
	private GregorianCalendar calendar;

	private String timeString;

	private int year;
	private int month;
	private int date;
	private int hour12;
	private int hour24;
	private int minute;
	private int second;
	private int millisecond;
	private long longTime;
	private int dayOfWeek;

	private String month00;
	private String date00;
	private String hour1200;
	private String hour2400;
	private String minute00;
	private String second00;
	private String millisecond000;

	/**
	 * The date last asked for, before the calendar normalized it; isExist compares it with the
	 * cached fields.
	 */
	private int tmpyear, tmpmonth, tmpdate;
	
	/** 現在の日付 */
	public SimpleTime() {
		calendar = new GregorianCalendar(timezone, localJapan);
		set();
		tmpyear = year;
		tmpmonth = month;
		tmpdate = date;
	}

	/** 指定の日付 */
	public SimpleTime(int y, int m, int d) {
		// Calendar months are zero-based, hence m - 1; this calendar uses the default time zone
		// and starts at midnight. Out-of-range values roll over, e.g. (2001, 2, 30) yields March
		// 2, and isExist then returns false.
		calendar = new GregorianCalendar(y, m - 1, d);
		set();
		tmpyear = y;
		tmpmonth = m;
		tmpdate = d;
	}

	/** 現在の日付および指定のタイムゾーン */
	public SimpleTime(TimeZone timezone) {
		this.timezone = timezone;
		calendar = new GregorianCalendar(timezone, localJapan);
		set();
		tmpyear = year;
		tmpmonth = month;
		tmpdate = date;
	}

	/**
	 * Must run after each calendar replacement; every getter reads the snapshot taken here, not
	 * the calendar.
	 */
	private void set() {
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, localJapan);
		df.setTimeZone(calendar.getTimeZone());
		timeString = df.format(calendar.getTime());
		Date dateTime = calendar.getTime();
		longTime = dateTime.getTime();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		date = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.HOUR gives 0 to 11, so noon and midnight both read as 0.
		hour12 = calendar.get(Calendar.HOUR);
		hour24 = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);
		millisecond = calendar.get(Calendar.MILLISECOND);
		dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		month00 = "" + month;
		if (month < 10) {
			month00 = "0" + month00;
		}
		date00 = "" + date;
		if (date < 10) {
			date00 = "0" + date00;
		}
		hour1200 = "" + hour12;
		if (hour12 < 10) {
			hour1200 = "0" + hour1200;
		}
		hour2400 = "" + hour24;
		if (hour24 < 10) {
			hour2400 = "0" + hour2400;
		}
		minute00 = "" + minute;
		if (minute < 10) {
			minute00 = "0" + minute00;
		}
		second00 = "" + second;
		if (second < 10) {
			second00 = "0" + second00;
		}
		millisecond000 = "" + millisecond;
		// Pads to three digits: 5 becomes "005", 42 becomes "042".
		if (millisecond < 10) {
			millisecond000 = "00" + millisecond000;
		} else if (millisecond < 100) {
			millisecond000 = "0" + millisecond000;
		}
	}

	public String getTime() {
		return timeString;
	}

	public String getMonthCharacter() {
		return monthString[month-1];
	}
	
	public String getDayOfWeekString() {
		return weekStringArray[dayOfWeek - 1];
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDate() {
		return date;
	}
	
	public int getHour() {
		return getHour12();
	}

	public int getHour12() {
		return hour12;
	}

	public int getHour24() {
		return hour24;
	}

	public int getMinute() {
		return minute;
	}

	public int getSecond() {
		return second;
	}
	
	public int getMillisecond() {
		return millisecond;
	}

	public String getMonth00() {
		return month00;
	}

	public String getDate00() {
		return date00;
	}

	public String getHour1200() {
		return hour1200;
	}

	public String getHour2400() {
		return hour2400;
	}

	public String getMinute00() {
		return minute00;
	}

	public String getSecond00() {
		return second00;
	}
	
	public String getMillisecond000() {
		return millisecond000;
	}

	public String getTimestamp() {
		// Concatenates into yyyyMMddHHmmss, e.g. 2001-03-19 08:05:09 gives "20010319080509"; the
		// year is not padded.
		return year + month00 + date00 + hour2400 + minute00 + second00;
	}
	
	public String getTimestampMilli() {
		return year + month00 + date00 + hour2400 + minute00 + second00 + millisecond000;
	}
	
	/**
	 * 例：20010319
	 */
	public String getYearMonthDay00(String breakStr) {
		if (breakStr == null || breakStr.equals("")) {
			return getYearMonthDay00();
		}
		return getYear() + breakStr + getMonth00() + breakStr + getDate00();
	}

	public String getYearMonthDay00() {
		return getYear() + getMonth00() + getDate00();
	}

	/**
	 * 例：20010621
	 */
	public int getYearMonthDay00Int() {
		return Integer.parseInt(getYear() + getMonth00() + getDate00());
	}

	/**
	 * 例：0830
	 */
	public String getHour24Minute00(String breakStr) {
		return getHour24Minute00(breakStr, 1);
	}

	/**
	 * 例：0800
	 */
	public String getHour24Minute00(String breakStr, int breakup) {
		if (breakStr == null) {
			breakStr = "";
		}
		String minStr = getMinute00();
		// Rounds the minute down to a multiple of breakup: 08:47 with breakup 15 gives 47 / 15 *
		// 15 = 45, so "0845". A breakup of 0 or less, or a minute of 0, keeps the plain padded
		// minute.
		if (breakup > 0 && getMinute() > 0) {
			int min = (getMinute() / breakup) * breakup;
			if (min < 10) {
				minStr = "0" + min;
			} else {
				minStr = "" + min;
			}
		}
		return getHour2400() + breakStr + minStr;
	}

	public long getLongTime() {
		return longTime;
	}
	

	/**
	 * 加算
	 *
	 * 例：
	 *
	 *	 SimpleTime today = new SimpleTime();	// 2000-11-1
	 *	 SimpleTime tommorow= new SimpleTime();
	 *	 tommorow.advance(1);
	 *
	 *	 System.out.print("today "+today.getYearMonthDay00());			// 20001101
	 *	 System.out.print("tommorow "+tommorow.getYearMonthDay00());	// 20001102
	 *
	 * @param day プラス マイナス
	 */
	public void advance(int day) {
		// Going through the Julian day number means month and year boundaries need no special
		// cases; the rebuilt calendar is at midnight, so the time of day is lost.
		fromJulian(toJulian() + day);
		calendar = new GregorianCalendar(year, month - 1, date);
		set();
	}
	
	
	/**
	 * 加算
	 *
	 * @param month  プラス マイナス
	 */
	public void addMonth(int month) {

		this.month += month;
		// Normalizes the month into 1 to 12 and carries into the year: November plus 3 gives 14,
		// which becomes 2 of the next year.
		while (this.month > 12) {
			this.month -= 12;
			year++;
		}
		while (this.month <= 0) {
			this.month += 12;
			year--;
		}
		// step the day back until the date exists in the target month
		SimpleTime st = null; 
		// Makes at most five tries, from date down to date - 4. January 31 plus one month tries
		// February 31, 30 and 29, then lands on 28 in a non-leap year.
		for (int i = 0 ; i < 5 ; i ++){
			st  = new SimpleTime(year, this.month, date);
			if (st.isExist()){
				break;
			}
			date--;
		}
		tmpyear = year;
		tmpmonth = this.month;
		tmpdate = date;
		calendar = new GregorianCalendar(st.getYear(), st.getMonth() - 1, st.getDate());
		set();
	}	


	/**
	 * Besides moving to the last day, this also resets the time to midnight in the default time
	 * zone.
	 */
	public void setLastDay() {
		// 0を設定することにより java.util.GregorianCalendarで自動的に前月の最終日に変換される
		calendar = new GregorianCalendar(year, month, 0); 
		set();
	}

	public int daysBetween(AbstractTime t) {
		// Positive when this date is later; t must be a SimpleTime, or the cast throws
		// ClassCastException.
		return toJulian() - ((SimpleTime)t).toJulian();
	}

	public boolean isExist(){
		return ((getYear() == tmpyear) && (getMonth() == tmpmonth) 
			     && (getDate() == tmpdate));
	}
	
	
	
	private int toJulian() {
		// Encodes 1582-10-15 as day + 31 * (month + 12 * year), the same key tested below to
		// decide whether the Gregorian correction applies.
		final int IGREG = 15 + 31 * (10 + (12 * 1582));
		int jy = year;
		// There is no year 0, so negative years are shifted up by one.
		if (year < 0)
			jy++;
		int jm = month;
		// January and February count as months 13 and 14 of the prior year, which puts any leap
		// day at the end of the counted year.
		if (month > 2) {
			jm++;
		} else {
			jy--;
			jm += 13;
		}
		// Example: 2000-01-01 gives jy 1999 and jm 14, so 730134 + 428 + 1 + 1720995 = 2451558.
		// The correction below (ja 19, 2 - 19 + 4) brings it to 2451545.
		int jul = (int) (Math.floor(365.25 * jy) + Math.floor(30.6001 * jm) + date + 1720995.0);
		if (date + 31 * (month + 12 * year) >= IGREG) {
			int ja = (int) (0.01 * jy);
			jul += 2 - ja + (int) (0.25 * ja);
		}
		return jul;
	}

	private void fromJulian(int j) {
		int ja = j;
		int JGREG = 2299161;
		if (j >= JGREG) {
			// Undoes the Gregorian century correction that toJulian adds, for day numbers at or
			// past JGREG.
			int jalpha = (int) (((float) (j - 1867216) - 0.25) / 36524.25);
			ja += jalpha + 1 - (int) (0.25 * jalpha);
		}
		int jb = ja + 1524;
		int jc = (int) (6680.0 + ((float) (jb - 2439870) - 122.1) / 365.25);
		int jd = (int) (365 * jc + 0.25 * jc);
		int je = (int) ((jb - jd) / 30.6001);
		date = jb - jd - (int) (30.6001 * je);
		month = je - 1;
		if (month > 12) {
			month -= 12;
		}
		year = jc - 4715;
		if (month > 2) {
			year--;
		}
		// Maps back across the missing year 0, mirroring the shift in toJulian.
		if (year <= 0) {
			year--;
		}
	}

}
