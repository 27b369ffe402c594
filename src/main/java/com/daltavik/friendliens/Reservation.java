package com.daltavik.friendliens;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

//
// a marker to say that a square is destined to have an object
// in the future, but is not quite ready yet
//

public strictfp class Reservation extends Defender {

    /**
     * Holds a square for an object that hasn't arrived yet; it never blocks, moves, updates or
     * draws.
     */
    @Override
    public boolean isBlocking () { return false; }

    
    @Override
    public boolean isMovable () { return false; }
    
    
    @Override
    public void update () {}

    
    @Override
    public boolean visible (float winLeft, float winRight) { return false; }
    
    
    @Override
    public void draw (SpriteBatch batch, int scrXBase, int scrYBase,
            int scrScale) {}
    
    
}
