package com.daltavik.friendliens;

//
// Parent class for things that are attacking the grid.  All methods
// that interact with the rest of the grid must be strictfp in order
// for the simulation to work the same on all systems.  It's also
// important that any object that calls such a method is sure to pass
// the same value to another object that will call the same method
// with the same arguments.
//
public abstract class Attacker extends GridEntity {

    // enemy types
    public static final int WEAK_ENEMY = 0;
    public static final int FAST_ENEMY = 1;
    public static final int TOUGH_ENEMY = 2;
    public static final int UFO_ENEMY = 3;
    /**
     * Length of the type weight arrays given to AttackTimer.
     */
    public static final int NUM_TYPES = 4;
    
    /**
     * -1 marks an attacker not yet assigned. With -1 hit points, damage() ignores it.
     */
    protected int mXSquare = -1;
    protected int mHitPoints = -1;

    public strictfp void assignToGrid(Grid grid, int xSquare) {
        super.assignToGrid(grid);
        assert xSquare >= 0 && xSquare < grid.numX();
        mXSquare = xSquare;
    }
    
    public abstract float yPos();

    /**
     * This is the left edge of the column, hence the +0.5 to reach the centre.
     */
    public strictfp float xPos() { return mXSquare; }
    
    public abstract boolean hits(float xPos, float yPos, float delay);

    public strictfp boolean hits(float xPos, float yPos) {
        return hits(xPos, yPos, 0.0f);
    }
    
    public strictfp void damage(int points) {
        // Hit points clamp at zero, so death and its blast happen once and later damage is
        // ignored.
        if (mHitPoints > 0) {
            mHitPoints = Math.max(0, mHitPoints - points);
            if (mHitPoints == 0) {
                setDead();
                mGrid.addThing(new Blast(xPos() + 0.5f, yPos() + 0.5f, 0.75f, 0.0f));
            }
        }
    }

    public strictfp boolean hasWon() {
        // The attacker counts as won just before BasicEnemy removes itself at y < -1.
        return (yPos() < -0.9f);
    }
    
}
