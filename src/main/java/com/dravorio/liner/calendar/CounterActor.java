package com.dravorio.liner.calendar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.ads.AdManager;

/**
 * Icon with a count badge in one corner. While count is 0, the badge text is set to AD on each
 * check.
 */
public class CounterActor extends DimmableIcon {
    private AdManager ads;
    private TextureRegion icon3;
    private Color bgColor;
    private Color textColor;
    private BitmapFont font;
    private Label label;
    float elapsed;
    private int count;
    /**
     * The outer badge layer is pulseScale times the inner one, and both are centred on label.getX(1).
     * An inner size of 40 gives an outer size of 46, which is 3 extra on each side.
     */
    private float pulseScale=1.15f;;
    public CounterActor(LinerGame game, Color color, Color bgColor, Color textColor, Button.ButtonStyle style) {
        super (game.resources.iconBackground, color, style);
        
        this.ads = game.adManager;
        
        this.icon3 = game.resources.badgeRegion;
        
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.font = game.resources.counterFont;
        Label.LabelStyle labelStyle = new Label.LabelStyle(font, textColor);
        this.label = new Label(""+count, labelStyle) {
            @Override
            public float getPrefWidth() {
                return icon3.getRegionWidth();
            }

            @Override
            public float getPrefHeight() {
                return icon3.getRegionHeight();
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The value read here is written back after both layers, so the label text and
                // later drawing do not inherit the layer colours.
                float oldAlpha = batch.getPackedColor();
             
                batch.setColor(Color.WHITE);
                
                TextureRegion r = icon3;

                // 先画放大的底，再画原尺寸的底色
                float x = label.getX(1) -  icon3.getRegionWidth() * pulseScale * getScaleX() / 2f;
                float y = label.getY(1) - icon3.getRegionHeight() * pulseScale * getScaleY() / 2f;
                float w = icon3.getRegionWidth() * pulseScale * getScaleX();
                float h = icon3.getRegionHeight() * pulseScale * getScaleY();
                batch.draw(r, x, y, w, h);
                
                batch.setColor(bgColor);
                
                r = icon3;

                float x1 = label.getX(1) - icon3.getRegionWidth() * getScaleX() / 2f;
                float y2 = label.getY(1) - icon3.getRegionHeight() * getScaleY() / 2f;
                float w2 = icon3.getRegionWidth() * getScaleX();
                float h2 = icon3.getRegionHeight() * getScaleY();
                batch.draw(r, x1, y2, w2, h2);
                batch.setPackedColor(oldAlpha);
                super.draw(batch, parentAlpha);
            }
        };
        label.setAlignment(1);
    }
    
    @Override
    public void act(float delta) {
        super.act(delta);
        // 每秒检查一次，计数为0时显示广告标记
        if ((elapsed += delta) > 1) {
            elapsed = 0;
            if (count == 0) {
                if (ads.hasActiveBanners()) {
                    label.setText("AD");
                } else {
                    label.setText("AD");
                }
            }
        }
    }
    
    public void showLabel() {
        addActor(label);
        label.setPosition(icon.getRegionWidth() * .9f, icon.getRegionHeight() * .1f, 1);
    }
    
    public void reset() {
        label.remove();
    }
    
    @Override
    protected void setParent(Group layout) {
        super.setParent(layout);
        if (label != null)
            label.setPosition(icon.getRegionWidth() * .9f, icon.getRegionHeight() * .1f, 1);
    }
    
    public void setCount(int i){
        // Negative values are stored as 0, which sets the AD text on the next one-second check.
        count=Math.max(i, 0);
        label.setText(""+i);
        label.setScale(0.5f);
         // 此处动作，补画线提示，数字会跳动。
        label.addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.10f, 0.125f)
                ,  Actions.scaleTo(1f, 1f, 0.0833f)));
    }
}
