/*
 * Builds a screen-centred rectangular button sized to fit a line of text, which is measured glyph
 * by glyph. It draws a filled and outlined patch with the cached text on top. The constructor
 * measures the label with the static calc helpers, derives the box from the screen centre plus
 * margins, and moves the font cache into the box. shift moves box and text together, while
 * changeSize resizes only the box, about its centre. Colours come from the line and fill colour
 * tables indexed by colourScheme().
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData;
import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/** A {@link Button} that displays a string of text. */
public class TextButton extends Button {
	
	/** Create a button that displays <code>label</code>. */
    public TextButton(String label) {
    	BitmapFont font = Env.spriteStore().font(kFontSize);
    	mText = new BitmapFontCache(font);
    	mText.setColor(kLineColours[colourScheme()]);
    	// The text is laid out at the origin first so its bounds can be measured; the cache is
    	// translated into place at the end of the constructor.
    	TextBounds box = mText.setText(label, 0, 0);
    	float xLeft = calcTextXLeft(font, label);
    	float yTop = calcTextYTop(font, label);
    	float xRight = box.width + xLeft;
    	float yBottom = calcTextHeight(font, label);
    	
    	// Both margins scale with screen height, not width. On an 800x480 screen with xRight 100
    	// and yBottom 30, xMargin is round(28.8)=29 and yMargin is round(9.6)=10, giving xMin 321,
    	// xMax 479, yMin 215 and yMax 265, a 158x50 box.
    	int xMargin = Math.round(kMarginX * Gdx.graphics.getHeight());
    	int yMargin = Math.round(kMarginY * Gdx.graphics.getHeight());
    	int xMin = (Gdx.graphics.getWidth()/2) - Math.round(xRight/2) - xMargin;
    	int xMax = (Gdx.graphics.getWidth()/2) + Math.round(xRight/2) + xMargin;
    	int yMin = (Gdx.graphics.getHeight()/2) - Math.round(yBottom/2) - yMargin;
    	int yMax = (Gdx.graphics.getHeight()/2) + Math.round(yBottom/2) + yMargin;
    	
    	mXPos = xMin;
    	mYPos = yMin;
    	mXSize = xMax - xMin;
    	mYSize = yMax - yMin;
    	
    	// Places the text inside the margins: xLeft cancels the first glyph's x offset, and yTop
    	// sets the text's top edge down from the inner top of the box.
    	mText.translate(xMin + xMargin + xLeft, yMax - yMargin - yTop);
    }
    
    @Override
    protected void setColourScheme(int colourScheme) {
    	// Recolours the cached text only when the scheme actually changes; the comparison must run
    	// before super updates colourScheme().
    	if (colourScheme != this.colourScheme()) {
        	mText.setColors(kLineColours[colourScheme]);
    	}
    	super.setColourScheme(colourScheme);
    }
    
    /** Shift the button position by <code>(dx,dy)</code>. */
    @Override
    public void shift(int dx, int dy) {
    	super.shift(dx, dy);
    	// The font cache holds absolute positions, so it must move by the same amount as the box.
    	mText.translate(dx, dy);
    }
    
    /** Set the width and height to <code>xSize</code> and <code>ySize</code>. */
    public void changeSize(int xSize, int ySize) {
    	int deltaX = xSize - mXSize;
    	int deltaY = ySize - mYSize;
    	// Keeps the box centre fixed by moving the corner half the size change; growing the width
    	// from 158 to 200 moves mXPos from 321 to 300. Integer division truncates toward zero, so
    	// an odd change shifts the centre by half a pixel. The text cache is not moved.
    	mXPos -= deltaX/2;
    	mYPos -= deltaY/2;
    	mXSize = xSize;
    	mYSize = ySize;
    }
    
    /** Return the height of <code>text</code> when drawn with <code>font</code>. */
    public static float calcTextHeight(BitmapFont font, String text) {
    	BitmapFontData fontData = font.getData();
    	
    	int yTopGlobal = Integer.MAX_VALUE;
    	int yBottomGlobal = Integer.MIN_VALUE;
    	for (int i = 0; i < text.length(); ++i) {
    		char ch = text.charAt(i);
    		// Spaces are skipped so they do not affect the vertical range.
    		if (ch == ' ') continue;
        	Glyph g = fontData.getGlyph(ch);
        	int yTopLocal = g.yoffset;
        	int yBottomLocal = yTopLocal + g.height;
        	yTopGlobal = Math.min(yTopGlobal, yTopLocal);
        	yBottomGlobal = Math.max(yBottomGlobal, yBottomLocal);
    	}
    	assert(yTopGlobal <= yBottomGlobal);
    	
    	// The height is the span from the smallest glyph y offset to the largest offset plus glyph
    	// height, in font units scaled by scaleY.
    	return (yBottomGlobal - yTopGlobal)*fontData.scaleY;
    }
    
    /** Return the left margin of <code>text</code> when drawn with <code>font</code>. */
    public static float calcTextXLeft(BitmapFont font, String text) {
    	BitmapFontData fontData = font.getData();
    	
    	// Only the first character is used, so text must be non-empty or charAt(0) throws.
    	char ch = text.charAt(0);
    	Glyph g = fontData.getGlyph(ch);
    	
    	// Negating the first glyph's x offset gives the shift that brings that glyph's drawn edge
    	// to the text's left position.
    	return -g.xoffset*fontData.scaleX;
    }
    
    /** Return the top margin of <code>text</code> when drawn with <code>font</code>. */
    public static float calcTextYTop(BitmapFont font, String text) {
    	BitmapFontData fontData = font.getData();
    	
    	int yTopGlobal = Integer.MAX_VALUE;
    	for (int i = 0; i < text.length(); ++i) {
    		char ch = text.charAt(i);
    		if (ch == ' ') continue;
        	Glyph g = fontData.getGlyph(ch);
        	// Each glyph's top is taken as its negated y offset plus height; the smallest value
        	// across non-space glyphs is kept.
        	int yTopLocal = -(g.yoffset + g.height);
        	yTopGlobal = Math.min(yTopGlobal, yTopLocal);
    	}
    	assert(yTopGlobal < Float.MAX_VALUE);
    	
    	// The result is the font ascent minus that extreme, with only the glyph term scaled by
    	// scaleY.
    	return fontData.ascent - yTopGlobal*fontData.scaleY;
    }
    
	/** Draw the button. */
    @Override
    public void draw(SpriteBatch batch) {
    	StretchPatch linePatch = Env.spriteStore().stretchPatch(0);
    	StretchPatch fillPatch = Env.spriteStore().stretchPatch(1);

    	int colourIndex = colourScheme();
    	Color prevColour = batch.getColor();

    	batch.setColor(kFillColours[colourIndex]);
    	// The fill is drawn before the outline so the line patch sits on top.
    	fillPatch.draw(batch, mXPos, mXPos + mXSize, mYPos, mYPos + mYSize);

    	batch.setColor(kLineColours[colourIndex]);
    	linePatch.draw(batch, mXPos, mXPos + mXSize, mYPos, mYPos + mYSize);

    	// The batch colour is restored before the text so the caller's colour is not left tinted
    	// by the line colour.
    	batch.setColor(prevColour);
    	mText.draw(batch);
    }

    private static final float kFontSize = 1.5f;
	/**
	 * Margin fractions; the constructor multiplies both by the screen height.
	 */
	private static final float kMarginX = 0.06f;
	private static final float kMarginY = 0.02f;
	
	private BitmapFontCache mText;

}
