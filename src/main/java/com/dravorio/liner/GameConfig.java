package com.dravorio.liner;

import com.dravorio.liner.calendar.CalendarWidget;

public interface GameConfig {

	/**
	 * Interface fields are implicitly public static final, so this one instance is shared.
	 */
	CalendarWidget.CalendarDate releaseDate = new CalendarWidget.CalendarDate(1, 0, 2018);

}
