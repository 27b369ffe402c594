package com.daltavik.friendliens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Text {

    private BitmapFontCache mString;
    
    public Text(String text, float xCentre, float yCentre, float size) {
        // size is in sixteenths of screen height, as font() reads it. Glyphs are laid out at
        // setText, while the scale font() just set still applies.
        BitmapFont font = Env.spriteStore().font(size);
        mString = new BitmapFontCache(font);
        BitmapFont.TextBounds bounds = mString.setText(text, 0, 0);
        // Laid out at the origin first, so the bounds can centre the text on the given point. The
        // cache's y is the text top, hence the +height/2.
        mString.translate(xCentre - (bounds.width/2.0f),
                          bounds.height/2.0f + yCentre);
    }

    public int xPos() {
        return Math.round(mString.getX());
    }
    
    public int yPos() {
        // Cache y is the top of the text, so subtracting the height gives the bottom edge.
        return Math.round(mString.getY() - ySize());
    }
    
    public int xSize() {
        return Math.round(mString.getBounds().width);
    }
    
    public int ySize() {
        return Math.round(mString.getBounds().height);
    }

    // shift text display by given amount in screen pixels
    public void shift(int dx, int dy) {
        mString.translate(dx, dy);
    }
    
    public void setColour(Color color) {
        mString.setColors(color);
    }

    public void setColour(float r, float g, float b, float a) {
        mString.setColors(r, g, b, a);
    }

    public void draw(SpriteBatch batch) {
        mString.draw(batch);
    }

}
