/*
 * A button with a small day badge that pulses in while today's level is unsolved. The constructor
 * fixes today's date and builds the badge label. refreshPulse checks the solved flag and adds or
 * removes the label, so the badge appears only after refreshPulse runs.
 */
package com.dravorio.liner.calendar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.dravorio.liner.GameConfig;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.util.Prefs;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TodayMarker extends Button {

    private float scale = 1.25f;
    private TextureRegion icon;
    private Color color;
    private Color highlightColor;
    private BitmapFont font;
    private Label dayLabel;
    private CalendarWidget.CalendarDate today;

    public TodayMarker(LinerGame game, Color color, Color highlightColor, ButtonStyle style) {
        super(style);

        // Today is read once here, so a marker that lives past midnight keeps checking the earlier
        // date.
        GregorianCalendar calendar = new GregorianCalendar();
        today = new CalendarWidget.CalendarDate();
        today.day = calendar.get(Calendar.DATE);
        today.month = calendar.get(Calendar.MONTH);
        today.year = calendar.get(Calendar.YEAR);

        this.icon = game.resources.badgeRegion;
        this.color = color;
        this.highlightColor = highlightColor;
        this.font = game.resources.counterFont;

        Label.LabelStyle dayStyle = new Label.LabelStyle(font, highlightColor);
        // The preferred size is the badge size, and the fixed text "1" is scaled to 60%.
        dayLabel = new Label("1", dayStyle) {
            float drawScale = .5f;

            @Override
            public float getPrefWidth() {
                return icon.getRegionWidth();
            }

            @Override
            public float getPrefHeight() {
                return icon.getRegionHeight();
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                float packedColor = batch.getPackedColor();
                batch.setColor(Color.WHITE);
                // The badge size follows the label's scale, so the scale actions animate it. At
                // scale 1 a 64-pixel badge gives a 40 white copy behind a 32 coloured one; at the
                // starting scale of 0.5 these are 20 and 16.
                batch.draw(icon, dayLabel.getX(Align.center) - icon.getRegionWidth() * scale * this.getScaleX() / 2 * drawScale, dayLabel.getY(Align.center) - icon.getRegionHeight() * scale * this.getScaleY() / 2 * drawScale, drawScale * (icon.getRegionWidth() * scale * this.getScaleX()), drawScale * (icon.getRegionHeight() * scale * this.getScaleY()));
                batch.setColor(TodayMarker.this.color);
                batch.draw(icon, dayLabel.getX(Align.center) - icon.getRegionWidth() * this.getScaleX() / 2 * drawScale, dayLabel.getY(Align.center) - icon.getRegionHeight() * this.getScaleY() / 2 * drawScale, drawScale * (icon.getRegionWidth() * this.getScaleX()), drawScale * (icon.getRegionHeight() * this.getScaleY()));
                batch.setPackedColor(packedColor);
                super.draw(batch, parentAlpha);
            }
        };
        dayLabel.setFontScale(0.6f);
        dayLabel.setAlignment(Align.center);
    }

    public void refreshPulse() {
        // The key repeats CalendarWidget's month id and zero-based day, so it must stay in step
        // with getMonthId and the level_solved keys.
        if ( Prefs.getBoolean( "level_solved_" + ((today.year - GameConfig.releaseDate.year) * 12 + 1000 + (today.month - GameConfig.releaseDate.month)) + "_" + (today.day - 1) ) ) {
               // Clearing actions stops the pulse, and a label added earlier is taken off.
               dayLabel.clearActions();
               dayLabel.remove();
        }
        else {
            // addActor first takes the label from any earlier parent, so repeat calls do not
            // duplicate it. The scale then grows from 0.5 to 1.1 over 0.125 s and settles at 1.0
            // over 0.0833 s.
            addActor(dayLabel);
            dayLabel.setScale(0.5f);
            dayLabel.addAction(Actions.sequence(
                    Actions.scaleTo(1.1f, 1.1f, 0.125f),
                    Actions.scaleTo(1.0f, 1.0f, 0.0833f)
            ));
            // Centred at 70% of the marker's width and 30% of its height.
            dayLabel.setPosition(getWidth() * 0.7f, getHeight() * 0.3f, Align.center);
        }
    }
}
