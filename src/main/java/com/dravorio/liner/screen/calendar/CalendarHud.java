/*
 * Paints a full-width block, 400 units tall, in the current month colour behind the calendar
 * header's children. It paints through the scene2d shape pass rather than through a drawable. The
 * size comes from the preferred-size overrides and is applied once in the constructor.
 */
package com.dravorio.liner.screen.calendar;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.color.Palette;
import com.dravorio.liner.screen.BaseScreen;

/**
 * The panel above the calendar on LevelScreen. LevelScreen adds the month title, the month arrows
 * and the month image to it; the panel itself only fills its area with the month colour.
 */
public class CalendarHud extends WidgetGroup {
    public CalendarHud(LinerGame game) {
        // Sized at once, because LevelScreen places the calendar at this panel's far edge.
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public float getPrefWidth() {
        return BaseScreen.screenWidth;
    }

    @Override
    public float getPrefHeight() {
        return 400;
    }

    /**
     * The shape pass, drawn before the batch: Palette.primary is the colour of the month shown,
     * so the panel follows the month as it changes.
     */
    @Override
    public void drawDebug(ShapeRenderer shapes) {
        // The fill goes before super.drawDebug so the children's own shape output lands on top of
        // it.
        shapes.setColor(Palette.primary);
        shapes.rect(getX(), getY(), getWidth(), getHeight());
        super.drawDebug(shapes);
    }
}
