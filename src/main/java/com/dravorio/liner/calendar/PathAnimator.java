/*
 * Animates a pointer image along a list of dots to demonstrate a path. Each play method places the
 * pointer at the first dot and builds a SequenceAction: fade in, a timed move to each later dot,
 * then fade out. It wraps that sequence in a RepeatAction and adds it to the actor. playWinPath
 * either runs once and removes the actor or repeats without end, while playPath always repeats and
 * jumps back to the first dot between cycles.
 */
package com.dravorio.liner.calendar;

import android.util.Log;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.color.HintLabel;

public class PathAnimator extends Image {
    /**
     * Last path handed to either play method; null before the first call.
     */
    private Array<HintLabel> path;
    public PathAnimator(LinerGame game) {
        super(game.resources.pointerRegion);
        // Fully transparent at creation, so nothing shows until the sequence's fadeIn.
        setColor(1, 1, 1, 0);
    }
    
    /**
     * Reads path.get(0), so path must hold at least one HintLabel; a single entry adds no moves.
     * With forever the sequence repeats without end; otherwise it runs once.
     */
    public void playWinPath(Array<HintLabel> path, boolean forever) {

        Log.e("TAGLOG", "PathAnimator.playWinPath---" + path+"---"+forever);
        this.path = path;
        
        float firstX = path.get(0).getX(Align.center);
        
        // The pointer sits a quarter of getWidth() right of each dot's centre, while playPath uses a
        // third.
        setPosition(firstX + getWidth() / 4f, path.get(0).getY(Align.center), Align.bottom);
        
        // Timing for a three-dot path played once: 0.5 delay, 0.5 fade-in, 1 delay, two moves of 1
        // + 0.5, and a 0.5 fade-out, 5.5 s in all. With forever the cycle is 3 + 0.5 + 1 + 3 + 0.5
        // + 5 = 13 s.
        SequenceAction sequence = new SequenceAction();
        if (forever) {
            sequence.addAction(Actions.delay(3f));
        } else {
            sequence.addAction(Actions.delay(0.5f));
        }
        sequence.addAction(Actions.fadeIn(0.5f));
        sequence.addAction(Actions.delay(1f));
        
        for (int i = 1; i < path.size; i++) {
            float x = path.get(i).getX(Align.center);
            // Each move takes one second with pow3 easing and keeps the same quarter-width offset
            // as the start.
            sequence.addAction(Actions.moveToAligned(x+getWidth() / 4f, path.get(i).getY(Align.center), Align.bottom, 1f, Interpolation.pow3));
            sequence.addAction(Actions.delay(0.5f));
        }
        sequence.addAction(Actions.fadeOut(0.5f));
        
        if (forever) {
            // The extra 5 s pause after fading out spaces the repeats.
            sequence.addAction(Actions.delay(5f));
        }
 
        
        RepeatAction repeat = new RepeatAction();
        repeat.setAction(sequence);
        if (forever) {
            repeat.setCount(RepeatAction.FOREVER);
        } else {
            repeat.setCount(1);
        }
        
        // remove is appended to sequence after sequence was added to repeat, but it still runs as
        // the last step of the single pass.
        if (!forever) {
            // after playing once, the pointer removes itself
            RemoveActorAction remove = new RemoveActorAction();
            remove.setActor(this);
            sequence.addAction(remove);

        }
        
        addAction(repeat);
    }
    
    /**
     * Like the looping win path but with a third-width offset and shorter pauses; path must hold
     * at least one entry, since path.get(0) is read.
     */
    public void playPath(Array<HintLabel> path) {
        Log.e("TAGLOG", "PathAnimator.playPath---" + path);
        this.path = path;
        float firstX = path.get(0).getX(Align.center);
        
        setPosition(firstX + getWidth() / 3f, path.get(0).getY(Align.center), Align.bottom);
        
        SequenceAction sequence = new SequenceAction();

        sequence.addAction(Actions.delay(1f));
        sequence.addAction(Actions.fadeIn(0.5f));
        sequence.addAction(Actions.delay(1f));
        
        for (int i = 1; i < path.size; i++) {
            float x = path.get(i).getX(Align.center);
            sequence.addAction(Actions.moveToAligned(x+getWidth() / 3f, path.get(i).getY(Align.center), Align.bottom, 1f, Interpolation.pow3));
            sequence.addAction(Actions.delay(0.5f));
        }
        sequence.addAction(Actions.fadeOut(0.5f));
        float x = path.get(0).getX(Align.center);
        // Without a duration this move is instant, so while invisible the pointer returns to the
        // first dot and each cycle begins there. A three-dot cycle lasts 1 + 0.5 + 1 + 3 + 0.5 + 2
        // = 8 s.
        sequence.addAction(Actions.moveToAligned(x+getWidth() / 3f, path.get(0).getY(Align.center), Align.bottom));
        
        sequence.addAction(Actions.delay(2.f));
        

        RepeatAction repeat = new RepeatAction();
        repeat.setAction(sequence);
        repeat.setCount(RepeatAction.FOREVER);
        addAction(repeat);
    }

    /**
     * Returns the array last passed in, the same instance rather than a copy.
     */
    public Array<HintLabel> getPath() {
        return path;
    }
}
