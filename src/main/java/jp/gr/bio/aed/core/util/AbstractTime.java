/*
 * Declares a calendar-date contract: getters for year, month, day, weekday and time of day, a
 * compact timestamp and epoch milliseconds, plus mutators that shift by days or months or snap to
 * the month's last day, and a day count between two instances; getHour defaults to the 12-hour
 * value.
 */
package jp.gr.bio.aed.core.util;

public abstract class AbstractTime {
	public abstract String getTime();

	public abstract int getDayOfWeek();

	public abstract String getDayOfWeekString();

	public abstract int getYear();

	public abstract int getMonth();

	public abstract int getDate();

	public int getHour() {
		return getHour12();
	}

	public abstract int getHour12();

	public abstract int getHour24();

	public abstract int getMinute();

	public abstract int getSecond();

	public abstract String getTimestamp();

	public abstract long getLongTime();

	/** @param days positive, negative value */
	public abstract void advance(int days);

	/** @param month positive, negative value */
	public abstract void addMonth(int month);

	public abstract void setLastDay();

	public abstract int daysBetween(AbstractTime t);

	public abstract boolean isExist();
}
