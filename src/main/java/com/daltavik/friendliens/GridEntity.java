package com.daltavik.friendliens;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Base for objects held by a Grid. The grid calls update() every step and removes the object once
 * it is marked dead.
 */
public abstract class GridEntity {
    
    // a component of a grid that responds to updates and can be rendered

    protected Grid mGrid = null;
    private boolean mIsDead = false;
    
    
    public abstract void update();
    
    public abstract void draw(SpriteBatch batch, int scrXBase, int scrYBase, int scrScale);
    
    public strictfp void assignToGrid(Grid grid) {
        assert grid != null;
        mGrid = grid;
    }
    
    public strictfp void unassignFromGrid() {
        assert mGrid != null;
        mGrid = null;
    }
    
    public strictfp boolean isDead() {
        return mIsDead;
    }
    
    public strictfp void setDead() {
        mIsDead = true;
    }
    
    /**
     * By default an entity counts as visible in any window.
     */
    public strictfp boolean visible(float minXPos, float maxXPos) {
        return true;
    }
    
    public strictfp long checksum() {
        // summary of this object's state, used to compare games across
        // networked computers; zero by default
        return 0;
    }
    
}
