/*
 * Occupies a defender's square while that defender is on its way to a neighbouring square. Each
 * update counts down a timer; when it runs out, the real defender is placed on the target square
 * and this placeholder is removed. Until then it draws the real defender's sprite greyed and slid
 * part of the way along the move. It reports itself as neither blocking nor movable, so it cannot
 * be selected for another move partway through.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

//
// class Mover
// -- A 'dummy' defender used when a real defender has been ordered
//    to move.
//

public class Mover extends Defender {

    // the actual defender that is to be moved
    private final Defender mDefender;

    // the direction to move in grid coordiantes
    private final int mXMove, mYMove;

    private float mTimer;
    /**
     * Length of the move, in the same units as Env.TICK_TIME, which update subtracts once per
     * call.
     */
    private static final float kMoveDelay = 4f;
    
    private static final Color kTint = new Color(0.5f, 0.5f, 0.5f, 1f);
    

    public Mover (Defender def, int xMove, int yMove) {

        assert def != null;
        assert def.isMovable();
        mDefender = def;

        assert Math.abs(xMove) + Math.abs(yMove) == 1;
        mXMove = xMove;
        mYMove = yMove;

        mTimer = kMoveDelay;
        
    }

    
    @Override
    public strictfp boolean isBlocking () { return false; }

    
    @Override
    public strictfp boolean isMovable () { return false; }

    
    @Override
    public strictfp void setAngle (float angle) {
        super.setAngle(angle);
        // Forwarded so the real defender keeps the orientation it is given while moving.
        mDefender.setAngle(angle);
    }
    
    
    @Override
    public strictfp void update () {

        // one frame at 60 frames per second
        mTimer -= Env.TICK_TIME;

        if (mTimer <= 0f) {

            // perform move

            int xNew = mXSquare + mXMove;
            int yNew = mYSquare + mYMove;
            if (mGrid.wrapX()) xNew = Env.fold(xNew, mGrid.numX());
            
            // The real defender is added at the target before this placeholder is cleared from its
            // own square.
            mGrid.addDefender(mDefender, xNew, yNew);
            mGrid.removeDefender(mXSquare, mYSquare);
            
        }
        
    }

    
    @Override
    public strictfp boolean visible (float winLeft, float winRight) { return true; }
    
    
    @Override
    public strictfp void draw (SpriteBatch batch, int scrXBase, int scrYBase, int scrScale) {
        
        assert mGrid != null;

        TextureRegion image = null;
        if (mDefender instanceof ShooterUnit) {
            image = Env.spriteStore().sprite(SpriteStore.SHOOTER);
        } else if (mDefender instanceof BarrierUnit) {
            image = Env.spriteStore().sprite(SpriteStore.BARRIER);
        } else {
            assert false;
        }

        // Progress rises from 0 to 1 as the timer runs down. With 1 of 4 left, frac is 0.75 and
        // the sprite sits three quarters of a square toward the target. The max keeps frac at 1
        // once the timer passes zero.
        float frac = 1f - Math.max(0f, mTimer/kMoveDelay);
        float x0 = (mXSquare * scrScale) + scrXBase;
        float y0 = (mYSquare * scrScale) + scrYBase;
        float x = x0 + (scrScale * frac * mXMove);
        float y = y0 + (scrScale * frac * mYMove);
        
        Color oldColour = batch.getColor();
        batch.setColor(kTint);
        // The rotation is mAngle quarter turns clockwise about the sprite's centre; an mAngle of
        // 1, for example, gives -90 degrees.
        batch.draw(image, x, y,
                scrScale * 0.5f,
                scrScale * 0.5f,
                scrScale, scrScale, 1f, 1f,
                mAngle * -90f);
        batch.setColor(oldColour);

    }
    

}
