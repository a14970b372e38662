package com.dravorio.liner.calendar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.dravorio.liner.color.Board;
import com.dravorio.liner.color.BoardListener;
import com.dravorio.liner.color.DotSelection;
import com.dravorio.liner.color.HintLabel;
import com.dravorio.liner.color.LevelItem;
import com.dravorio.liner.util.Prefs;
import com.dravorio.liner.util.Sounds;

/**
 * Connects a line when the pointer moves from the selection's last dot to a dot matched by an
 * enabled, uncompleted line. Reports the level solved once every enabled line is completed.
 */
public class BoardInputListener extends ClickListener {
    private Board level;
    private Array<LevelItem> lines;
    private boolean solved;
    private ParticleEffectPool startRegion;
    private ParticleEffectPool endRegion;
    
    private com.dravorio.liner.LinerGame game;
    private long lastHintTime;
    
    private com.dravorio.liner.color.BoardListener listener;
    public BoardInputListener(com.dravorio.liner.LinerGame game, Board level, Array<LevelItem> list) {
        super();
        this.level = level;
        this.lines = list;
        this.game = game;
        startRegion = new ParticleEffectPool(game.resources.dotEffect, 1, level.getDots().size);
        endRegion = new ParticleEffectPool(game.resources.solvedEffect, level.getDots().size, level.getDots().size);
        
        if (listener!=null) {
            listener.onEvent(BoardListener.Event.IDLE);
        }
    }
    
    

    /**
     * Without a selection, the first dot containing the point starts one, and later dots at the
     * same point are ignored. With a selection, the point only extends the drag. Always returns
     * true.
     */
    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer,
            int button) {
        if (level.getSelection()==null) {
            for (int i=0 ; i<level.getDots().size ; i++) {
                HintLabel hint = level.getDots().get(i);
                if (hint.hitTest(x, y)) {
                    level.setSelection(new DotSelection(hint));
                    break;
                }
            }
        }else{
            level.getSelection().dragTo(x, y);
        }
        return true;
    }
 
   
    /**
     * Ignored without a selection. At most one line connects per call: the first enabled line
     * whose match is not NO_EQUAL decides. If that line is already completed, r is reset to
     * NO_EQUAL, so nothing connects and no WRONG_ORDER feedback follows.
     */
    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        if (level.getSelection() == null) return;
        level.getSelection().dragTo(x, y);
        
        HintLabel hint = null;
        for (int i=0;i< level.getDots().size;i++) {
            if (level.getDots().get(i).hitTest(x, y)) {
                hint = level.getDots().get(i);
                break;
            }
        } 
        boolean hinted =  false;
        LevelItem.LineMatchResult r = LevelItem.LineMatchResult.NO_EQUAL;
        // The pointer resting on the selection's last dot never matches, so the search is skipped.
        if (hint!=null&&!hint.equals(level.getSelection().getLastDot())) {
            for (int i=0,len=level.getLines().size;i< len;i++) {
                if (!level.getLines().get(i).isEnabled())continue;
                r = level.getLines().get(i).match(level.getSelection().getLastDot(), hint, level.getLines().get(i).getDirection());
                if (r == LevelItem.LineMatchResult.NO_EQUAL) continue;
                if (level.getLines().get(i).isCompleted()) {
                    hinted = false;
                    r = LevelItem.LineMatchResult.NO_EQUAL;
                    break;
                }
                
                // 此处为画线动作结果和游戏表现
                if (r == LevelItem.LineMatchResult.EQUAL) {
                    level.getLines().get(i).connect();
                    lines.add(level.getLines().get(i));
                    level.getSelection().addDot(hint);
                    hinted = true;
                    break;
                }
                // Any other non-equal result, such as WRONG_ORDER, ends the search and keeps r for
                // the feedback below.
                break;
            }
        }
        // Disabled lines never block completion. With no enabled lines at all, the level counts as
        // solved.
        solved = true;
        // 这里是画完整条线之后的通关操作
        for (int i=0,len=level.getLines().size;i< len;i++) {
            if (!level.getLines().get(i).isEnabled())continue;
            if (!level.getLines().get(i).isCompleted()) {
                solved = false;
                break;
            }
        }
        if (hinted) {
            if (solved) {
                // 此处进行正确结果动画处理
                for (int i=0,len=level.getDots().size;i< len;i++) {
                    level.getDots().get(i).startParticle(endRegion, true);
                    level.getDots().get(i).hideAnimated();
                }
                // The selection is cleared before anything else, so later drags cannot extend a
                // solved board. READY_FOR_END is sent directly, while WIN is sent only from the
                // Runnable handed to level.addAction.
                level.setSelection((DotSelection) null);
                level.addAction(Actions.sequence(Actions.delay(2f), Actions.run(new Runnable(){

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
            if (hint != null) hint.startParticle(startRegion, false);
            Sounds.play(Sounds.LINE);
            return;
        }
        // Vibration is throttled to once per 1000 ms of wall-clock time, and only when the pointer
        // is over a dot other than the selection's last one.
        if (hint!=null&& level.getSelection()!=null&&
                level.getSelection().getLastDot() != hint&&System.currentTimeMillis() - lastHintTime > 1000) {
            Gdx.input.vibrate(50);
            lastHintTime  = System.currentTimeMillis();
            if (r == LevelItem.LineMatchResult.WRONG_ORDER) {
                if (!Prefs.getBoolean("lock_direction_show")) {
                    // On WRONG_ORDER, unless lock_direction_show is set, the selection is released
                    // and touchUp is run for this same point.
                    level.getSelection().release();
                    touchUp(event, x, y, pointer, getButton());
                }
            }
        }
        
    }

    /**
     * Runs the same one-line match as the drag handler for the final point. Without a selection it
     * defers to the superclass and does nothing else.
     */
    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer,
            int button) {
        if (level.getSelection() != null) {
            level.getSelection().release();
        } else {
            super.touchUp(event, x, y, pointer, button);
            return;
        }
            
        HintLabel hint = null;
        for (int i=0;i< level.getDots().size;i++) {
            if (level.getDots().get(i).hitTest(x, y)) {
                hint = level.getDots().get(i);
                break;
            }
        } 
        boolean hinted =  false;
        LevelItem.LineMatchResult r = LevelItem.LineMatchResult.NO_EQUAL;
        if (hint!=null&&!hint.equals(level.getSelection().getLastDot())) {
            for (int i=0,len=level.getLines().size;i< len;i++) {
                if (!level.getLines().get(i).isEnabled())continue;
                r = level.getLines().get(i).match(level.getSelection().getLastDot(), hint, level.getLines().get(i).getDirection());
                if (r == LevelItem.LineMatchResult.NO_EQUAL) continue;
                if (level.getLines().get(i).isCompleted()) {
                    hinted = false;
                    r = LevelItem.LineMatchResult.NO_EQUAL;
                    break;
                }
                
                if (r == LevelItem.LineMatchResult.EQUAL) {
                    level.getLines().get(i).connect();
                    lines.add(level.getLines().get(i));
                    level.getSelection().addDot(hint);
                    hinted = true;
                    break;
                }
                break;
            }
        }
        // With no new connection, the selection is kept while any enabled line is still in
        // progress and cleared otherwise. SHOW_ERROR is sent only for WRONG_ORDER, and only when
        // lock_direction_show is not set.
        if(!hinted) {
            boolean noError = true;
            for (int i=0,len=level.getLines().size;i< len;i++) {
                if (!level.getLines().get(i).isEnabled())continue;
                if (level.getLines().get(i).isInProgress()) {
                    noError = false;
                    break;
                }
            }
            if (noError) {
                level.setSelection((DotSelection) null);
            }
            if (listener!=null&&r==LevelItem.LineMatchResult.WRONG_ORDER) {
                if (!Prefs.getBoolean("lock_direction_show")) {
                    listener.onEvent(BoardListener.Event.SHOW_ERROR);
                }
            }
            return;
        }
        solved = true;
        for (int i=0,len=level.getLines().size;i< len;i++) {
            if (!level.getLines().get(i).isEnabled())continue;
            if (!level.getLines().get(i).isCompleted()) {
                solved = false;
                break;
            }
        }
        if (hinted) {
            if (solved) {
                for (int i=0,len=level.getDots().size;i< len;i++) {
                    level.getDots().get(i).startParticle(endRegion, true);
                    level.getDots().get(i).hideAnimated();
                }
                level.setSelection((DotSelection) null);
                level.addAction(Actions.sequence(Actions.delay(2f), Actions.run(new Runnable(){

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
            if (hint != null) hint.startParticle(startRegion, false);
            Sounds.play(Sounds.LINE);
            return;
        }
        if (hint!=null&& level.getSelection()!=null&&
                level.getSelection().getLastDot() != hint) {
            Gdx.input.vibrate(50);
        }
        
    }
    
    /**
     * Replaces any earlier listener; every send checks for null, so passing null silences all
     * events.
     */
    public void setListener(com.dravorio.liner.color.BoardListener listener) {
        this.listener = listener;
    }



}
