package com.dravorio.liner.calendar;

import android.util.Log;

import com.badlogic.gdx.f.a.a.k;
import com.badlogic.gdx.f.a.a.l;
import com.badlogic.gdx.f.a.a.p;
import com.badlogic.gdx.f.a.b.e_2;
import com.badlogic.gdx.utils.a_2;
import com.dravorio.liner.LinerGame;
import com.dravorio.liner.color.HintLabel;

public class PathAnimator extends e_2 {
    private a_2<HintLabel> path;
    public PathAnimator(LinerGame game) {
        super(game.assets.pointerDrawable);
        b(1, 1, 1, 0);
    }
    
    /**
     * Reads path.a(0), so path must hold at least one HintLabel; a single entry adds no moves.
     * With forever the sequence repeats without end (-1); otherwise it runs once.
     */
    public void playWinPath(a_2<HintLabel> path, boolean forever) {

        Log.e("TAGLOG", "Lcom/acme/liner/c/a/h;-->a(Lcom/badlogic/gdx/utils/a;Z)V---" + path+"---"+forever);
        this.path = path;
        
        float x2 = path.a(0).a(1);
        
        // The pointer sits a quarter of m() right of each dot's point a(1), while playPath uses a
        // third.
        a(x2 + m() / 4f, path.a(0).b(1), 4);
        
        p sa = new p();
        if (forever) {
            sa.a(com.badlogic.gdx.f.a.a.a_2.c(3f));
        } else {
            sa.a(com.badlogic.gdx.f.a.a.a_2.c(0.5f));
        }
        sa.a(com.badlogic.gdx.f.a.a.a_2.b(0.5f));
        sa.a(com.badlogic.gdx.f.a.a.a_2.c(1f));
        
        for (int i = 1; i < path.b; i++) {
            float x = path.a(i).a(1);
            sa.a(com.badlogic.gdx.f.a.a.a_2.a(x+m() / 4f, path.a(i).b(1), 4, 1f, com.badlogic.gdx.math.d_2.f));
            sa.a(com.badlogic.gdx.f.a.a.a_2.c(0.5f));
        }
        sa.a(com.badlogic.gdx.f.a.a.a_2.a(0.5f));
        
        if (forever) {
            sa.a(com.badlogic.gdx.f.a.a.a_2.c(5f));
        }
 
        
        l f = new l();
        f.a(sa);
        if (forever) {
            f.a(-1);
        } else {
            f.a(1);
        }
        
        // ar is appended to sa after sa was added to f, but it still runs as the last step of the
        // single pass.
        if (!forever) {
            // 播放一次后移除自身
            k ar = new k();
            ar.a(this);
            sa.a(ar);

        }
        
        a(f);
    }
    
    public void playPath(a_2<HintLabel> path) {
        Log.e("TAGLOG", "Lcom/acme/liner/c/a/h;-->a(Lcom/badlogic/gdx/utils/a;)V---" + path);
        this.path = path;
        float x2 = path.a(0).a(1);
        
        a(x2 + m() / 3f, path.a(0).b(1), 4);
        
        p sa = new p();

        sa.a(com.badlogic.gdx.f.a.a.a_2.c(1f));
        sa.a(com.badlogic.gdx.f.a.a.a_2.b(0.5f));
        sa.a(com.badlogic.gdx.f.a.a.a_2.c(1f));
        
        for (int i = 1; i < path.b; i++) {
            float x = path.a(i).a(1);
            sa.a(com.badlogic.gdx.f.a.a.a_2.a(x+m() / 3f, path.a(i).b(1), 4, 1f, com.badlogic.gdx.math.d_2.f));
            sa.a(com.badlogic.gdx.f.a.a.a_2.c(0.5f));
        }
        sa.a(com.badlogic.gdx.f.a.a.a_2.a(0.5f));
        // After the last dot, the pointer returns to the first dot's position, so each repeat
        // starts from the same place.
        float x = path.a(0).a(1);
        sa.a(com.badlogic.gdx.f.a.a.a_2.a(x+m() / 3f, path.a(0).b(1), 4));
        
        sa.a(com.badlogic.gdx.f.a.a.a_2.c(2.f));
        

        l f = new l();
        f.a(sa);
        f.a(-1);
        a(f);
    }

    /**
     * Returns the path last passed to either play method, or null before any call.
     */
    public a_2<HintLabel> getPath() {
        return path;
    }
}
