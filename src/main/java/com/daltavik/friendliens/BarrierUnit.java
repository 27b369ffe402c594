/*
 * Describes a defender that blocks enemies and can be moved, starts at 500 hit points, does
 * nothing on each update and draws the barrier sprite over its own square.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class BarrierUnit extends Defender {

    public BarrierUnit() {
        // kMaxHitPoints is a static constant, so it is already set when the constructor runs.
        mHitPoints = kMaxHitPoints;
    }
    
    public strictfp boolean isBlocking() { return true; }

    public strictfp boolean isMovable() { return true; }

    public strictfp void damage(int points) {
        super.damage(points);
    }
    
    @Override
    public strictfp void update() {}

    @Override
    public strictfp long checksum() {
        // A fixed value for each defender type; 2 marks a barrier.
        return 2L;
    }
    
    @Override
    public strictfp void draw(SpriteBatch batch,
                              int scrXBase, int scrYBase, int scrScale) {
        assert mGrid != null;
        
        TextureRegion image = Env.spriteStore().sprite(SpriteStore.BARRIER);
        
        // Square coordinates scaled by scrScale give the pixel corner, and the sprite fills one
        // whole square.
        int x = scrXBase + mXSquare*scrScale;
        int y = scrYBase + mYSquare*scrScale;
        batch.draw(image, x, y, scrScale, scrScale);
    }

    private static final int kMaxHitPoints = 500;
    
}
