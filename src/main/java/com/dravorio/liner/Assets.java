/*
 * Fills every static text field with one of two languages, then points Settings.locale and
 * LinerGame.tips at the same choice. The choice comes from the stored "_locale" index when that
 * lies inside locales. Any other value falls back to looking up the given code in codes, and an
 * unknown code gives index 0, English. The fields stay null until init runs, so screens must read
 * them only after it. A later call with a new stored index rewrites every field in place.
 */
package com.dravorio.liner;

import com.dravorio.liner.util.Prefs;

/**
 * The game's texts in the chosen language. init picks the language stored under "_locale" (the
 * settings screens cycle it), else the one whose code is given, else English.
 */
public class Assets {
    /** Language names, in the order of the stored "_locale" index. */
    public static String[] locales = {"English", "Deutsch"};
    /**
     * Parallel to locales: entry i of both arrays names the same language, and codes[i] is what
     * Settings.locale receives.
     */
    private static final String[] codes = {"en", "de"};

    public static final String AD_PLACEMENT = "hint";

    public static String[] dayNames;
    public static String[] monthNames;
    public static String errorMessage;
    public static String settingsTitle, rateText, termsText, policyText, removeAdsText, restoreText, contactText, backLabel;
    public static String rateTitleText, rateMessageText, rateButtonText, laterButtonText;
    public static String yesLabel, noLabel, REWARD_TITLE, REWARD_MESSAGE;
    public static String titleText, hintText, helpTitle, oneWayHelpText, doubleLineHelpText, okText;
    public static String dailyTitle, playText, levelPackName, lockedPackName;
    public static String buyPackText, buyPackHeader, buyText, cancelText, dailyBonusTitle, coinsText;
    public static String continueText, levelSelectText;

    public static void init(String language) {
        // Index taken from the stored setting; any value outside 0..1 drops to the code lookup
        // below.
        int index = (int) Prefs.getLong("_locale");
        if (index < 0 || index >= locales.length) {
            // indexOf answers -1 for a code not in codes, and Math.max turns that into 0. For
            // example, stored 5 with language "de" gives 1 (German), and stored 5 with "fr" gives
            // 0 (English).
            index = Math.max(0, java.util.Arrays.asList(codes).indexOf(language));
        }
        // Overwrites the device language that GameLauncher stored at start-up, so later readers
        // see the language picked here.
        Settings.locale = codes[index];
        // Only index 1 counts as German and every other index gets English. Each text below picks
        // between exactly two strings, so a third language needs more than a longer array.
        boolean de = index == 1;
        // Seven short names, with Sunday at index 0.
        dayNames = de ? new String[]{"So", "Mo", "Di", "Mi", "Do", "Fr", "Sa"}
                : new String[]{"Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"};
        // Twelve names, with January at index 0.
        monthNames = de ? new String[]{"Januar", "Februar", "März", "April", "Mai", "Juni", "Juli", "August",
                "September", "Oktober", "November", "Dezember"}
                : new String[]{"January", "February", "March", "April", "May", "June", "July", "August",
                "September", "October", "November", "December"};
        errorMessage = de ? "Keine Verbindung" : "No connection";
        settingsTitle = de ? "Einstellungen" : "Settings";
        rateText = de ? "Bewerten" : "Rate us";
        termsText = de ? "Nutzungsbedingungen" : "Terms of use";
        policyText = de ? "Datenschutz" : "Privacy policy";
        removeAdsText = de ? "Werbung entfernen" : "Remove ads";
        restoreText = de ? "Käufe wiederherstellen" : "Restore purchases";
        contactText = de ? "Kontakt" : "Contact us";
        backLabel = de ? "Zurück" : "Back";
        rateTitleText = de ? "Gefällt dir das Spiel?" : "Enjoying the game?";
        rateMessageText = de ? "Bitte bewerte es im Store." : "Please rate it in the store.";
        rateButtonText = de ? "Bewerten" : "Rate";
        laterButtonText = de ? "Später" : "Later";
        yesLabel = de ? "Ja" : "Yes";
        noLabel = de ? "Nein" : "No";
        REWARD_TITLE = de ? "Gratis-Tipp" : "Free hint";
        REWARD_MESSAGE = de ? "Video ansehen für einen Tipp?" : "Watch a video for a hint?";
        titleText = de ? "Verbinde die Punkte" : "Connect the dots";
        hintText = de ? "Zeichne jede Linie in einem Zug" : "Draw every line in one stroke";
        helpTitle = de ? "Hilfe" : "Help";
        oneWayHelpText = de ? "Pfeillinien gehen nur in eine Richtung" : "Arrow lines go one way only";
        doubleLineHelpText = de ? "Doppellinien werden zweimal gezogen" : "Double lines are drawn twice";
        okText = "OK";
        dailyTitle = de ? "Tagesrätsel" : "Daily challenge";
        playText = de ? "Spielen" : "Play";
        levelPackName = de ? "Paket" : "Pack";
        lockedPackName = dailyTitle;
        buyPackText = de ? "Paket %s1 freischalten (Nr. %s2)?" : "Unlock pack %s1 (no. %s2)?";
        buyPackHeader = de ? "Paket freischalten" : "Unlock pack";
        buyText = de ? "Kaufen" : "Buy";
        cancelText = de ? "Abbrechen" : "Cancel";
        dailyBonusTitle = de ? "Tagesbonus" : "Daily bonus";
        coinsText = de ? "Tipps" : "hints";
        continueText = de ? "Weiter" : "Continue";
        levelSelectText = de ? "Levels" : "Levels";
        // Written into LinerGame rather than here, so the tips follow the same language as the
        // fields above.
        LinerGame.tips = de ? new String[]{"Pfeillinien gehen nur in eine Richtung.", "Doppellinien zweimal ziehen.",
                "Ein Tipp zeigt die nächsten Linien."}
                : new String[]{"Arrow lines go one way only.", "Draw double lines twice.",
                "A hint shows the next lines."};
    }
}
