/*
 * Holds the play field: each player owns a block of NUM_X1 columns, all NUM_Y rows tall. Defenders
 * sit in a column-by-row array, attackers in a flat list plus one list per column, and other
 * entities in a third list. update advances the player angles, then defenders, attackers and other
 * entities, dropping any that report dead. draw tiles, defenders, attackers and entities across
 * the visible columns, repeating the grid across its ends when columns wrap. setScreenPosition
 * must come before draw, which asserts a positive scale.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class Grid {

    
    //
    // data
    
    public static final int NUM_X1 = 4;
    /**
     * Total columns are players times NUM_X1, so three players give 12 columns of 7 rows.
     */
    public static final int NUM_Y = 7;
    
    //  player-by-player data
    private Color[] mPlayerColours;  // colours for the drawing
    
    // squares
    private int mNumPlayers;
    private int mNumX;
    /**
     * True only for three or more players; column indices given to the accessors are then first
     * passed through Env.fold with mNumX instead of being range-checked.
     */
    private boolean mWrapX;
    private Defender[][] mDefenders;  // indexed by position in grid
    
    // attackers and other grid entities
    private Array<Attacker> mAttackers;  // of the entire grid
    /**
     * Each attacker is held both here and in mAttackers; update removes a dead one from both,
     * finding its column from its xPos.
     */
    private ArrayOfAttacker[] mAttackersSpatial;  // attackers indexed by horizontal zone
    private Array<GridEntity> mThings;  // everything else

    // screen rendering
    private int mScreenScale;  // screen pixels per grid square
    private int mScreenYBase;  // screen position of bottom edge of grid
    private int mScreenXBase;  // screen position of left edge of grid

    // player angles
    public int[] mPlayerTargetAngles;
    /**
     * Each player's angle steps toward the matching integer in mPlayerTargetAngles once per update
     * and is kept within -1 to +1.
     */
    private float[] mPlayerAngles;
    
    // game state
    private boolean mAttackersHaveWon;
    
    
    //
    // methods
    
    public Grid(int numPlayers) {
        assert numPlayers > 0;
        
        mNumPlayers = numPlayers;
        mNumX = mNumPlayers*NUM_X1;
        mWrapX = (mNumPlayers > 2);
        mDefenders = new Defender[mNumX][Grid.NUM_Y];
        mAttackers = new Array<Attacker>();
        mAttackersSpatial = new ArrayOfAttacker[mNumX];
        for (int k = 0; k < mAttackersSpatial.length; ++k) {
            mAttackersSpatial[k] = new ArrayOfAttacker();
        }
        mThings = new Array<GridEntity>();

        // screen rendering
        mScreenScale = 0;
        mScreenYBase = 0;
        mScreenXBase = 0;

        // player stuff
        mPlayerTargetAngles = new int[numPlayers];
        mPlayerAngles = new float[numPlayers];
        // Must follow the mNumPlayers assignment, since the colour count and hue spacing come from
        // it.
        makePlayerColours();
        
        
        // game state
        mAttackersHaveWon = false;
    }
    
    private strictfp void makePlayerColours() {
        // automatically generate a set of hues
        final float hueStart;
        // Hues are spread evenly round the wheel, so three players get 60, 180 and 300 degrees.
        if (mNumPlayers <= 2) {
            hueStart = 30.0f;
        } else {
            hueStart = 60.0f;
        }
        final float hueStep = 360.0f/mNumPlayers;
        
        mPlayerColours = new Color[mNumPlayers];
        for (int i = 0; i < mNumPlayers; ++i) {
            float hue = hueStart + i*hueStep;
            Color col = Env.colourFromHSV(hue, 1.0f, 1.0f);
            // Alpha 0.4 makes each colour a translucent tint for the tiles.
            col.a = 0.4f;
            mPlayerColours[i] = col;
        }
    }
    
    public strictfp Color playerColour(int player) {
        return mPlayerColours[player];
    }
    
    public strictfp void setScreenPosition(int baseX, int baseY, int scale) {
        // A zero scale would make the column arithmetic in draw divide by zero.
        assert scale > 0;
        mScreenXBase = baseX;
        mScreenYBase = baseY;
        mScreenScale = scale;
    }
    
    public strictfp int screenXBase() {return mScreenXBase;}
    
    public strictfp int screenYBase() {return mScreenYBase;}
    
    public strictfp int screenScale() {return mScreenScale;}
    
    public strictfp int numX() {return mNumX;}
    
    public strictfp boolean wrapX() {return mWrapX;}
    
    public strictfp int numPlayers() {return mNumPlayers;}
    
    /**
     * Columns are grouped per player, so with NUM_X1 of 4 column 9 belongs to player 2; without
     * wrapping, columns off the grid give -1.
     */
    public strictfp int player(int gridX) {
        if (mWrapX) {
            gridX = Env.fold(gridX, mNumX);
        } else if (gridX < 0 || gridX >= mNumX) {
            return -1;
        }
        return gridX/NUM_X1;
    }
    
    public strictfp Defender defender(int gridX, int gridY) {
        if (mWrapX) gridX = Env.fold(gridX, mNumX);
        // Out-of-range positions give null rather than an array exception.
        return (gridX >= 0 && gridX < mNumX && 
                gridY >= 0 && gridY < Grid.NUM_Y)? mDefenders[gridX][gridY] : null;
    }
    
    public strictfp ArrayOfAttacker attackers(int gridX) {
        if (mWrapX) gridX = Env.fold(gridX, mNumX);
        return (gridX >= 0 && gridX < mNumX)? mAttackersSpatial[gridX] : null;
    }
    
    public strictfp void addDefender(Defender def, int gridX, int gridY) {
        assert def != null;
        assert gridX >= 0 && gridX < mNumX;
        assert gridY >= 0 && gridY < Grid.NUM_Y;
        // A square may only be overwritten when it is empty or holds a Reservation.
        assert (mDefenders[gridX][gridY] == null || 
                mDefenders[gridX][gridY] instanceof Reservation);
        mDefenders[gridX][gridY] = def;
        def.assignToGrid(this, gridX, gridY);
    }
    
    public strictfp Defender removeDefender(int gridX, int gridY) {
        assert gridX >= 0 && gridX < mNumX;
        assert gridY >= 0 && gridY < Grid.NUM_Y;
        Defender def = mDefenders[gridX][gridY];
        assert def != null;
        def.unassignFromGrid();
        mDefenders[gridX][gridY] = null;
        return def;
    }
    
    public strictfp void addAttacker(Attacker att, int gridX) {
        assert att != null;
        assert gridX >= 0 && gridX < mNumX;
        // gridX must be the attacker's column, because update later finds this column list again
        // from the attacker's xPos.
        mAttackers.add(att);
        mAttackersSpatial[gridX].add(att);
        att.assignToGrid(this, gridX);
    }
    
    public strictfp void addThing(GridEntity ent) {
        assert ent != null;
        mThings.add(ent);
        ent.assignToGrid(this);
    }
    
    public strictfp boolean attackersHaveWon() {return mAttackersHaveWon;}
    
    public strictfp void update() {
        
        final float turnSpeed = 10.0f;

        // move each player's angle towards its target
        for (int player = 0; player < mNumPlayers; player++) {
            // Only the sign of the gap matters; the angle moves a fixed TICK_TIME times turnSpeed
            // per update.
            float target = mPlayerTargetAngles[player] - mPlayerAngles[player];

            if (target != 0) {
                float newAngle = mPlayerAngles[player];
                
                newAngle += Math.signum(target)*Env.TICK_TIME*turnSpeed;

                // Past 0.999 the angle snaps to exactly ±1. When returning to a zero target, a
                // step that crosses zero snaps to 0, so it settles instead of jittering either
                // side.
                if (newAngle > +0.999f) { newAngle = +1; }
                else if (newAngle < -0.999f) { newAngle = -1; }
                else if (mPlayerTargetAngles[player] == 0 && 
                        Math.signum(newAngle) != Math.signum(mPlayerAngles[player])) 
                { newAngle = 0; }

                mPlayerAngles[player] = newAngle;
            }
        }
        
        // update the defenders
        for (int ix = 0; ix < mDefenders.length; ++ix) {
            for (int iy = 0; iy < mDefenders[ix].length; ++iy) {
                Defender def = mDefenders[ix][iy];
                if (def != null) {
                    // Every defender in a column takes the current angle of the player owning that
                    // column.
                    final int player = player(ix);
                    def.setAngle(mPlayerAngles[player]);
                    def.update();
                    // Dead defenders are cleared in the same pass, so they are neither drawn nor
                    // checksummed afterwards.
                    if (def.isDead()) mDefenders[ix][iy] = null;
                }
            }
        }
        
        // update the attackers
        Iterator<Attacker> attit = mAttackers.iterator();
        while (attit.hasNext()) {
            Attacker att = attit.next();
            att.update();
            // The flag is only ever set here and never cleared, so one winning attacker ends it
            // for good.
            if (att.hasWon()) mAttackersHaveWon = true;
            if (att.isDead()) {
                // The assertion needs the attacker to still be in the column list given by
                // truncating its xPos.
                int ix = (int)att.xPos();
                int i = mAttackersSpatial[ix].indexOf(att, true);
                assert i >= 0;
                mAttackersSpatial[ix].removeIndex(i);
                // Removing through the iterator keeps the loop from skipping the next attacker.
                attit.remove();
            }
        }
        
        // update the other entities
        Iterator<GridEntity> thit = mThings.iterator();
        while (thit.hasNext()) {
            GridEntity thing = thit.next();
            thing.update();
            if (thing.isDead()) thit.remove();
        }
        
        
    }
    
    
    public strictfp void draw(SpriteBatch batch) {
        assert mScreenScale > 0;
        
        // work out which grid columns are on screen
        float scrX0 = -mScreenXBase;
        float scrX1 = Gdx.graphics.getWidth() - 1 - mScreenXBase;
        // One extra column is taken at each side. With xBase 100, scale 50 and width 800 this
        // gives columns -3 to 12, later clamped to the grid when not wrapping.
        int xBlock0 = (int)Math.floor(scrX0/mScreenScale) - 1;  // first grid col drawn
        int xBlock1 = (int)Math.floor(scrX1/mScreenScale) + 1;  // last grid col drawn
        if (!mWrapX) {
            xBlock0 = Math.max(xBlock0, 0);
            xBlock1 = Math.min(xBlock1, mNumX - 1);
        }
        
        // render each section of the grid
        final TextureRegion tile = Env.spriteStore().sprite(SpriteStore.TILE);
        // The previous tint is put back afterwards so player colours don't leak into later draws.
        Color oldColour = batch.getColor();
        for (int ix = xBlock0; ix <= xBlock1; ++ix) {
            // Unfolded columns keep their own screen position but take the colour of the real
            // column, so wrapped views repeat the pattern.
            int xx = Env.fold(ix, mNumX);
            int player = xx/NUM_X1;
            batch.setColor(mPlayerColours[player]);
            for (int iy = 0; iy < Grid.NUM_Y; ++iy) {
                batch.draw(tile, 
                        mScreenXBase + mScreenScale*ix, mScreenYBase + mScreenScale*iy,
                        mScreenScale, mScreenScale);
            }
        }
        batch.setColor(oldColour);
        
        // render the defenders
        for (int ix = xBlock0; ix <= xBlock1; ++ix) {
            int xx = Env.fold(ix, mNumX);
            // off is how many whole grid widths lie between ix and its real column; shifting the
            // base by that many widths lets a defender, drawn by its own column, land on screen at
            // ix.
            int off = (ix - xx)/mNumX;
            int scrXBase = mScreenXBase + mNumX*off*mScreenScale;
            for (int iy = 0; iy < Grid.NUM_Y; ++iy) {
                Defender d = mDefenders[xx][iy];
                if (d != null) d.draw(batch, scrXBase, mScreenYBase, mScreenScale);
            }
        }
        
        // render the attackers
        int off0 = 0;
        int off1 = 0;
        if (mWrapX) {
            // Attackers are drawn for up to three copies of the grid, j from -1 to 1; the outer
            // copies are used only when wrapping and the view reaches past an end.
            if (xBlock0 - 1 < 0) off0 = -1;
            if (xBlock1 + 1 >= mNumX) off1 = 1;
        }
        // The view's left edge and width in grid units; winX0 shifts by a grid width per copy so
        // visible() is tested in that copy's coordinates.
        final float winXBase0 = -(float)mScreenXBase/(float)mScreenScale;
        final float winWidth = (float)Gdx.graphics.getWidth()/(float)mScreenScale;
        for (int j = off0; j <= off1; ++j) {
            int scrXBase = mScreenXBase + mNumX*j*mScreenScale;
            float winX0 = winXBase0 - mNumX*j;
            for (Attacker att : mAttackers) {
                if (att.visible(winX0, winX0 + winWidth)) {
                    att.draw(batch, scrXBase, mScreenYBase, mScreenScale);
                }
            }
        }

        // render anything else
        for (int j = off0; j <= off1; ++j) {
            // Other entities use the same copies and visibility window as the attackers, and are
            // drawn after them.
            int scrXBase = mScreenXBase + mNumX*j*mScreenScale;
            float winX0 = winXBase0 - mNumX*j;
            for (GridEntity ent : mThings) {
                if (ent.visible(winX0, winX0 + winWidth)) {
                    ent.draw(batch, scrXBase, mScreenYBase, mScreenScale);
                }
            }
        }
        
    }
    
}
