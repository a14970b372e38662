package com.dravorio.liner.calendar;

import android.util.Log;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.color.HintLabel;

public class PathAnimator extends Image {
    private Array<HintLabel> path;
    public PathAnimator(LinerGame game) {
        super(game.resources.pointerDrawable);
        setColor(1, 1, 1, 0);
    }
    
    /**
     * Reads path.get(0), so path must hold at least one HintLabel; a single entry adds no moves.
     * With forever the sequence repeats without end (-1); otherwise it runs once.
     */
    public void playWinPath(Array<HintLabel> path, boolean forever) {

        Log.e("TAGLOG", "Lcom/acme/liner/c/a/h;-->a(Lcom/badlogic/gdx/utils/a;Z)V---" + path+"---"+forever);
        this.path = path;
        
        float x2 = path.get(0).getX(1);
        
        // The pointer sits a quarter of getWidth() right of each dot's point getX(1), while playPath uses a
        // third.
        setPosition(x2 + getWidth() / 4f, path.get(0).getY(1), 4);
        
        SequenceAction sa = new SequenceAction();
        if (forever) {
            sa.addAction(Actions.delay(3f));
        } else {
            sa.addAction(Actions.delay(0.5f));
        }
        sa.addAction(Actions.fadeIn(0.5f));
        sa.addAction(Actions.delay(1f));
        
        for (int i = 1; i < path.size; i++) {
            float x = path.get(i).getX(1);
            sa.addAction(Actions.moveToAligned(x+getWidth() / 4f, path.get(i).getY(1), 4, 1f, Interpolation.pow3));
            sa.addAction(Actions.delay(0.5f));
        }
        sa.addAction(Actions.fadeOut(0.5f));
        
        if (forever) {
            sa.addAction(Actions.delay(5f));
        }
 
        
        RepeatAction f = new RepeatAction();
        f.setAction(sa);
        if (forever) {
            f.setCount(-1);
        } else {
            f.setCount(1);
        }
        
        // ar is appended to sa after sa was added to f, but it still runs as the last step of the
        // single pass.
        if (!forever) {
            // 播放一次后移除自身
            RemoveActorAction ar = new RemoveActorAction();
            ar.setActor(this);
            sa.addAction(ar);

        }
        
        addAction(f);
    }
    
    public void playPath(Array<HintLabel> path) {
        Log.e("TAGLOG", "Lcom/acme/liner/c/a/h;-->a(Lcom/badlogic/gdx/utils/a;)V---" + path);
        this.path = path;
        float x2 = path.get(0).getX(1);
        
        setPosition(x2 + getWidth() / 3f, path.get(0).getY(1), 4);
        
        SequenceAction sa = new SequenceAction();

        sa.addAction(Actions.delay(1f));
        sa.addAction(Actions.fadeIn(0.5f));
        sa.addAction(Actions.delay(1f));
        
        for (int i = 1; i < path.size; i++) {
            float x = path.get(i).getX(1);
            sa.addAction(Actions.moveToAligned(x+getWidth() / 3f, path.get(i).getY(1), 4, 1f, Interpolation.pow3));
            sa.addAction(Actions.delay(0.5f));
        }
        sa.addAction(Actions.fadeOut(0.5f));
        // After the last dot, the pointer returns to the first dot's position, so each repeat
        // starts from the same place.
        float x = path.get(0).getX(1);
        sa.addAction(Actions.moveToAligned(x+getWidth() / 3f, path.get(0).getY(1), 4));
        
        sa.addAction(Actions.delay(2.f));
        

        RepeatAction f = new RepeatAction();
        f.setAction(sa);
        f.setCount(-1);
        addAction(f);
    }

    /**
     * Returns the path last passed to either play method, or null before any call.
     */
    public Array<HintLabel> getPath() {
        return path;
    }
}
