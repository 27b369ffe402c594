/*
 * Tracks which movable defender the player has selected and turns later clicks into a Status. The
 * Status tells the caller whether to cancel, move the defender one square, or shift the marker to
 * another defender. A square qualifies only while valid finds a movable defender there with at
 * least one free orthogonal neighbour. click rechecks this first, because the grid can change
 * between clicks. draw shows the highlight plus one arrow for each free neighbour, using the same
 * canMoveTo test as the click logic.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

//
// MoveMarker
// -- Highlights a movable defender on the grid, with arrows showing
//    the squares it can be moved to.
//

public class MoveMarker {

    private Grid mGrid;

    private int mXSquare, mYSquare;

    //
    // lifetime
    //
    
    public MoveMarker (Grid grid, int xSquare, int ySquare) {
        
        assert grid != null;
        mGrid = grid;
        
        assert (xSquare >= 0) && (xSquare < grid.numX());
        mXSquare = xSquare;

        assert (ySquare >= 0) && (ySquare < Grid.NUM_Y);
        mYSquare = ySquare;

        assert valid();
        
    }

    
    //
    // access
    //
    
    public strictfp int xSquare () { return mXSquare; }
    public strictfp int ySquare () { return mYSquare; }

    
    //
    // access methods
    //

    private static strictfp boolean canMoveTo (Grid grid, int xSquare, int ySquare) {

        // A target is free when its row is on the grid, its column is on the grid or columns wrap,
        // and no defender occupies it.
        return (ySquare >= 0) && (ySquare < Grid.NUM_Y) &&
               (grid.wrapX() || ((xSquare >= 0) && (xSquare < grid.numX()))) &&
               (grid.defender(xSquare, ySquare) == null);
        
    }


    public static strictfp boolean valid (Grid grid, int xSquare, int ySquare) {

        boolean result = false;
        
        assert grid != null;
        
        Defender def = grid.defender(xSquare, ySquare);

        // Valid only for a movable defender with at least one of its four neighbours free, so a
        // boxed-in defender cannot be marked.
        if ((def != null) && def.isMovable() &&
                (
                canMoveTo(grid, xSquare+1, ySquare) ||
                canMoveTo(grid, xSquare-1, ySquare) ||
                canMoveTo(grid, xSquare, ySquare+1) ||
                canMoveTo(grid, xSquare, ySquare-1)
                )
           ) {
            result = true;
        }
        
        return result;
        
    }
    

    public strictfp boolean valid () {

        return valid(mGrid, mXSquare, mYSquare);
        
    }


    public static enum Status {
        NO_CHANGE,
        CANCEL_MARKER,
        MOVE_DEFENDER,
        MOVE_MARKER
    };

    
    // centre a move marker on another square, if this looks like a sensible
    // thing to do
    
    public strictfp Status click (int xSquare, int ySquare) {
        
        Status status;
        
        // The marked defender may have moved or been removed since the marker was placed, so a
        // stale marker is cancelled before the click is read.
        if (!valid()) {
            status = Status.CANCEL_MARKER;
        } else if ((ySquare < 0) || (ySquare >= Grid.NUM_Y)) {
            status = Status.NO_CHANGE;
        } else if (!mGrid.wrapX() && ((xSquare < 0) || (xSquare >= mGrid.numX()))) {
            status = Status.NO_CHANGE;
        } else {
            int dx = xSquare - mXSquare;
            int dy = ySquare - mYSquare;
            // Manhattan distance. With the marker at (3,2), a click on (4,2) gives d = 1, which is
            // a move if that square is free; a click on (3,2) itself gives d = 0 and cancels.
            int d = Math.abs(dx) + Math.abs(dy);
            if (d == 0) {
                status = Status.CANCEL_MARKER;
            } else if ((d == 1) && canMoveTo(mGrid, xSquare, ySquare)) {
                status = Status.MOVE_DEFENDER;
            } else if ((mGrid.player(xSquare) == mGrid.player(mXSquare)) &&
                    valid(mGrid, xSquare, ySquare)) {
                mXSquare = xSquare;
                mYSquare = ySquare;
                status = Status.MOVE_MARKER;
            } else {
                status = Status.NO_CHANGE;
            }
        }
            
        return status;
    }
    

    //
    // drawing
    //
    
    public strictfp void draw (SpriteBatch batch) {
        
        assert mGrid != null;
        
        int scale = mGrid.screenScale();
        int x = mGrid.screenXBase() + (mXSquare * scale);
        int y = mGrid.screenYBase() + (mYSquare * scale);

        TextureRegion image = Env.spriteStore().sprite(SpriteStore.HIGHLIGHT);
        batch.draw(image, x, y, scale, scale);
        // The arrow sprite points right, so the right arrow needs no rotation. The other three are
        // rotated about the square's centre: 180 degrees for left, 270 for down and 90 for up.
        TextureRegion arrow = Env.spriteStore().sprite(SpriteStore.MOVE_RIGHT);
        if (canMoveTo(mGrid, mXSquare-1, mYSquare)) {
            batch.draw(arrow, x-scale, y,
                    0.5f*scale, 0.5f*scale,
                    scale, scale,
                    1f, 1f, 180f);
        }
        if (canMoveTo(mGrid, mXSquare+1, mYSquare)) {
            batch.draw(arrow, x+scale, y,
                    scale, scale);
        }
        if (canMoveTo(mGrid, mXSquare, mYSquare-1)) {
            batch.draw(arrow, x, y-scale,
                    0.5f*scale, 0.5f*scale,
                    scale, scale,
                    1f, 1f, 270f);
        }
        if (canMoveTo(mGrid, mXSquare, mYSquare+1)) {
            batch.draw(arrow, x, y+scale,
                    0.5f*scale, 0.5f*scale,
                    scale, scale,
                    1f, 1f, 90f);
        }
        
    }
    

}
