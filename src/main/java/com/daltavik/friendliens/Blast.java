/*
 * Shows a short-lived, rotated explosion sprite centred on a grid position. Its timer falls by one
 * tick each update, and the drawn size shrinks towards zero as that timer runs out.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

//
// Animated explosion on the grid.
//
public class Blast extends GridEntity {

    private float mXPos;
    private float mYPos;
    private float mRadius;
    private float mAngle;

    private float mTimer;
    /**
     * Total life is 0.15 seconds, which is 9 updates of Env.TICK_TIME.
     */
    private static final float kLifeDelay = 0.15f;
    private static final float kShrinkDelay = 0.1f;

    public Blast(float xPos, float yPos, float radius, float angle) {
        mXPos = xPos;
        mYPos = yPos;
        mRadius = radius;
        mAngle = angle;
        mTimer = kLifeDelay;
    }

    @Override
    public strictfp void update() {
        mTimer -= Env.TICK_TIME;
        // The strict test lets the blast live through the update that brings the timer to exactly
        // zero.
        if (mTimer < 0.0f) {
            setDead();
        }
    }

    @Override
    public strictfp void draw(SpriteBatch batch,
                              int scrXBase, int scrYBase, int scrScale) {
        assert mGrid != null;
        
        TextureRegion image = Env.spriteStore().sprite(SpriteStore.BLAST);

        // Full size until the last 0.1 seconds, then the size shrinks linearly: with 0.05 seconds
        // left the radius is half.
        float radius = mRadius*Math.min(1.0f, mTimer/kShrinkDelay);
        float size = 2*scrScale*radius;
        
        // Subtracting half the size centres the sprite on the blast position; the origin at size/2
        // makes it rotate about that centre.
        float x = scrXBase + mXPos*scrScale - size/2.0f;
        float y = scrYBase + mYPos*scrScale - size/2.0f;
        batch.draw(image, x, y,
                   size/2.0f, size/2.0f, size, size, 1.0f, 1.0f, mAngle);
    }

}
