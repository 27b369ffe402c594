package com.daltavik.friendliens;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

//
// Projectile moving around the grid.  The interaction with enemies is
// fully deterministic.  However, the update() and enemyInRange()
// methods are strictfp in order for the simulation to work the same
// on all systems.
//
public class Bullet extends GridEntity {

    private float mXPos;
    private float mYPos;
    private float mRange;
    /**
     * -1, 0 or 1: 0 travels up its column, while -1 and 1 travel sideways along the row.
     */
    private int mAngle;

    private static final float kSpeed = 4.0f;
    /**
     * Squares of travel. At 4 squares per second that is about 2 seconds.
     */
    private static final float kMaxRange = 8.2f;
    private static final float kShrinkRange = 0.5f;
    /**
     * Sideways shots do 20 damage, straight shots 10.
     */
    private static final int kDamage = 10, kDamageSide = 20;
    
    public Bullet(float xPos, float yPos, int angle) {
        mXPos = xPos;
        mYPos = yPos;
        
        assert angle >= -1 && angle <= 1;
        mAngle = angle;

        mRange = kMaxRange;
    }

    /**
     * Predicts whether a bullet fired from here at this angle would meet an attacker.
     */
    public static strictfp boolean enemyInRange(Grid grid,
                                                float xPos, float yPos,
                                                int angle) {
        if (angle == 0) {
            // special case for the middle channel
            int xSquare = (int)Math.floor(xPos);
            for (Attacker att : grid.attackers(xSquare)) {
                // Any attacker in the column no more than half a square below the firing point
                // counts.
                if (att.yPos() > yPos - 0.5f) return true;
            }
        }
        else {
            // spread the hit detection over all lanes that this
            // bullet could travel across
            int xSquareStart, xSquareEnd;
            if (angle > 0) {
                // Covers lanes whose centres lie from just ahead up to 7 squares away. For
                // example, xPos 2.5 gives lanes 3 to 9.
                xSquareStart = (int)Math.floor(0.5f + xPos);
                xSquareEnd = (int)Math.floor(7.0f + xPos - 0.5f);
            }
            else {
                xSquareStart = (int)Math.floor(xPos - 7.0f + 0.5f);
                xSquareEnd = (int)Math.floor(xPos - 0.5f);
            }
            for (int xs = xSquareStart; xs <= xSquareEnd; ++xs) {
                ArrayOfAttacker attackers = grid.attackers(xs);
                if (attackers != null) {
                    // Time for the bullet to reach this lane's centre. hits() extrapolates the
                    // attacker to that moment.
                    float dt = Math.abs(xs + 0.5f - xPos)/kSpeed;
                    for (Attacker att : attackers) {
                        if (att.hits(xs + 0.5f, yPos, dt)) return true;
                    }
                }
            }
        }
        return false;
    }
    
    @Override
    public strictfp void update() {
        // one update step is 0.016666668 seconds
        mXPos += mAngle*kSpeed*Env.TICK_TIME;
        mYPos += (mAngle == 0 ? kSpeed*Env.TICK_TIME : 0.0f);
        
        if (mGrid.wrapX()) {
            mXPos = Env.fold(mXPos, mGrid.numX());
        }

        mRange -= kSpeed*Env.TICK_TIME;

        // start decreasing the range early if the bullet leaves the playing area
        if (mXPos < 0.0f || mXPos > mGrid.numX() ||
            mYPos < 0.0f || mYPos > Grid.NUM_Y) {
            // Leaving the area caps the remaining range at 0.5, so the bullet fades out over about
            // 8 steps.
            mRange = Math.min(mRange, kShrinkRange);
        }
        
        if (mRange <= 0.0f) {
            setDead();
        }

        // check for hits only if there's enough range left to bother
        int xSquare = (int)Math.floor(mXPos);
        Attacker target = null;
        
        // A fading bullet stops hitting once half its shrink range is used.
        if (mRange > 0.5f*kShrinkRange) {
            ArrayOfAttacker attackers = mGrid.attackers(xSquare);
            if (attackers != null) {
                for (Attacker att : attackers) {
                    if (att.hits(mXPos, mYPos) &&
                        (target == null || att.yPos() < target.yPos())) {
                        target = att;
                    }
                }
            }
        }
        
        if (target != null) {
            float angle = 360.0f*Env.rand().f();

            float offset_x = Env.rand().f(-0.03f, 0.03f);
            float offset_y = Env.rand().f(-0.03f, 0.03f);
            mGrid.addThing(new Blast(mXPos + offset_x,
                                     mYPos + offset_y, 0.33f, angle));

            target.damage(mAngle != 0 ? kDamageSide : kDamage);
    
            setDead();
        }
    }

    @Override
    public strictfp void draw(SpriteBatch batch,
                              int scrXBase, int scrYBase, int scrScale) {
        assert mGrid != null;
        
        TextureRegion image = Env.spriteStore().sprite(SpriteStore.BULLET);
        int tilePix = Env.spriteStore().sprite(SpriteStore.SHOOTER).getRegionWidth();
        
        // Scaled by the sprite width relative to the shooter sprite, shrinking over the last 0.5
        // of range. Sideways shots are rotated 90 degrees.
        float shrink = Math.min(1.0f, mRange/kShrinkRange);
        float xSize = image.getRegionWidth()*shrink*scrScale/tilePix;
        float ySize = image.getRegionHeight()*shrink*scrScale/tilePix;
        float x = scrXBase + mXPos*scrScale;
        float y = scrYBase + mYPos*scrScale;
        batch.draw(image, x - xSize/2, y - ySize/2, xSize/2, ySize/2, xSize, ySize, 1.0f, 1.0f, -90.0f*mAngle);
    }
    
}
