/*
 * Shows the client's round-trip time to the host as text, refreshed every half second and only on
 * clients.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class PingDisplay {

    private static final float kDelay = 0.5f;

    private NetPipe mNetPipe;

    private int mPing;
    private float mTimer;

    private BitmapFontCache mText;


    public PingDisplay (NetPipe netPipe) {
        
        assert netPipe != null;
        mNetPipe = netPipe;
        
        mPing = -1;
        mTimer = 0f;
        mText = new BitmapFontCache(Env.spriteStore().defaultFont());
        
    }


    public void update (float deltaTime) {

        // A host has no client connection, so ping would only return -1.
        if (mNetPipe.isHosting()) return;
        
        mTimer -= deltaTime;
        if (mTimer > 0f) return;

        mTimer = kDelay;
        int val = mNetPipe.ping();
        // Negative readings are ignored, and the text is rebuilt only when the value changes. draw
        // shows nothing until a first valid reading arrives.
        if ((val >= 0) && (val != mPing)) {
            mPing = val;
            mText.setText(mPing + "ms", 2, 15);
        }
        
    }
    

    public void draw (SpriteBatch batch) {
        
        if (mPing >= 0) mText.draw(batch);
        
    }
    

}
