package com.daltavik.friendliens;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

//
// Common aspects of enemies that walk down the centre of a lane.  The
// position of the enemy and the interaction with defenders is fully
// deterministic.  However, any object that calls the hits(...) method
// must be sure to pass the same value of delay to another object that
// will call the same method with the same arguments.  All such
// methods must also be strictfp in order for the simulation to work
// the same on all systems.
//
public abstract class BasicEnemy extends Attacker {

    private final float mSpeed;
    private final int mDamage;
    private final float mDamageDelay;
    private final int mSpriteImage;
    
    private float mYPos;
    private float mDamageTimer;
    private boolean mBlocked;

    // hit areas for bullets, slightly smaller than the nominal square
    private static final float kHitXStart = 0.1f;
    private static final float kHitXEnd = 0.9f;
    private static final float kHitYStart = 0.1f;
    private static final float kHitYEnd = 0.9f;
    
    public BasicEnemy(int hitPoints,
                      float speed,
                      int damage,
                      float damageDelay,
                      int spriteImage) {
        mHitPoints = hitPoints;
        mSpeed = speed;
        mDamage = damage;
        mDamageDelay = damageDelay;
        mSpriteImage = spriteImage;
        // Enters at y = 7, the top edge that Bullet also treats as the limit of the playing area.
        mYPos = Grid.NUM_Y;
        mDamageTimer = 0.0f;
        mBlocked = false;
    }

    public strictfp float yPos() { return mYPos; }
    
    @Override
    public strictfp void update() {
        // move down if possible (one update step is 0.016666668 seconds)
        float yPosNew = mYPos - mSpeed*Env.TICK_TIME;
        // floor, not a cast, so positions below 0 map to square -1 rather than 0.
        int ySquareNew = (int)Math.floor(yPosNew);
        Defender def = mGrid.defender(mXSquare, ySquareNew);
        
        // Stops only while the new position stays in the upper half of the defender's square. An
        // enemy already in the lower half when a defender appears walks through it.
        if (def != null && def.isBlocking() &&
            yPosNew - ySquareNew > 0.5f) {
            // do damage if currently blocked, at most once per
            // damage delay
            if (mDamageTimer <= 0.0f) {
                // The timer is reset before damage and counted down at the end of update, so the
                // first contact hits at once.
                mDamageTimer = mDamageDelay;

                // These random values only place and rotate the visual blast.
                float angle = 360.0f*Env.rand().f();
                float offset_x = Env.rand().f(-0.1f, 0.1f);
                float offset_y = Env.rand().f(0.0f, 0.1f);
                mGrid.addThing(new Blast(mXSquare + 0.5f + offset_x,
                                         mYPos - offset_y, 0.33f, angle));
                    
                def.damage(mDamage);
            }
            // Recorded so hits() doesn't extrapolate movement for a stopped enemy.
            mBlocked = true;
        }
        else {
            mYPos = yPosNew;
            mBlocked = false;
        }

        // Removal happens after hasWon's -0.9 threshold, so the win can be seen first.
        if (mYPos < -1.0f) {
            setDead();
        }

        if (mDamageTimer > 0.0f) {
            mDamageTimer = Math.max(0.0f, mDamageTimer - Env.TICK_TIME);
        }
    }

    public strictfp boolean hits(float xPos, float yPos, float delay) {
        if (mGrid.wrapX()) {
            // On a wrapping grid, x is first brought to the copy nearest this column.
            xPos = Env.foldNearTo(xPos, mXSquare, mGrid.numX());
        }
        // Predicts the enemy's position delay seconds ahead. For example, speed 1 and delay 0.5
        // lower the box by 0.5. A blocked enemy isn't moved.
        float yMove = delay*(mBlocked ? 0.0f : mSpeed);
        // The hit box is the inner 0.8 x 0.8 of the square.
        return (xPos > mXSquare + kHitXStart &&
                xPos < mXSquare + kHitXEnd &&
                yPos > mYPos - yMove + kHitYStart &&
                yPos < mYPos - yMove + kHitYEnd);
    }

    @Override
    public strictfp boolean visible(float windowStartX, float windowEndX) {
        // use crude collision detection to save needlessly drawing
        // this object
        return (windowStartX <= mXSquare + 1 && windowEndX >= mXSquare);
    }

    @Override
    public strictfp void draw(SpriteBatch batch,
                              int scrXBase, int scrYBase, int scrScale) {
        assert mGrid != null;
        
        TextureRegion image = Env.spriteStore().sprite(mSpriteImage);
    
        float x = mXSquare*scrScale + scrXBase;
        float y = scrYBase + mYPos*scrScale;
        batch.draw(image, x, y, scrScale, scrScale);
    }
    
}
