/*
 * One supply item: it falls inside its depot's column, is then placed on a grid square, and
 * finally becomes the defender it stands for. deploy reserves the square with a Reservation. After
 * 0.2 s of updates the real defender replaces it, and the item then counts as dead. While the item
 * moves to the grid, draw blends its depot position and size into the grid square's position and
 * size. So an item goes from available to deploying to dead.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Supply {

    // type codes
    public static final int SHOOTER_UNIT = 0;
    public static final int BOMB_UNIT = 1;
    public static final int BARRIER_UNIT = 2;
    public static final int NUM_TYPES = 3;

    /**
     * Indexed by type code, so the order must match the SHOOTER_UNIT, BOMB_UNIT and BARRIER_UNIT
     * values.
     */
    private static final int[] kImages = {SpriteStore.SHOOTER, 
                                          SpriteStore.MINE, 
                                          SpriteStore.BARRIER};
    
    private static final int kInitialYSquare = 8;
    private static final float kDropSpeed = 15.0f;
    private static final float kDeployDelay = 0.2f;
    
    private final int mId;
    private final int mType;
    
    private Depot mDepot;
    private float mDepotYPos;
    
    private Grid mGrid;
    private int mGridYSquare;
    private int mGridXSquare;
    
    private float mDeployTimer;
    
    public Supply(int id, int type, Depot depot) {
        mId = id;
        assert ((type >= 0) && (type < kImages.length));
        mType = type;
        mDepot = depot;
        // Items in a MainDepot start 8 squares up and fall; those in other depots start at the
        // bottom.
        mDepotYPos = (mDepot instanceof MainDepot ? kInitialYSquare : 0);
        mGrid = null;
        mGridYSquare = -1;
        mGridXSquare = -1;
        mDeployTimer = kDeployDelay;
    }
    
    public strictfp int id() {
        return mId;
    }

    public strictfp boolean isAvailable() {
        return (mGrid == null);
    }

    public strictfp boolean isDead() {
        // The timer is set to exactly 0 when the defender is added, which is what makes this
        // equality hold.
        return ((mGrid != null) && (mDeployTimer == 0));
    }
    
    public strictfp float yPos() {
        assert (mGrid == null);
        return mDepotYPos;
    }
    
    public strictfp void deploy(Grid grid, int xSquare, int ySquare) {
        assert (mGrid == null);
        mGrid = grid;
        mGridXSquare = xSquare;
        mGridYSquare = ySquare;
        assert (grid.defender(xSquare, ySquare) == null);
        // A Reservation holds the square during the deploy delay, so the square is not free while
        // the item is on its way.
        mGrid.addDefender(new Reservation(), xSquare, ySquare);
    }
    
    private strictfp Defender buildEntity() {
        Defender defender;
        switch (mType) {
        case BOMB_UNIT:
            defender = new BombUnit();
            break;
        case BARRIER_UNIT:
            defender = new BarrierUnit();
            break;
        case SHOOTER_UNIT:
            defender = new ShooterUnit();
            break;
        default:
            assert false;
            defender = null;
            break;
        }
        return defender;
    }
    
    public strictfp void update(int emptyYSquare) {
        if (mGrid == null) {
            if (mDepotYPos > 0) {
                // drop distance per frame (60 frames per second)
                float dy = kDropSpeed/Env.TICKS_PER_SEC;
                // The fall speed is 15 squares per second in ticks, and it never goes below
                // emptyYSquare. An item dropping from 8 to 0 takes about 0.53 s.
                mDepotYPos = Math.max(emptyYSquare, mDepotYPos - dy);
            }
        } else {
            if (mDeployTimer > 0) {
                mDeployTimer -= Env.TICK_TIME;
                if (mDeployTimer <= 0) {
                    // Clamping to 0 marks the item dead and stops this branch from adding a second
                    // defender.
                    mDeployTimer = 0;
                    mGrid.addDefender(buildEntity(), mGridXSquare, mGridYSquare);
                }
            }
        }
    }
    
    public strictfp void draw(SpriteBatch batch) {
        assert (!isDead());
        assert (mDepot != null);
        TextureRegion image = Env.spriteStore().sprite(kImages[mType]);
        float size = mDepot.screenScale();
        float x = mDepot.screenXBase() + size/2;
        float y = mDepot.screenYBase() + mDepotYPos*size + size/2;
        if (mGrid != null) {
            // The fraction rises from 0 at deploy to 1 when the defender is placed. Position and
            // size move linearly from the depot slot to the grid square.
            float deployFraction = 1.0f - mDeployTimer/kDeployDelay;
            float gridSize = mGrid.screenScale();
            float gridX = mGrid.screenXBase() + (mGridXSquare + 0.5f)*gridSize;
            float gridY = mGrid.screenYBase() + (mGridYSquare + 0.5f)*gridSize;
            x = (1 - deployFraction)*x + deployFraction*gridX;
            y = (1 - deployFraction)*y + deployFraction*gridY;
            size = (1 - deployFraction)*size + deployFraction*gridSize;
        }
        int minOffset = 0;
        int maxOffset = 0;
        int xWrap = 0;
        // When the grid wraps horizontally and the depot is not the main one, copies are drawn one
        // grid width apart across the screen.
        if ((mGrid != null) && mGrid.wrapX() && !(mDepot instanceof MainDepot)) {
            xWrap = mGrid.numX()*mGrid.screenScale();
            // These bounds keep only copies that overlap the screen. With a 500-pixel wrap, x 100,
            // size 50 and a 1280-wide screen, the offsets run from 0 to 2.
            minOffset = (int) Math.ceil(-(size/2 + x)/xWrap);
            maxOffset = (int) Math.floor((Gdx.graphics.getWidth() - (x - size/2))/xWrap);
        }
        for (int off = minOffset; off <= maxOffset; ++off) {
            batch.draw(image, off*xWrap + (x - size/2), y - size/2, size, size);
        }
    }

}
