/*
 * Creating a Level only stores its pack, index and count; the board is built when attach is
 * called. attach reads the whole data file, picks one line by number and parses the flags. It then
 * creates one dot per listed point and walks the path to create lines in solution order. Last, it
 * scales and places the dots to fit the screen. The daily flag is set separately through
 * setDailyChallenge.
 */
package com.dravorio.liner.color;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.screen.BaseScreen;

/**
 * A level: its pack, its index in the pack and the pack's level count (a daily level's pack is the
 * month id, 1000 and up, and its index the day - 1), and once attached its board and flags.
 * <p>
 * Boards come from the data asset levels/levels.txt, one a line (lines starting with # are
 * comments): {@code flags;x,y x,y ...;path}. Dots are listed with their positions in grid units
 * (y down) and take their index as id. The path is the solution, dot ids joined by the kind of
 * the line between them: '-' plain, '>' one-way in the path's direction, '=' double (written at
 * both of its passes). Flags: 2 when the board has one-way lines, 4 when it has double lines.
 */
public class Level {
    static final String DATA = "levels/levels.txt";
    static final int LEVELS_PER_PACK = 26;

    private final int pack;
    private final int index;
    private final int count;
    private boolean dailyChallenge;
    private int flags;
    public Board board;

    public Level(int pack, int index, int count) {
        this.pack = pack;
        this.index = index;
        this.count = count;
    }

    /**
     * Builds the board. Level (pack, index) loads board number (pack * 26 + index) modulo the
     * number of boards, so pack 0 level 0 loads the first board, the tutorial's.
     */
    public void attach(LinerGame game) {
        Array<String> boards = new Array<String>();
        // The file is read and split again on every attach; trim also drops carriage returns left
        // by Windows line endings.
        for (String line : Gdx.files.internal(DATA).readString("UTF-8").split("\n")) {
            line = line.trim();
            if (line.length() > 0 && !line.startsWith("#")) boards.add(line);
        }
        // Example: pack 1, index 3 with 50 boards gives (26 + 3) % 50 = 29; daily packs of 1000
        // and up wrap into range the same way.
        int number = (pack * LEVELS_PER_PACK + index) % boards.size;
        // Java's % keeps the dividend's sign, so a negative remainder is moved into range by
        // adding the board count.
        String[] parts = boards.get(number < 0 ? number + boards.size : number).split(";");

        flags = Integer.parseInt(parts[0].trim());
        board = new Board();

        // Starting at 1 keeps the divisions below away from zero when all dots share a row or
        // column.
        float maxX = 1, maxY = 1;
        String[] points = parts[1].trim().split("\\s+");
        for (int i = 0; i < points.length; i++) {
            String[] xy = points[i].split(",");
            float x = Float.parseFloat(xy[0]);
            float y = Float.parseFloat(xy[1]);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
            // A dot's id is its place in the list, so path ids index straight into getDots.
            board.addDot(new HintLabel(game, x, y, i + ""));
        }

        String path = parts[2].replaceAll("\\s", "");
        // Example: path "0-1>2=3" gives ids [0,1,2,3] and kinds "->=", so line i joins ids[i] to
        // ids[i+1] with kind kinds[i].
        String[] ids = path.split("[-=>]");
        // Removing the digits leaves one connector per line, in path order.
        String kinds = path.replaceAll("[0-9]", "");
        for (int i = 0; i < kinds.length(); i++) {
            HintLabel from = board.getDots().get(Integer.parseInt(ids[i]));
            HintLabel to = board.getDots().get(Integer.parseInt(ids[i + 1]));
            LevelItem line;
            if (kinds.charAt(i) == '=') {
                // the second pass of a double line goes into the solution only
                boolean second = false;
                for (LevelItem other : board.getLines()) {
                    // With direction false, match finds an earlier double line between the same
                    // two dots in either order.
                    if (other.passes == 2 && other.match(from, to, false) != LevelItem.LineMatchResult.NO_EQUAL) {
                        second = true;
                    }
                }
                // The first '=' between two dots becomes the real line with two passes; a later
                // one becomes a 0-pass placeholder that Board skips.
                line = new LevelItem(from, to, 0, second ? 0 : 2);
            } else {
                line = new LevelItem(from, to, 0, 1);
                // Only plain and one-way lines get a direction, so both passes of a double line
                // stay two-way.
                line.setDirection(kinds.charAt(i) == '>');
            }
            board.addLine(line);
        }

        // One grid unit is at most 1.4 dot extents and keeps the board within 85% of the screen's
        // width and 55% of its height.
        float extent = board.getDots().first().getWidth();
        // Example: extent 60 on a 720 by 1280 screen, maxX 4, maxY 6: min(84, (612 - 60) / 4 =
        // 138, (704 - 60) / 6 ≈ 107.3) gives 84.
        float unit = Math.min(extent * 1.4f, Math.min(
            (BaseScreen.screenWidth * 0.85f - extent) / maxX,
            (BaseScreen.screenHeight * 0.55f - extent) / maxY));
        // An offset of half an extent puts the dot at grid 0,0 with its left edge at the board's
        // left edge and its lower edge at the board's lower edge.
        board.layoutDots(extent / 2, extent / 2, unit);
    }

    public int getPackIndex() {
        return pack;
    }

    public int getLevelIndex() {
        return index;
    }

    public int getLevelCount() {
        return count;
    }

    public boolean isDaily() {
        return dailyChallenge;
    }

    public void setDailyChallenge(boolean dailyChallenge) {
        this.dailyChallenge = dailyChallenge;
    }

    /**
     * Bit 2: the board has one-way lines; bit 4: it has double lines.
     */
    public int getFlags() {
        return flags;
    }
}
