/*
 * Holds the position, size, press state and colour scheme for a clickable on-screen rectangle;
 * subclasses draw it. update() turns the button on when one of the first two touch pointers, or
 * the back key for a back button, lands inside it, and sets a short highlight colour. Freezing
 * stops input, and a short intro delay ignores touches until the screen has been untouched for a
 * while.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

//
// Useful parts for implementing buttons.
//
public abstract class Button {

    protected int mXPos, mYPos, mXSize, mYSize;
    /**
     * mFrozen stops update() from turning the button on; mOn keeps whatever value it was given.
     */
    protected boolean mOn, mFrozen;
    protected boolean mBackButton;
    private int mColourScheme;
    protected float mIntroTimer, mHighlightTimer;

    protected static final float kHighlightTime = 0.1f;
    protected static final float kIntroTime = 0.5f;
    /**
     * The colour arrays are indexed by scheme: 0 normal, 1 pressed highlight, 2 disabled.
     */
    protected static final Color[] kLineColours = { new Color(0.5f, 1.0f, 0.0f, 1.0f),
                                                    new Color(0.5f, 1.0f, 0.0f, 1.0f),
                                                    new Color(0.23f, 0.37f, 0.09f, 1.0f) };

    protected static final Color[] kFillColours = { new Color(0.0f, 0.7f, 0.0f, 1.0f),
                                                    new Color(0.7f, 0.2f, 0.6f, 1.0f),
                                                    new Color(0.05f, 0.24f, 0.05f, 1.0f) };


    public Button() {
        mXPos = mYPos = mXSize = mYSize = 0;
        mOn = mFrozen = mBackButton = false;
        mIntroTimer = kIntroTime;
        mHighlightTimer = 0.0f;
        mColourScheme = 0;
    }

    public int xPos() { return mXPos; }
    public int yPos() { return mYPos; }
    public int xSize() { return mXSize; }
    public int ySize() { return mYSize; }

    public void shift(int xShift, int yShift) {
        mXPos += xShift;
        mYPos += yShift;
    }

    protected void setColourScheme(int scheme) {
        assert scheme >= 0 && scheme < kLineColours.length;
        mColourScheme = scheme;
    }

    protected int colourScheme() { return mColourScheme; }

    public boolean on() { return mOn; }

    public void freeze(boolean on) {
        mOn = on;
        mFrozen = true;
    }

    public void unfreeze(boolean on) {
        mOn = on;
        mFrozen = false;
    }

    /**
     * Disabling clears any press and the highlight, so a disabled button can't read as pressed.
     */
    public void disable(boolean disable) {
        mOn = false;
        mHighlightTimer = 0.0f;
        if (disable) {
            mFrozen = true;
            setColourScheme(2);
        }
        else {
            mFrozen = false;
            setColourScheme(0);
        }
    }
    
    public void useAsBackButton(boolean backButton) { mBackButton = backButton; }

    public void update(float deltaTime) {
        assert mXSize > 0 && mYSize > 0;
        
        if (mHighlightTimer > 0.0f) {
            mHighlightTimer -= deltaTime;
            // The highlight lasts 0.1 seconds, then the colours go back to the normal scheme.
            if (mHighlightTimer <= 0.0f) {
                mHighlightTimer = 0.0f;
                setColourScheme(0);
            }
        }
        
        // The intro timer must be exactly zero, which the Math.max clamp below guarantees once it
        // has run out.
        if (!mFrozen && mIntroTimer == 0.0f) {
            // check the first two touch pointers
            for (int ptrInd = 0; ptrInd < 2; ++ptrInd) {
                if (Gdx.input.isTouched(ptrInd)) {
                    float x = Gdx.input.getX(ptrInd);
                    // Touch y is measured from the top of the screen, so it is flipped to match
                    // the bottom-left origin used for mYPos.
                    float y = Gdx.graphics.getHeight() - Gdx.input.getY(ptrInd);
                    // Bounds are half-open, so a touch on the shared edge of two adjacent buttons
                    // hits only one.
                    if (x >= mXPos && x < mXPos + mXSize &&
                        y >= mYPos && y < mYPos + mYSize) {
                        mOn = true;
                        mHighlightTimer = kHighlightTime;
                        setColourScheme(1);
                    }
                }
            }
            if (mBackButton && Env.backButton()) {
                mOn = true;
                mHighlightTimer = kHighlightTime;
                setColourScheme(1);
            }
        }

        // The intro timer runs only while nothing is touched, so a finger still down from the
        // previous screen can't press the button; the 0.5 seconds must pass with the screen
        // untouched.
        if (mIntroTimer > 0.0f && !Gdx.input.isTouched()) {
            mIntroTimer = Math.max(0.0f, mIntroTimer - deltaTime);
        }
    }

    public abstract void draw(SpriteBatch batch);
    
}
