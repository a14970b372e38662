package com.dravorio.liner.ads;

import com.badlogic.gdx.graphics.g2d.l;

/**
 * creatives is null when the promo section lacks a creatives array.
 */
public class PromoConfig {
    static class PromoCreative {
        public String app, id, target;
        public l image = new l();

        public PromoCreative() {
        }
    }

    public com.badlogic.gdx.utils.a_2<PromoCreative> creatives;
    public int count;
}
