package com.daltavik.friendliens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/** Onscreen controls for turning a vehicle. */
public class TurnControls {

	/** Create controls for left and/or right turns. */
	public TurnControls(boolean turnLeft, boolean turnRight) {
		// The back control is always present, so at least one turn control is required.
		assert(turnLeft || turnRight);
		
		mState = 0;
		mTurnLeft = turnLeft;
		mTurnRight = turnRight;
		
		mScreenScale = 0;
		mScreenYBase = 0;
		mScreenXBase = 0;
	}
	
	/**
	 * Set the position on the screen at which to draw various components
	 * of the UI.  All the positions are based on the <code>tileScale</code>
	 * parameter, which specifies the size of the tiles in pixels.
	 */
	public strictfp void setScreenPosition(
			int xBase, int yBase, int tileScale) {
		assert(tileScale > 0);
		mScreenXBase = xBase;
		mScreenYBase = yBase;
		mScreenScale = tileScale;
	}

	public strictfp int screenXBase() { return mScreenXBase; }
	
	public strictfp int screenYBase() { return mScreenYBase; }
	
	public strictfp int screenScale() { return mScreenScale; }
	
	/**
	 * Query the current state of the controls for the turn direction
	 * (0 none, 1 left, 2 right, 3 back).
	 * Note that the controls are laid out as follows:
	 * <pre>
     * [back]
     * [right]
     * [left]
     * </pre>
	 */
	private strictfp int click() {
		// Only the first two touch pointers are checked, and the first one on a control decides
		// the result.
		for (int n = 0; n < 2; ++n) {
			if (Gdx.input.isTouched(n)) {
				
				int screenX = Gdx.input.getX(n);
				// Input y counts down from the top, so it is flipped to match bottom-up drawing
				// coordinates.
				int screenY = Gdx.graphics.getHeight() - 1 - Gdx.input.getY(n);
				int boxX = screenX - mScreenXBase;
				int boxY = screenY - mScreenYBase;
				
				// Floor keeps touches left of or below the base out of cell 0. With scale 40, boxX
				// -5 gives -1, whereas a plain cast would give 0.
				int gridX = (int)(Math.floor(boxX/(float)mScreenScale));
				int gridY = (int)(Math.floor(boxY/(float)mScreenScale));
				
				// There is one column of rows from yBase upward: left if present, right if
				// present, then back. Each absent control is skipped without using a row.
				if (gridX==0 && gridY>=0) {
					if (mTurnLeft) {
						if (gridY == 0) return 1;
						gridY -= 1;
					}
					if (mTurnRight) {
						if (gridY == 0) return 2;
						gridY -= 1;
					}
					if (gridY == 0) return 3;
				}
				
			}
		}
		return 0;
	}
	
	/**
	 * Check the buttons, call every frame.  Returns the new state if it
	 * has changed since the previous call, or <code>-1</code> if there
	 * was no change.
	 */
	public strictfp int update() {
		int modeNew = click();
		int modeReturn;
		// A held control reports its state only once. Releasing reports 0 once.
		if (modeNew != mState) {
			mState = modeNew;
			modeReturn = mState;
		} else {
			modeReturn = -1;
		}
		return modeReturn;
	}
	
	/** Draw the controls, call every frame. */
	public strictfp void draw(SpriteBatch batch) {
		// setScreenPosition must be called before drawing.
		assert(mScreenScale > 0);
		
		// The backing patch extends one eighth of a tile beyond the column on every side.
		int margin = mScreenScale/8;
		int numControls =
			((mTurnLeft ? 1 : 0) + 1 + (mTurnRight ? 1 : 0));
		
		StretchPatch paper = Env.spriteStore().stretchPatch(2);
		paper.draw(batch,
				mScreenXBase - margin, mScreenXBase + mScreenScale + margin,
				mScreenYBase - margin, mScreenYBase + mScreenScale*numControls + margin);
		
		int pos = mScreenYBase;
		int selectPos = -1;
		if (mTurnLeft) {
			batch.draw(Env.spriteStore().sprite(SpriteStore.TURN_LEFT), mScreenXBase, pos, mScreenScale, mScreenScale);
			if (mState == 1) selectPos = pos;
			pos += mScreenScale;
		}
		if (mTurnRight) {
			batch.draw(Env.spriteStore().sprite(SpriteStore.TURN_RIGHT), mScreenXBase, pos, mScreenScale, mScreenScale);
			if (mState == 2) selectPos = pos;
			pos += mScreenScale;
		}
		batch.draw(Env.spriteStore().sprite(SpriteStore.PANIC), mScreenXBase, pos, mScreenScale, mScreenScale);
		if (mState == 3) selectPos = pos;

		// The highlight sprite is drawn over the selected control.
		if (selectPos >= 0) {
			batch.draw(Env.spriteStore().sprite(SpriteStore.HIGHLIGHT), mScreenXBase, selectPos, mScreenScale, mScreenScale);
		}

	}

	private int mState;
	private final boolean mTurnLeft, mTurnRight;
	
	private int mScreenScale;
	private int mScreenYBase;
	private int mScreenXBase;

}
