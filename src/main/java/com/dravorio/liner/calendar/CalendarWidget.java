/*
 * Shows one month as a grid of day labels and lets the player move between months and select a
 * day. A GregorianCalendar holds the month on screen, and selected holds the chosen date.
 * buildGrid reads each day's solved flag from Prefs through getMonthId, which is derived from
 * selected, so selected must point at the shown month before every rebuild. Each rebuild creates
 * fresh DayButtons, colours them as solved, unsolved or future, and records the month's challenge
 * once every day is solved. A DayButton's setSelected(true) also writes the widget's selected
 * date.
 */
package com.dravorio.liner.calendar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dravorio.liner.Analytics;
import com.dravorio.liner.Assets;
import com.dravorio.liner.GameConfig;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.screen.BaseScreen;
import com.dravorio.liner.util.Prefs;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class CalendarWidget extends WidgetGroup {
    Table grid;
    private ClickListener dayClickListener;
    private TextureRegion selectedRegion;
    private TextureRegion solvedMarkRegion;
    /**
     * One entry per day of the shown month, in grid order with the last week first, so size equals
     * the number of days. The selection loops compare day numbers with size to find the month's
     * last day.
     */
    private Array<DayButton> dayButtons = new Array<>(31);

    /**
     * buildGrid moves this calendar to the 1st, and nextMonth and previousMonth step it a month at
     * a time.
     */
    private GregorianCalendar calendar;
    /**
     * Read once at construction; it decides which days are locked and how far forward navigation
     * may go.
     */
    private CalendarDate today;
    /**
     * Also the source of getMonthId, so it names the shown month in every Prefs key.
     */
    private CalendarDate selected;

    LinerGame game;

    public CalendarWidget(LinerGame game) {
        this.game = game;
        this.selectedRegion = game.resources.selectedRegion;
        this.solvedMarkRegion = game.resources.solvedMarkRegion;

        calendar = new GregorianCalendar();
        // Sunday first makes column 0 Sunday, matching DAY_OF_WEEK 1, and with a one-day first
        // week fixes how WEEK_OF_MONTH counts rows, whatever the locale.
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.setMinimalDaysInFirstWeek(1);
        today = new CalendarDate();
        today.day = calendar.get(Calendar.DATE);
        today.month = calendar.get(Calendar.MONTH);
        today.year = calendar.get(Calendar.YEAR);

        // Both dates are filled before buildGrid runs, because buildGrid calls getMonthId, which
        // reads selected.
        selected = new CalendarDate();
        selected.day = today.day;
        selected.month = today.month;
        selected.year = today.year;

        grid = new Table();
        grid.setFillParent(true);

        // Clicks on locked days are ignored. Otherwise every button is cleared and the clicked one
        // is selected, and its setSelected updates the widget's selected date.
        dayClickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if ( ((DayButton) event.getListenerActor()).state != DayState.CLOSE ) {
                    for (int i = 0; i < dayButtons.size; i++) {
                        if ( dayButtons.get(i) != null ) {
                            dayButtons.get(i).setSelected( false );
                        }
                    }

                    ((DayButton)event.getListenerActor()).setSelected(true);
                }
            }
        };

        buildGrid();

        // Picks the first button in grid order whose day equals today's day number, or the last
        // day if it is open. In the current month later days are locked, so the pick is today's
        // button.
        for (int i = 0; i < dayButtons.size; i++) {
            if ( dayButtons.get(i) != null ) {
                if (dayButtons.get(i).date.day == today.day ||
                        ( dayButtons.get(i).date.day == dayButtons.size && dayButtons.get(i).state == DayState.OPEN) ) {

                    dayButtons.get(i).setSelected(true);
                    selected = dayButtons.get(i).date;
                    break;
                }
            }
        }

        grid.invalidate();
        grid.align(Align.bottom);
        addActor(grid);
    }

    private void buildGrid() {
        grid.clear();
        dayButtons.clear();

        // On the 1st, DAY_OF_WEEK gives the weekday the month starts on, from 1 for Sunday to 7
        // for Saturday.
        calendar.set(Calendar.DATE, 1);
        int firstDayOfMonth = calendar.get(Calendar.DAY_OF_WEEK);
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        int[][] daysGrid = new int[calendar.getActualMaximum(Calendar.WEEK_OF_MONTH)][];
        for (int i = 0; i < daysGrid.length; i++) {
            daysGrid[i] = new int[7];
            for (int j = 0; j < daysGrid[i].length; j++) {
                // The cell index minus the blank lead-in gives a zero-based day. If the 1st is a
                // Wednesday (4), row 0 column 3 gives 0, which is day 1, and columns 0 to 2 go
                // negative and stay 0 (blank).
                int day = daysGrid[i].length * i + j - (firstDayOfMonth-1);
                if ( day >= 0 && day < daysInMonth )
                    daysGrid[i][j] = day + 1;
                else
                    daysGrid[i][j] = 0;
            }
        }

        // Weeks are added from the last one to the first, followed by the weekday header row
        boolean monthSolved = true;
        // monthSolved stays true only if every day passes the availability check and is already
        // solved. It then marks the month's challenge solved.
        for (int i = daysGrid.length-1; i >= 0; i--) {
            for (int j = 0; j < daysGrid[i].length; j++) {
                if ( daysGrid[i][j] == 0 ) {
                    // An empty cell keeps the columns aligned before the 1st and after the last
                    // day.
                    grid.add();
                }
                else {
                    CalendarDate date = new CalendarDate();
                    date.day = daysGrid[i][j];
                    date.month = calendar.get(Calendar.MONTH);
                    date.year = calendar.get(Calendar.YEAR);
                    date.daysInMonth = daysInMonth;


                    Label.LabelStyle dayStyle = new Label.LabelStyle();
                    boolean solved = false;
                    boolean locked = false;
                    // Today and earlier days are open and look up their solved flag. The key uses
                    // the zero-based day, so the 5th reads the key ending in _4.
                    if ( today.isAfter(date) || today.isSameDate(date) ) {
                        solved = Prefs.getBoolean("level_solved_" + getMonthId() + "_" + (daysGrid[i][j]-1));
                        if ( solved ) {
                            // PLAYED
                            dayStyle.font = game.resources.dayFont;
                            dayStyle.fontColor = new Color(Palette.solvedColor);
                        }
                        else {
                            // NOT PLAYED IN PAST
                            dayStyle.font = game.resources.dayFont;
                            dayStyle.fontColor = new Color(Palette.unsolvedColor);
                            monthSolved = false;
                        }
                    }
                    else {
                        // NOT AVAILABLE IN FUTURE
                        dayStyle.font = game.resources.dayFont;
                        dayStyle.fontColor = new Color(Palette.futureColor);
                        locked = true;
                        monthSolved = false;
                    }

                    // Each button gets its own LabelStyle copy, so setSelected can swap the font
                    // colour without touching other buttons. The preferred size is the selection
                    // image's size, so the highlight fills the cell.
                    DayButton dayButton = new DayButton(date, new Label.LabelStyle(dayStyle)) {
                        @Override
                        public float getPrefWidth() {
                            return game.resources.selectedRegion.getRegionWidth();
                        }

                        @Override
                        public float getPrefHeight() {
                            return game.resources.selectedRegion.getRegionHeight();
                        }
                    };
                    dayButton.setAlignment(Align.center);
                    dayButton.addListener(dayClickListener);
                    // Solved days are marked playable, so draw shows the solved mark instead of
                    // the number.
                    dayButton.setPlayable(solved);
                    if ( locked )
                        dayButton.state = DayState.CLOSE;
                    else
                        dayButton.state = DayState.OPEN;

                    dayButtons.add(dayButton);

                    Cell<DayButton> cell = grid.add(dayButton);
                    cell.fill();
                }
            }
            // Table lays rows out top to bottom in the order they are added. The last week
            // therefore sits at the top, and the first week sits just above the weekday header.
            grid.row();
        }
        grid.row();

        Label.LabelStyle dayStyle = new Label.LabelStyle();
        dayStyle.font = game.resources.dayFont;
        dayStyle.fontColor = new Color(Palette.weekdayColor);

        // Headers follow Assets.dayNames in column order, with column 0 being Sunday, and use the
        // same cell size as the day buttons.
        for (int i = 0; i < 7; i++) {
            Label header = new Label(Assets.dayNames[i], dayStyle) {
                @Override
                public float getPrefWidth() {
                    return game.resources.selectedRegion.getRegionWidth();
                }

                @Override
                public float getPrefHeight() {
                    return game.resources.selectedRegion.getRegionHeight();
                }
            };
            header.setAlignment(Align.center);
            Cell<Label> cell = grid.add(header);
            cell.fill();
        }

        // Only true has an effect: it records the challenge and sends the event once per month id.
        setChallengeSolved(monthSolved);

        // Sizes the widget to its preferred size, the full screen width by 512.
        pack();
    }

    public void nextMonth() {
        // Does nothing once the shown month is today's month.
        if ( canGoNext() ) {
            calendar.add(Calendar.MONTH, 1);

            // selected moves to the new month before buildGrid because the Prefs keys are built
            // from it. DATE is still 1 here, as set by the last buildGrid.
            selected.day = calendar.get(Calendar.DATE);
            selected.month = calendar.get(Calendar.MONTH);
            selected.year = calendar.get(Calendar.YEAR);

            buildGrid();

            // Same pick as in the constructor. In a past 30-day month the last week comes first
            // and day 30 is open, so day 30 wins unless today's day number appears earlier in that
            // row.
            for (int i = 0; i < dayButtons.size; i++) {
                if ( dayButtons.get(i) != null ) {
                    if (dayButtons.get(i).date.day == today.day ||
                            ( dayButtons.get(i).date.day == dayButtons.size && dayButtons.get(i).state == DayState.OPEN) ) {

                        dayButtons.get(i).setSelected(true);
                        selected = dayButtons.get(i).date;
                        break;
                    }
                }
            }
        }
    }

    public void previousMonth() {
        // Does nothing at the release month.
        if ( canGoPrevious() ) {
            calendar.add(Calendar.MONTH, -1);

            selected.day = calendar.get(Calendar.DATE);
            selected.month = calendar.get(Calendar.MONTH);
            selected.year = calendar.get(Calendar.YEAR);

            buildGrid();

            for (int i = 0; i < dayButtons.size; i++) {
                if ( dayButtons.get(i) != null ) {
                    // Every month before today's is fully open, so the last day, whose number
                    // equals the button count, is selected.
                    if (dayButtons.get(i).date.day == dayButtons.size) {

                        dayButtons.get(i).setSelected(true);
                        selected = dayButtons.get(i).date;
                        break;
                    }
                }
            }
        }
    }

    public String getMonthTitle() {
        // Calendar.MONTH is zero-based, so January reads index 0.
        return Assets.monthNames[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR);
    }

    @Override
    public float getPrefWidth() {
        return BaseScreen.screenWidth;
    }

    @Override
    public float getPrefHeight() {
        return 512;
    }


    /**
     * month is a month id as returned by getMonthId, not a Calendar month, and negative values are
     * ignored. Navigation steps one month at a time until the ids match.
     */
    public void selectDay(int month, int day) {
        if ( month < 0 || day < 0)
            return;

        while ( month > getMonthId() )
            nextMonth();
        while ( month < getMonthId() )
            previousMonth();

        boolean selectedSet = false;

        for (int i = 0; i < dayButtons.size; i++) {
            if ( dayButtons.get(i) != null ) {

                // day is zero-based as in the level_solved keys: day 3 selects button 4 when it is
                // open. Every other button is cleared.
                if ( dayButtons.get(i).date.day == (day + 1) && dayButtons.get(i).state == DayState.OPEN ) {
                    dayButtons.get(i).setSelected(true);
                    selectedSet = true;
                }
                else {
                    dayButtons.get(i).setSelected(false);
                }
            }
        }

        // No open button had that day, so the default pick is used.
        if ( !selectedSet ) {
            for (int i = 0; i < dayButtons.size; i++) {
                if ( dayButtons.get(i) != null ) {
                    if (dayButtons.get(i).date.day == today.day ||
                            ( dayButtons.get(i).date.day == dayButtons.size && dayButtons.get(i).state == DayState.OPEN) ) {

                        dayButtons.get(i).setSelected(true);
                        selected = dayButtons.get(i).date;
                        break;
                    }
                }
            }
        }
    }

    // Months are counted from the game's start date, offset by 1000
    public int getMonthId() {
        // For example, the release month gives 1000, the month after gives 1001, and twelve months
        // later gives 1012.
        return ( selected.year - GameConfig.releaseDate.year ) * 12 + 1000 + (selected.month - GameConfig.releaseDate.month);
    }

    public CalendarDate getSelected() {
        return selected;
    }

    public boolean canGoNext() {
        // True while the shown month is before today's month, either earlier in the same year or
        // in any earlier year.
        return calendar.get(Calendar.MONTH) < today.month || calendar.get(Calendar.YEAR) < today.year;
    }

    public boolean canGoPrevious() {
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // True only for a later year, or for the release year with a later month.
        return (year > GameConfig.releaseDate.year) || (year == GameConfig.releaseDate.year && month > GameConfig.releaseDate.month);
    }

    /**
     * A selectable day label that draws a tinted highlight behind itself and then shows either its
     * number or a solved mark.
     */
    class DayButton extends Label {
        private boolean selected;
        private CalendarDate date;
        private Color baseColor;
        protected DayState state;
        private boolean playable;

        public DayButton(CalendarDate date, LabelStyle style) {
            super(date.day+"", style);
            this.date = date;
            // Copied so that deselecting can restore the colour the button had before it turned
            // white.
            this.baseColor = style.fontColor.cpy();
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Draws from an untinted batch. The highlight is tinted with the solved colour, and
            // the tint is reset to white afterwards.
            batch.setColor(1, 1, 1, 1);
            if ( selected ) {
                batch.setColor(Palette.solvedColor);
                batch.draw(selectedRegion, getX(Align.center) - selectedRegion.getRegionWidth()/2f, getY(Align.center) - selectedRegion.getRegionHeight()/2f);
                batch.setColor(Color.WHITE);
            }
            // The label text is drawn only for unplayable days. Playable ones show solvedMarkRegion
            // centred in the cell instead.
            if ( !isPlayable() )
                super.draw(batch, parentAlpha);
            else
                batch.draw(solvedMarkRegion, getX(Align.center) - solvedMarkRegion.getRegionWidth()/2f, getY(Align.center) - solvedMarkRegion.getRegionHeight()/2f);
        }

        /**
         * Deselecting leaves the widget's selected date unchanged; only selecting writes it.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
            if ( selected )
                getStyle().fontColor = Color.WHITE;
            else
                getStyle().fontColor = baseColor;

            if ( selected )
                CalendarWidget.this.selected = date;
        }

        public boolean isPlayable() {
            return playable;
        }

        public void setPlayable(boolean playable) {
            this.playable = playable;
        }
    }

    enum DayState {
        OPEN, CLOSE
    }

    /**
     * Reads the flag that setChallengeSolved writes for the shown month id.
     */
    public boolean isChallengeSolved() {
        return Prefs.getBoolean( "challenge_solved_" + getMonthId() );
    }

    public void setChallengeSolved(boolean solved) {
        // Acts only on a change from false to true. It sends the event through game.tracker and
        // Analytics with the month id, then stores the flag so that id is not sent again.
        if ( !Prefs.getBoolean( "challenge_solved_" + getMonthId() ) && solved ) {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "month_finished");
            params.put("moth_id", "" + getMonthId());
            game.tracker.trackEventWithParams("month_finished", new HashMap<String, String>(params), false);
            Analytics.sendRequest(null, params);
            Prefs.putBoolean( "challenge_solved_" + getMonthId(), solved );
        }
    }

    public static class CalendarDate {
        public int day, month, year;
        /**
         * Set only by buildGrid; dates built elsewhere leave it at 0.
         */
        public int daysInMonth;

        public CalendarDate(int day, int month, int year) {
            this.day = day;
            this.month = month;
            this.year = year;
        }

        public CalendarDate() {
        }

        /**
         * Compares day, month and year; daysInMonth is not compared.
         */
        public boolean isSameDate(CalendarDate date) {
            return ( date.day == day && date.month == month && date.year == year );
        }

        public boolean isAfter(CalendarDate date) {
            // True when this date is later than the argument, comparing year, then month, then
            // day. For example, 5 March isAfter 28 February.
            return ( date.year < year || date.year == year && ( date.month < month || date.month == month && date.day < day ) );
        }
    }
}
