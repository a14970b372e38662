package com.dravorio.liner.calendar;

import com.badlogic.gdx.f.a.b.f_2;
import com.badlogic.gdx.graphics.b_2;
import com.badlogic.gdx.graphics.g2d.l;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.ads.AdManager;

/**
 * Icon with a count badge in one corner. While count is 0, the badge text is set to AD on each
 * check.
 */
public class CounterActor extends DimmableIcon {
    private AdManager ads;
    private l icon3;
    private b_2 bgColor;
    private b_2 textColor;
    private com.badlogic.gdx.graphics.g2d.b_2 font;
    private f_2 label;
    float elapsed;
    private int count;
    /**
     * The outer badge layer is pulseScale times the inner one, and both are centred on label.a(1).
     * An inner size of 40 gives an outer size of 46, which is 3 extra on each side.
     */
    private float pulseScale=1.15f;;
    public CounterActor(LinerGame game, b_2 color, b_2 bgColor, b_2 textColor, com.badlogic.gdx.f.a.b.a_2.a_3 style) {
        super (game.assets.counterIcon, color, style);
        
        this.ads = game.adManager;
        
        this.icon3 = game.assets.badgeRegion;
        
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.font = game.assets.counterFont;
        f_2.a_2 labelStyle = new f_2.a_2(font, textColor);
        this.label = new f_2(""+count, labelStyle) {
            @Override
            public float K() {
                return icon3.d();
            }

            @Override
            public float L() {
                return icon3.e();
            }

            @Override
            public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
                // The value read here is written back after both layers, so the label text and
                // later drawing do not inherit the layer colours.
                float oldAlpha = batch.e();
             
                batch.a(b_2.c);
                
                l r = icon3;

                // 先画放大的底，再画原尺寸的底色
                float x = label.a(1) -  icon3.d() * pulseScale * t() / 2f;
                float y = label.b(1) - icon3.e() * pulseScale * u() / 2f;
                float w = icon3.d() * pulseScale * t();
                float h = icon3.e() * pulseScale * u();
                batch.a(r, x, y, w, h);
                
                batch.a(bgColor);
                
                r = icon3;

                float x1 = label.a(1) - icon3.d() * t() / 2f;
                float y2 = label.b(1) - icon3.e() * u() / 2f;
                float w2 = icon3.d() * t();
                float h2 = icon3.e() * u();
                batch.a(r, x1, y2, w2, h2);
                batch.a(oldAlpha);
                super.a(batch, parentAlpha);
            }
        };
        label.e(1);
    }
    
    @Override
    public void a(float delta) {
        super.a(delta);
        // 每秒检查一次，计数为0时显示广告标记
        if ((elapsed += delta) > 1) {
            elapsed = 0;
            if (count == 0) {
                if (ads.isAdAvailable()) {
                    label.a("AD");
                } else {
                    label.a("AD");
                }
            }
        }
    }
    
    public void showLabel() {
        b(label);
        label.a(icon.d() * .9f, icon.e() * .1f, 1);
    }
    
    public void reset() {
        label.a();
    }
    
    @Override
    protected void a(com.badlogic.gdx.f.a.e_2 layout) {
        super.a(layout);
        if (label != null)
            label.a(icon.d() * .9f, icon.e() * .1f, 1);
    }
    
    public void setCount(int i){
        // Negative values are stored as 0, which sets the AD text on the next one-second check.
        count=Math.max(i, 0);
        label.a(""+i);
        label.f(0.5f);
         // 此处动作，补画线提示，数字会跳动。
        label.a(com.badlogic.gdx.f.a.a.a_2.a(com.badlogic.gdx.f.a.a.a_2.b(1.1f, 1.10f, 0.125f)
                ,  com.badlogic.gdx.f.a.a.a_2.b(1f, 1f, 0.0833f)));
    }
}
