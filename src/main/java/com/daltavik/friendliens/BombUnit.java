/*
 * A mine that neither blocks nor moves. After three seconds it removes itself, adds a large Blast,
 * and damages every attacker in its own column and the columns on either side by distance. While
 * it waits, its sprite flashes magenta during the last moments before it goes off.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class BombUnit extends Defender {

    public strictfp boolean isBlocking() { return false; }

    public strictfp boolean isMovable() { return false; }

    private float mExplodeTimer;
    
    public BombUnit() {
        // kExplodeDelay is 3 seconds, about 180 updates.
        mExplodeTimer = kExplodeDelay; 
    }
    
    @Override
    public strictfp void update() {
        mExplodeTimer -= Env.TICK_TIME;
        if (mExplodeTimer <= 0.0f) {
            setDead();
            mGrid.addThing(new Blast(mXSquare + 0.5f, mYSquare + 0.5f, 1.0f, 0.0f));

            // check the column and the two adjacent to it
            for (int i = -1; i <= 1; ++i) {
                ArrayOfAttacker attackers = mGrid.attackers(mXSquare + i);
                if (attackers != null) {
                    for (Attacker att : attackers) {
                        blastDamage(att);
                    }
                }
            }
        }
    }

    /**
     * Damage is full within 0.5 squares and falls linearly to zero at 1.3; at distance 0.9, h = 1
     * - 0.4/0.8 = 0.5, so 250 points, rounded up to a whole point.
     */
    private strictfp void blastDamage(Attacker att) {
        float dx = att.xPos() - mXSquare;
        float dy = att.yPos() - mYSquare;
        if (mGrid.wrapX()) {
            // On a wrapping grid dx is taken to its nearest copy of the gap, so a bomb at one edge
            // reaches attackers at the other.
            dx = Env.foldNearTo(dx, 0.0f, mGrid.numX());
        }
        float d2 = dx*dx + dy*dy;
        // Comparing squared distances skips the square root for attackers out of range.
        if (d2 < kMaxRange*kMaxRange) {
            float h = 1.0f - Math.max(0.0f,
                                      Math.min(1.0f,
                                               ((float)Math.sqrt(d2) - kMinRange)/(kMaxRange - kMinRange)));
            float damage = kMaxDamage*h;
            att.damage((int)Math.ceil(damage));
        }
    }
        
    @Override
    public strictfp long checksum() {
        // A fixed value for each defender type; 3 marks a bomb.
        return 3L;
    }
    
    @Override
    public strictfp void draw(SpriteBatch batch,
                              int scrXBase, int scrYBase, int scrScale) {
        assert mGrid != null;
        
        TextureRegion image = Env.spriteStore().sprite(SpriteStore.MINE);

        // flash in the last moments before the blast
        int flashInd = (int)Math.floor(mExplodeTimer/kFlashDelay);
        // flashInd counts 0.13-second steps left; odd values below 6 flash, so the sprite is
        // magenta while the timer is in [0.13,0.26), [0.39,0.52) or [0.65,0.78).
        boolean flash = (flashInd < 2*kFlashTimes && flashInd % 2 == 1);
        
        Color oldColour = batch.getColor();
        if (flash) batch.setColor(Color.MAGENTA);
        
        int x = scrXBase + mXSquare*scrScale;
        int y = scrYBase + mYSquare*scrScale;
        batch.draw(image, x, y, scrScale, scrScale);
        
        if (oldColour != null) batch.setColor(oldColour);
    }

    private static final float kExplodeDelay = 3.0f;
    private static final float kFlashDelay = 0.13f; // in seconds
    private static final float kFlashTimes = 3.0f;
    private static final float kMinRange = 0.5f;
    private static final float kMaxRange = 1.3f;
    private static final int kMaxDamage = 500;
    
}
