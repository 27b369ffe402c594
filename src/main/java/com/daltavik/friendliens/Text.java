/*
 * Lays out a string once, centred on a point, in the font SpriteStore picks for the given size. It
 * keeps the glyphs in a BitmapFontCache, so they can later be moved, recoloured and drawn without
 * laying them out again.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Text {

    private BitmapFontCache mText;
    
    public Text(String text, float xCentre, float yCentre, float size) {
        BitmapFont font = Env.spriteStore().font(size);
        mText = new BitmapFontCache(font);
        BitmapFont.TextBounds bounds = mText.setText(text, 0, 0);
        // The cache's y is the top of the text, so raising it by half the height puts the text's
        // middle at yCentre.
        mText.translate(xCentre - (bounds.width/2.0f),
                        bounds.height/2.0f + yCentre);
    }

    public int xPos() {
        return Math.round(mText.getX());
    }
    
    public int yPos() {
        // Subtracts the height from the top edge to give the bottom edge, so xPos, yPos, xSize and
        // ySize describe the text's box.
        return Math.round(mText.getY() - ySize());
    }
    
    public int xSize() {
        return Math.round(mText.getBounds().width);
    }
    
    public int ySize() {
        return Math.round(mText.getBounds().height);
    }

    // shift text display by given amount in screen pixels
    public void shift(int dx, int dy) {
        mText.translate(dx, dy);
    }
    
    public void setColour(Color color) {
        mText.setColors(color);
    }

    public void setColour(float r, float g, float b, float a) {
        mText.setColors(r, g, b, a);
    }

    public void draw(SpriteBatch batch) {
        mText.draw(batch);
    }

}
