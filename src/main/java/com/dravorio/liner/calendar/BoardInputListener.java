/*
 * Turns pointer input on a Board into line connections. touchDown starts a DotSelection on the
 * first dot hit, or moves an existing one. touchDragged and touchUp then hit-test the dots at the
 * pointer and try the board's enabled lines, in order, against the step from the selection's last
 * dot to that dot. A match connects the line, appends it to the shared lines array and extends the
 * selection. When every enabled line is then completed, the dots play the solved effect and the
 * listener hears READY_FOR_END and, two seconds later, WIN; mismatches vibrate, and WRONG_ORDER
 * can release the selection and raise SHOW_ERROR.
 */
package com.dravorio.liner.calendar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.color.Board;
import com.dravorio.liner.color.BoardListener;
import com.dravorio.liner.color.DotSelection;
import com.dravorio.liner.color.HintLabel;
import com.dravorio.liner.color.LevelItem;
import com.dravorio.liner.util.Prefs;
import com.dravorio.liner.util.Sounds;

/**
 * Connects a line when the pointer moves from the selection's last dot to a dot matched by an
 * enabled, uncompleted line. Reports the board solved once every enabled line is completed.
 */
public class BoardInputListener extends ClickListener {
    private Board board;
    /**
     * Array supplied by the caller that receives every line connected here, in the order
     * connected; this class only appends to it.
     */
    private Array<LevelItem> lines;
    private boolean solved;
    private ParticleEffectPool dotEffects;
    private ParticleEffectPool solvedEffects;
    
    private LinerGame game;
    /**
     * Time in milliseconds of the last vibration from touchDragged; it throttles that feedback to
     * once per second.
     */
    private long lastHintTime;
    
    /**
     * Receives board events; every send checks it for null, so events are dropped until
     * setListener has run.
     */
    private BoardListener listener;
    public BoardInputListener(LinerGame game, Board board, Array<LevelItem> lines) {
        super();
        this.board = board;
        this.lines = lines;
        this.game = game;
        // The dot effect starts with one pooled instance and keeps at most one per dot.
        dotEffects = new ParticleEffectPool(game.resources.dotEffect, 1, board.getDots().size);
        // The solved effect is sized to the dot count both initially and at most, since a solved
        // board starts one on every dot at once.
        solvedEffects = new ParticleEffectPool(game.resources.solvedEffect, board.getDots().size, board.getDots().size);
        
        if (listener!=null) {
            listener.onEvent(BoardListener.Event.IDLE);
        }
    }
    
    

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer,
            int button) {
        // Without a selection, the first dot in board order under the pointer starts one; a press
        // on empty space starts nothing.
        if (board.getSelection()==null) {
            for (int i=0 ; i<board.getDots().size ; i++) {
                HintLabel dot = board.getDots().get(i);
                if (dot.hitTest(x, y)) {
                    board.setSelection(new DotSelection(dot));
                    break;
                }
            }
        }else{
            // With a selection already present, the press only moves its loose end to the pointer.
            board.getSelection().dragTo(x, y);
        }
        // Returning true makes scene2d send the later drag and up events of this pointer to this
        // listener, even when no dot was hit.
        return true;
    }
 
   
    /**
     * Ignored without a selection. At most one line connects per call: the first enabled line
     * whose match is not NO_EQUAL decides. If that line is already completed, result is reset to
     * NO_EQUAL, so nothing connects and no WRONG_ORDER feedback follows.
     */
    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        if (board.getSelection() == null) return;
        // The loose end follows the pointer before any matching, so it tracks even when nothing
        // connects.
        board.getSelection().dragTo(x, y);
        
        HintLabel dot = null;
        // Only the first dot in board order under the pointer counts, so overlapping dots resolve
        // to the earlier one.
        for (int i=0;i< board.getDots().size;i++) {
            if (board.getDots().get(i).hitTest(x, y)) {
                dot = board.getDots().get(i);
                break;
            }
        } 
        boolean connected =  false;
        LevelItem.LineMatchResult result = LevelItem.LineMatchResult.NO_EQUAL;
        // Staying on the selection's last dot matches nothing, so dwelling on a dot never
        // re-triggers a line.
        if (dot!=null&&!dot.equals(board.getSelection().getLastDot())) {
            for (int i=0,len=board.getLines().size;i< len;i++) {
                if (!board.getLines().get(i).isEnabled())continue;
                // Each line is matched with its own direction; the first enabled line that returns
                // anything but NO_EQUAL ends the loop.
                result = board.getLines().get(i).match(board.getSelection().getLastDot(), dot, board.getLines().get(i).getDirection());
                if (result == LevelItem.LineMatchResult.NO_EQUAL) continue;
                if (board.getLines().get(i).isCompleted()) {
                    connected = false;
                    result = LevelItem.LineMatchResult.NO_EQUAL;
                    break;
                }
                
                // the stroke's result and how the game answers it
                if (result == LevelItem.LineMatchResult.EQUAL) {
                    board.getLines().get(i).connect();
                    lines.add(board.getLines().get(i));
                    // The added dot becomes the selection's last dot, so the next match starts
                    // from here.
                    board.getSelection().addDot(dot);
                    connected = true;
                    break;
                }
                // Any other non-equal result, such as WRONG_ORDER, ends the search and keeps result for
                // the feedback below.
                break;
            }
        }
        // Disabled lines never block completion. With no enabled lines at all, the board counts as
        // solved.
        solved = true;
        // once every line is drawn, the level is won
        for (int i=0,len=board.getLines().size;i< len;i++) {
            if (!board.getLines().get(i).isEnabled())continue;
            if (!board.getLines().get(i).isCompleted()) {
                solved = false;
                break;
            }
        }
        if (connected) {
            if (solved) {
                // the animation for a solved board
                for (int i=0,len=board.getDots().size;i< len;i++) {
                    board.getDots().get(i).startParticle(solvedEffects, true);
                    board.getDots().get(i).hideAnimated();
                }
                // The selection is cleared before anything else, so later drags cannot extend a
                // solved board. READY_FOR_END is sent directly, while WIN is sent only from the
                // Runnable handed to board.addAction.
                board.setSelection(null);
                board.addAction(Actions.sequence(Actions.delay(2f), Actions.run(new Runnable(){

                    @Override
                    public void run() {
                        if (listener!=null) {
                            listener.onEvent(BoardListener.Event.WIN);
                        }
                    }}
                )));
                
                Sounds.play(Sounds.WIN);
                if (listener!=null) {
                    listener.onEvent(BoardListener.Event.READY_FOR_END);
                }
                return;
            }
            // A connection that leaves enabled lines open gets the small dot effect and the line
            // sound, and the return skips the vibration below.
            if (dot != null) dot.startParticle(dotEffects, false);
            Sounds.play(Sounds.LINE);
            return;
        }
        // Feedback for a dot that did not connect: a 50 ms vibration, at most once per 1000 ms.
        // With lastHintTime at 1000, a miss at 1800 is ignored (800 is not over 1000) and one at
        // 2100 vibrates. The WRONG_ORDER release below is also reached only through this throttle.
        if (dot!=null&& board.getSelection()!=null&&
                board.getSelection().getLastDot() != dot&&System.currentTimeMillis() - lastHintTime > 1000) {
            Gdx.input.vibrate(50);
            lastHintTime  = System.currentTimeMillis();
            if (result == LevelItem.LineMatchResult.WRONG_ORDER) {
                if (!Prefs.getBoolean("lock_direction_show")) {
                    // On WRONG_ORDER, unless lock_direction_show is set, the selection is released
                    // and touchUp is run for this same point.
                    board.getSelection().release();
                    touchUp(event, x, y, pointer, getButton());
                }
            }
        }
        
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer,
            int button) {
        // Without a selection the release goes to ClickListener's own handling. Otherwise the
        // selection is released first and the release point gets the same line match as
        // touchDragged.
        if (board.getSelection() != null) {
            board.getSelection().release();
        } else {
            super.touchUp(event, x, y, pointer, button);
            return;
        }
            
        HintLabel dot = null;
        for (int i=0;i< board.getDots().size;i++) {
            if (board.getDots().get(i).hitTest(x, y)) {
                dot = board.getDots().get(i);
                break;
            }
        } 
        boolean connected =  false;
        LevelItem.LineMatchResult result = LevelItem.LineMatchResult.NO_EQUAL;
        if (dot!=null&&!dot.equals(board.getSelection().getLastDot())) {
            for (int i=0,len=board.getLines().size;i< len;i++) {
                if (!board.getLines().get(i).isEnabled())continue;
                result = board.getLines().get(i).match(board.getSelection().getLastDot(), dot, board.getLines().get(i).getDirection());
                if (result == LevelItem.LineMatchResult.NO_EQUAL) continue;
                if (board.getLines().get(i).isCompleted()) {
                    connected = false;
                    result = LevelItem.LineMatchResult.NO_EQUAL;
                    break;
                }
                
                if (result == LevelItem.LineMatchResult.EQUAL) {
                    board.getLines().get(i).connect();
                    lines.add(board.getLines().get(i));
                    board.getSelection().addDot(dot);
                    connected = true;
                    break;
                }
                break;
            }
        }
        // A release that connects nothing keeps the selection only while some enabled line reports
        // being in progress; otherwise it is cleared, so the next touchDown starts a new one.
        if(!connected) {
            boolean noneInProgress = true;
            for (int i=0,len=board.getLines().size;i< len;i++) {
                if (!board.getLines().get(i).isEnabled())continue;
                if (board.getLines().get(i).isInProgress()) {
                    noneInProgress = false;
                    break;
                }
            }
            if (noneInProgress) {
                board.setSelection(null);
            }
            // SHOW_ERROR is raised only for WRONG_ORDER, only with a listener set, and only while
            // lock_direction_show is false.
            if (listener!=null&&result==LevelItem.LineMatchResult.WRONG_ORDER) {
                if (!Prefs.getBoolean("lock_direction_show")) {
                    listener.onEvent(BoardListener.Event.SHOW_ERROR);
                }
            }
            return;
        }
        // Same completion rule as in touchDragged: each enabled line must be completed.
        solved = true;
        for (int i=0,len=board.getLines().size;i< len;i++) {
            if (!board.getLines().get(i).isEnabled())continue;
            if (!board.getLines().get(i).isCompleted()) {
                solved = false;
                break;
            }
        }
        if (connected) {
            if (solved) {
                for (int i=0,len=board.getDots().size;i< len;i++) {
                    board.getDots().get(i).startParticle(solvedEffects, true);
                    board.getDots().get(i).hideAnimated();
                }
                // Matches the solved path of touchDragged: selection cleared, WIN after a
                // two-second delay, READY_FOR_END at once.
                board.setSelection(null);
                board.addAction(Actions.sequence(Actions.delay(2f), Actions.run(new Runnable(){

                    @Override
                    public void run() {
                        if (listener!=null) {
                            listener.onEvent(BoardListener.Event.WIN);
                        }
                    }}
                )));
                
                Sounds.play(Sounds.WIN);
                if (listener!=null) {
                    listener.onEvent(BoardListener.Event.READY_FOR_END);
                }
                return;
            }
            if (dot != null) dot.startParticle(dotEffects, false);
            Sounds.play(Sounds.LINE);
            return;
        }
        if (dot!=null&& board.getSelection()!=null&&
                board.getSelection().getLastDot() != dot) {
            Gdx.input.vibrate(50);
        }
        
    }
    
    /**
     * Replaces any previous listener; passing null silences all events.
     */
    public void setListener(BoardListener listener) {
        this.listener = listener;
    }



}
