/*
 * A defender that blocks and can be moved, starting at 100 hit points, which fires bullets from
 * its square in the direction set by its angle while Bullet reports an enemy in range. The shot
 * timer counts down only while a target is in range. The first bullet therefore comes 0.1 s after
 * a target appears and later ones every 1.5 s, and losing the target rearms the short delay.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ShooterUnit extends Defender {

    private static final int kMaxHitPoints = 100;
    private static final float kShootDelay = 1.5f;
    private static final float kShootStartDelay = 0.1f;
    
    private float mShootTimer;
    
    public ShooterUnit() {
        super.mHitPoints = kMaxHitPoints;
        mShootTimer = kShootStartDelay;
    }

    @Override
    public strictfp boolean isBlocking() {
        return true;
    }
    
    @Override
    public strictfp boolean isMovable() {
        return true;
    }

    @Override
    public strictfp void update() {
        // shoot along the facing direction while an enemy is in range
        if ((mAngle == 0) || (mAngle == 1) || (mAngle == -1)) {
            int dir = ((int) mAngle);
            // The bullet starts on the square's edge in the firing direction: for mXSquare 3, dir
            // -1 gives x 3, dir 0 gives 3.5 and dir 1 gives 4; y is the top edge when dir is 0 and
            // mid-height otherwise.
            float x = mXSquare + 0.5f*(dir+1);
            float y = mYSquare + (dir == 0 ? 1.0f : 0.5f);
            if (Bullet.enemyInRange(mGrid, x, y, dir)) {
                if (mShootTimer > 0) {
                    mShootTimer -= Env.TICK_TIME;
                    if (mShootTimer <= 0) {
                        mGrid.addThing(new Bullet(x, y, dir));
                        // After a shot the timer is positive again, so the countdown above keeps
                        // running for as long as a target stays in range.
                        mShootTimer = kShootDelay;
                    }
                }
            } else {
                mShootTimer = kShootStartDelay;
            }
        } 
    }
    
    @Override
    public strictfp long checksum() {
        return 1;
    }
    
    @Override
    public strictfp void draw(SpriteBatch batch, int scrXBase, int scrYBase, int scrScale) {
        assert mGrid != null;
        TextureRegion image = Env.spriteStore().sprite(SpriteStore.SHOOTER);
        int x = scrXBase + mXSquare*scrScale;
        int y = scrYBase + mYSquare*scrScale;
        // The rotation is about the square's centre, and angle 1 turns the sprite by -90 degrees.
        batch.draw(image, x, y, 0.5f*scrScale, 0.5f*scrScale, scrScale, scrScale, 1.0f, 1.0f, mAngle*(-90.0f));
    }
    
}
