/*
 * A lazily created singleton that caches the coin balance and tuning values, and mirrors each
 * write to Prefs. Each getter loads its field from Prefs only while the field is still 0. When the
 * stored value is not positive, the getter uses a fixed default in its place, and the setters
 * update the field and persist it. getFairyShowTime switches to the fast time once used_hint is
 * set.
 */
package com.dravorio.liner.color;

import com.dravorio.liner.util.Prefs;

public class Settings {

    private static Settings instance;

    private int prizeDaily;
    /**
     * Holds the player's balance.
     */
    private int coins;
    private int initialHint;
    private int prizeRewarded;
    private int priceForWin;
    private int prizeFairy;
    private int fairyShowTime;
    private int bonusInterval;
    private int bonusShowTime;
    private int fairyShowTimeFast;
    private int bonusRequestTime;

    /**
     * The instance is created on the first call, and every caller shares it and its cached fields.
     */
    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }

        return instance;
    }

    public int getCoins() {
        // A balance of 0 or below is never kept in the cache, so each call while coins is 0 reads
        // Prefs again.
        if (coins <= 0) {
            coins = (int) Prefs.getCoins();
        }

        return coins;
    }

    public void setCoins(int value) {
        coins = value;
        Prefs.setCoins(coins);
    }

    public void addCoins(int value) {
        // The value may be negative, and no lower bound is enforced on the result.
        setCoins(getCoins() + value);
    }

    public int getPrizeFairy() {
        // A 0 field means not loaded yet. A stored value of 0 or below, such as -5, gives 2. The
        // (int) cast keeps only the low 32 bits of the long.
        if (prizeFairy == 0) {
            prizeFairy = (int) Prefs.getLong("prize_fairy");

            if (prizeFairy <= 0) {
                prizeFairy = 2;
            }
        }

        return prizeFairy;
    }

    public int getPrizeDaily() {
        if (prizeDaily == 0) {
            prizeDaily = (int) Prefs.getLong("prize_daily");

            if (prizeDaily <= 0) {
                prizeDaily = 1;
            }
        }

        return prizeDaily;
    }

    public int getPrizeRewarded() {
        if (prizeRewarded == 0) {
            prizeRewarded = (int) Prefs.getLong("prize_rewarded");

            if (prizeRewarded <= 0) {
                prizeRewarded = 1;
            }
        }

        return prizeRewarded;
    }

    public int getPriceForWin() {
        if (priceForWin == 0) {
            priceForWin = (int) Prefs.getLong("price_for_win");

            if (priceForWin <= 0) {
                priceForWin = 10;
            }
        }

        return priceForWin;
    }

    public int getBonusInterval() {
        if (bonusInterval == 0) {
            bonusInterval = (int) Prefs.getLong("bonus_interval");

            if (bonusInterval <= 0) {
                bonusInterval = 30000;
            }
        }

        return bonusInterval;
    }

    public int getBonusShowTime() {
        if (bonusShowTime == 0) {
            bonusShowTime = (int) Prefs.getLong("bonus_show_time");

            if (bonusShowTime <= 0) {
                bonusShowTime = 7000;
            }
        }

        return bonusShowTime;
    }

    public int getFairyShowTime() {
        // used_hint is checked on every call, before the cache, so once it is true the fast time
        // (default 40000) wins even over a cached fairyShowTime.
        if (Prefs.getBoolean("used_hint")) {
            return getFairyShowTimeFast();
        }

        if (fairyShowTime == 0) {
            fairyShowTime = (int) Prefs.getLong("fairy_show_time");

            if (fairyShowTime <= 0) {
                fairyShowTime = 60000;
            }
        }

        return fairyShowTime;
    }

    public int getFairyShowTimeFast() {
        if (fairyShowTimeFast == 0) {
            fairyShowTimeFast = (int) Prefs.getLong("fairy_show_time_fast");

            if (fairyShowTimeFast <= 0) {
                fairyShowTimeFast = 40000;
            }
        }

        return fairyShowTimeFast;
    }

    public int getBonusRequestTime() {
        if (bonusRequestTime == 0) {
            bonusRequestTime = (int) Prefs.getLong("bonus_request_time");

            if (bonusRequestTime <= 0) {
                bonusRequestTime = 35000;
            }
        }

        return bonusRequestTime;
    }

    /**
     * This flag has no cache and is read from Prefs on every call.
     */
    public boolean isHintCountNow() {
        return Prefs.getBoolean("hint_count_now");
    }

    public void setHintCountNow(boolean value) {
        Prefs.putBoolean("hint_count_now", value);
    }

    public void setPrizeFairy(int value) {
        // Setters persist any value. Setting 0 caches 0, so the next get reloads 0 from Prefs and
        // returns the default instead, here 2.
        prizeFairy = value;
        Prefs.putLong("prize_fairy", value);
    }

    public void setPrizeRewarded(int value) {
        prizeRewarded = value;
        Prefs.putLong("prize_rewarded", value);
    }

    public void setPriceForWin(int value) {
        priceForWin = value;
        Prefs.putLong("price_for_win", value);
    }

    public void setInitialHint(int value) {
        initialHint = value;
        Prefs.putLong("initial_hint", value);

        // applied only once, and only while the player still has the default count
        if (!Prefs.getBoolean("init_initial_hint")) {
            Prefs.putBoolean("init_initial_hint", true);
            // The flag is set before the check, so the call never retries. With coins at 2 and a
            // value of 5, the balance becomes 5; with coins at 7, it stays 7.
            if (getCoins() == 2) {
                setCoins(value);
            }
        }
    }

    public void setPrizeDaily(int value) {
        prizeDaily = value;
        Prefs.putLong("prize_daily", value);
    }

    public void setBonusInterval(int value) {
        bonusInterval = value;
        Prefs.putLong("bonus_interval", value);
    }

    public void setBonusShowTime(int value) {
        bonusShowTime = value;
        Prefs.putLong("bonus_show_time", value);
    }

    public void setFairyShowTime(int value) {
        fairyShowTime = value;
        Prefs.putLong("fairy_show_time", value);
    }

    public void setFairyShowTimeFast(int value) {
        fairyShowTimeFast = value;
        Prefs.putLong("fairy_show_time_fast", value);
    }

    public void setBonusRequestTime(int value) {
        bonusRequestTime = value;
        Prefs.putLong("bonus_request_time", value);
    }
}
