/*
 * Builds a row or column of text buttons that share the size of the largest one, with equal gaps,
 * centred on where the buttons started. Press state is read through pressed(). Once any button
 * changes state, update() freezes every button so that no further press registers until reset() is
 * called.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

//
// Useful parts for menus made of buttons.
//
public class ButtonMenu {

    private TextButton[] mButtons;

    private static final float kGap = 0.03f;
    
    public ButtonMenu(String[] names, boolean vertical) {
        assert names != null;

        // Every button gets the width and height of the largest one.
        int xSize = 0;
        int ySize = 0;
        
        mButtons = new TextButton[names.length];
        for (int k = 0; k < names.length; ++k) {
            assert names[k] != null;
            mButtons[k] = new TextButton(names[k]);
            xSize = Math.max(xSize, mButtons[k].xSize());
            ySize = Math.max(ySize, mButtons[k].ySize());
        }

        for (int k = 0; k < mButtons.length; ++k) {
            mButtons[k].changeSize(xSize, ySize);
        }
        
        // The gap scales with screen height: a 1080-pixel-tall screen gives round(32.4) = 32
        // pixels.
        int gap = Math.round(kGap*Gdx.graphics.getHeight());
        if (vertical) {
            // buttons spread vertically, first button at the top
            for (int k = 0; k < mButtons.length; ++k) {
                // Offsets are symmetric about the start; with three buttons k gives -1, 0 and +1
                // steps of (ySize + gap), and it is negated so the first button ends up on top.
                int shift = (k*2 - (mButtons.length - 1))*(ySize + gap)/2;
                mButtons[k].shift(0, -shift);
            }
        }
        else {
            for (int k = 0; k < mButtons.length; ++k) {
                int shift = (k*2 - (mButtons.length - 1))*(xSize + gap)/2;
                mButtons[k].shift(shift, 0);
            }
        }
    }

    public int xPos() { return mButtons[0].xPos(); }

    /**
     * In the vertical layout the last button is lowest; in the horizontal one all share the same
     * y.
     */
    public int yPos() { return mButtons[mButtons.length - 1].yPos(); }

    public int xSize() {
        // From the left edge of the first button to the right edge of the last, which also works
        // in the vertical layout where all share x.
        return mButtons[mButtons.length - 1].xPos() + mButtons[mButtons.length - 1].xSize() - xPos();
    }

    public int ySize() {
        return mButtons[0].yPos() + mButtons[0].ySize() - yPos();
    }

    public void shift(int xShift, int yShift) {
        for (int k = 0; k < mButtons.length; ++k) {
            mButtons[k].shift(xShift, yShift);
        }
    }

    // Return the ID of the pressed button between 0 and the number of
    // buttons - 1.  If no button has been pressed, return -1.
    public int pressed() {
        for (int k = 0; k < mButtons.length; ++k) {
            if (mButtons[k].on()) return k;
        }
        return -1;
    }

    public void setBackButton(int id) {
        assert id >= 0 && id < mButtons.length;
        mButtons[id].useAsBackButton(true);
    }

    public void disableButton(int id, boolean disable) {
        assert id >= 0 && id < mButtons.length;
        mButtons[id].disable(disable);
    }
    
    public void reset() {
        // Clears every press and re-enables input; a disabled button (scheme 2) stays frozen.
        for (int k = 0; k < mButtons.length; ++k) {
            if (mButtons[k].colourScheme() != 2) mButtons[k].unfreeze(false);
        }
    }

    public void freeze() {
        for (int k = 0; k < mButtons.length; ++k) {
            mButtons[k].freeze(false);
        }
    }
    
    public void update(float deltaTime) {
        for (int k = 0; k < mButtons.length; ++k) {
            boolean wasOn = mButtons[k].on();
            mButtons[k].update(deltaTime);
            // A change in any button freezes all of them with their current states, so the buttons
            // later in the same pass can't also register a press.
            if (wasOn != mButtons[k].on()) {
                for (int j = 0; j < mButtons.length; ++j) {
                    mButtons[j].freeze(mButtons[j].on());
                }
            }
        }
    }

    public void draw(SpriteBatch batch) {
        for (int k = 0; k < mButtons.length; ++k) {
            mButtons[k].draw(batch);
        }
    }
}
