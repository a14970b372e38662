package com.dravorio.liner;

import com.dravorio.liner.screen.daily.DailyCalendar;

public interface GameConfig {

	/**
	 * Interface fields are implicitly public static final, so this one instance is shared.
	 */
	DailyCalendar.CalendarDate releaseDate = new DailyCalendar.CalendarDate(1, 0, 2018);

}
