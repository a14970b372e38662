package com.dravorio.liner.calendar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.dravorio.liner.LinerGame;

public class HighlightedIcon extends DimmableIcon {

    private float scale = 1.15f;
    private TextureRegion icon2;
    private Color highlightColor;
    private Color glowColor;
    private BitmapFont background;
    private WidgetGroup shadow;
    private Label label;

    public HighlightedIcon(LinerGame game, Color normalColor, Color highlightColor, Color glowColor, ButtonStyle style) {
        // The dimmable base icon is drawn by the parent class; icon2 is only used for the badge.
        super(game.resources.iconBackground, normalColor, style);

        this.icon2 = game.resources.badgeRegion;
        this.highlightColor = highlightColor;
        this.glowColor = glowColor;
        this.background = game.resources.counterFont;

        shadow = new WidgetGroup() {
            float drawScale = .5f;

            @Override
            public void draw(Batch batch, float parentAlpha) {
                float packedColor = batch.getPackedColor();
                batch.setColor(Color.WHITE);
                // Two layers like TodayMarker: a white copy 1.15 times larger, then a
                // highlight-tinted copy, both at half size and centred on the label rather than on
                // this group.
                batch.draw(icon2, label.getX(Align.center) - icon2.getRegionWidth() * scale * this.getScaleX() / 2 * drawScale, label.getY(Align.center) - icon2.getRegionHeight() * scale * this.getScaleY() / 2 * drawScale, drawScale * (icon2.getRegionWidth() * scale * this.getScaleX()), drawScale * (icon2.getRegionHeight() * scale * this.getScaleY()));
                batch.setColor(HighlightedIcon.this.highlightColor);
                batch.draw(icon2, label.getX(Align.center) - icon2.getRegionWidth() * this.getScaleX() / 2 * drawScale, label.getY(Align.center) - icon2.getRegionHeight() * this.getScaleY() / 2 * drawScale, drawScale * (icon2.getRegionWidth() * this.getScaleX()), drawScale * (icon2.getRegionHeight() * this.getScaleY()));
                batch.setPackedColor(packedColor);
                super.draw(batch, parentAlpha);
            }

            @Override
            public float getPrefWidth() {
                return icon2.getRegionWidth();
            }

            @Override
            public float getPrefHeight() {
                return icon2.getRegionHeight();
            }
        };
        // pack sizes the group to icon2 so the label placement below can use its width and height.
        shadow.pack();

        Label.LabelStyle style2 = new Label.LabelStyle(background, glowColor);
        label = new Label("", style2);
        label.setAlignment(Align.center);
        // The label centre sits at 60% of the shadow's width and half its height.
        label.setPosition(shadow.getWidth() * 0.6f, shadow.getHeight() / 2f, Align.center);
        shadow.addActor(label);
        // Centred under the button. The top sits 30% of the shadow's height above the button's
        // bottom, because y is -0.7 of that height.
        shadow.setPosition(getWidth() * 0.5f - shadow.getWidth() / 2f * shadow.getScaleX(), -shadow.getHeight() * 0.7f * shadow.getScaleY());
        addActor(shadow);
    }
}
