/*
 * Sizes a button around a texture region, keeping the region's aspect ratio, and starts it in the
 * top-left corner of the screen. It draws as a stretched outline, with a fill for non-zero colour
 * schemes, and the image inset by a margin. Sizes, gaps and margins are fractions of screen
 * height.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ImageButton extends Button
{
	/**
	 * Both constants are fractions of screen height, rounded to pixels when used.
	 */
	private static final float kEdgeGap = 0.02f;
	private static final float kMargin = 0.019f;
	
	private TextureRegion mImage;

	public ImageButton(TextureRegion image, float height)
	{
		super();
		mImage = image;
		
		int scrHeight = Gdx.graphics.getHeight();
		int margin = Math.round(scrHeight * kMargin);
		int edgeGap = Math.round(scrHeight * kEdgeGap);
		// height is a fraction of screen height and width uses the same scale, so a 64x32 region
		// at height 0.1 gives width 0.2.
		float width = image.getRegionWidth() * height / image.getRegionHeight();
		
		mXSize = Math.round(scrHeight * width) + 2*margin;
		mYSize = Math.round(scrHeight * height) + 2*margin;
		
		mXPos = edgeGap;
		mYPos = scrHeight - edgeGap - mYSize;
	}	
	
	@Override
	public void draw(SpriteBatch batch)
	{
		// stretch patch 0 is the outline, 1 is the fill
		final StretchPatch linePatch = Env.spriteStore().stretchPatch(0);
		final StretchPatch fillPatch = Env.spriteStore().stretchPatch(1);
		
		final int colourIndex = colourScheme();
		final Color oldColour = batch.getColor();
		
		// Colour scheme 0 draws the outline only, with no fill.
		if (colourIndex > 0)
		{
			batch.setColor(kFillColours[colourIndex]);
			fillPatch.draw(batch, mXPos, mXPos + mXSize, mYPos, mYPos + mYSize);
		}
		
		batch.setColor(kLineColours[colourIndex]);
		linePatch.draw(batch, mXPos, mXPos + mXSize, mYPos, mYPos + mYSize);
		
		// Recomputed from the current screen height, with the same rounding as in the constructor,
		// so the image fills the box inside the margin.
		int margin = Math.round(Gdx.graphics.getHeight() * kMargin);
		batch.draw(mImage, mXPos + margin, mYPos + margin, 
				mXSize - 2*margin, mYSize - 2*margin);		
		
		batch.setColor(oldColour);
	}

}
