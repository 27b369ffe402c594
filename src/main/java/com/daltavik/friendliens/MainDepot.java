/*
 * Holds one player's column of supplies and lets that player pick one with a click. click toggles
 * the selected supply id, deploy clears it once that supply is used, and draw frames the column in
 * the player's colour and highlights the selected supply while it is still available. The
 * selection lives only in mSelectionId, where -1 means nothing is chosen, and both click and
 * deploy keep it consistent.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

//
// Specialised depot that lets players choose which supply to deploy.
//

public class MainDepot extends Depot {

    private int mPlayerId;
    
    private Color mColour;
    /**
     * Alpha for the slot tint. With kColourTint at 1 and an offset of 0, the RGB channels keep the
     * player's colour, so only transparency changes.
     */
    private static final float kColourAlpha = 0.6f;
    private static final float kColourTint = 1.0f;

    private int mSelectionId;


    public MainDepot (Grid grid, int playerId) {
        super(grid);
        assert (playerId >= 0) && (playerId < mGrid.numPlayers());
        mPlayerId = playerId;
        mColour = new Color(mGrid.playerColour(mPlayerId));
        mColour.r = mColour.r*kColourTint + 0f;
        mColour.g = mColour.g*kColourTint + 0f;
        mColour.b = mColour.b*kColourTint + 0f;
        mColour.a = kColourAlpha;
        mSelectionId = -1;
    }


    @Override
    public strictfp void deploy (int supplyId, int xSquare, int ySquare) {
        super.deploy(supplyId, xSquare, ySquare);
        // Clearing the selection here stops the highlight and selectionId from pointing at a
        // supply that has just been deployed.
        if (supplyId == mSelectionId) mSelectionId = -1;
    }


    public strictfp int selectionId () { return mSelectionId; }


    public strictfp void clearSelection () { mSelectionId = -1; }


    // returns true if this depot caught the (x, y) screen position
    // (and pressed a button in response)
    
    public strictfp boolean click (int xPixel, int yPixel) {
        
        int dx = xPixel - mScreenXBase;
        int dy = yPixel - mScreenYBase;
        // Only the left edge, the width and the bottom are tested here. The height is bounded by
        // the supply loop, since a hit needs a supply whose slot spans the position.
        if ((dx >= 0) && (dx < mScreenScale) && (dy >= 0)) {
            // Converts pixels to slot units. With mScreenScale 40 and dy 100, yPos is 2.5, which
            // falls in a supply whose yPos is 2 (y = 0.5).
            float yPos = ((float)dy/mScreenScale);
            for (int k = 0; k < mSupplies.size; k++) {
                Supply supply = mSupplies.get(k);
                if (!supply.isAvailable()) continue;
                float y = yPos - supply.yPos();
                if ((y >= 0f) && (y < 1f)) {
                    // Clicking the supply that is already selected deselects it, and the click
                    // still counts as caught.
                    if (supply.id() == mSelectionId) {
                        mSelectionId = -1;
                    } else {
                        mSelectionId = supply.id();
                    }
                    return true;
                }
            }            
        }
        
        return false;
    }
    
    
    @Override
    public strictfp void update () {
        
        super.update();
        
    }
    
    
    @Override
    public strictfp void draw (SpriteBatch batch) {

        assert mScreenScale > 0;
        
        TextureRegion gridTile = Env.spriteStore().sprite(SpriteStore.SUPPLY_SLOT);
        TextureRegion highlight = Env.spriteStore().sprite(SpriteStore.HIGHLIGHT);

        // The frame gets a margin of one eighth of a square on every side, for example 5 px when
        // mScreenScale is 40.
        int patchEdge = mScreenScale/8;
        StretchPatch patch = Env.spriteStore().stretchPatch(2);
        patch.draw(batch,
                mScreenXBase - patchEdge,
                mScreenXBase + mScreenScale + patchEdge,
                mScreenYBase - patchEdge,
                mScreenYBase + (mScreenScale*Depot.SIZE) + patchEdge);
        
        Color oldColour = batch.getColor();
        batch.setColor(mColour);
        for (int iy = 0; iy < Depot.SIZE; iy++) {
            batch.draw(gridTile, mScreenXBase, mScreenYBase + (mScreenScale*iy),
                    mScreenScale, mScreenScale);
        }
        // Restores the batch colour so the supplies and highlight below are drawn untinted.
        batch.setColor(oldColour);
        
        for (Supply supply : mSupplies) {
            supply.draw(batch);
            if (supply.isAvailable() && (supply.id() == mSelectionId)) {
                float dy = supply.yPos() * mScreenScale;
                batch.draw(highlight, mScreenXBase, mScreenYBase+dy, mScreenScale, mScreenScale);                
            }
        }
        
    }
    

}
