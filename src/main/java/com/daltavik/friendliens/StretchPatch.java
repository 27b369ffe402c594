/*
 * Splits one image into a three by three grid and draws it stretched over a rectangle. Corners
 * stay square and edge-sized, edges stretch along one axis, and the centre stretches both ways.
 * The on-screen edge size follows the screen height rather than the rectangle.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class StretchPatch {

    private static final float kEdgeFraction = 0.48f;
    private static final float kEdgeSize = 0.05f;
    
    private TextureRegion mImageAA;
    private TextureRegion mImageAB;
    private TextureRegion mImageAC;
    private TextureRegion mImageBA;
    private TextureRegion mImageBB;
    private TextureRegion mImageBC;
    private TextureRegion mImageCA;
    private TextureRegion mImageCB;
    private TextureRegion mImageCC;
    
    public StretchPatch(TextureRegion patch) {
        int w = patch.getRegionWidth();
        int h = patch.getRegionHeight();
        // The corner size comes from the height alone. A 100 by 100 patch gives 48-pixel corners
        // and a 4-pixel middle band, and a 48 by 48 patch gives 23-pixel corners and a 2-pixel
        // band.
        int edgePixels = Math.round(h*kEdgeFraction);
        // Region y counts down from the image top, while drawing y counts up, so the A row is cut
        // from the image bottom and drawn at Y0.
        mImageAA = new TextureRegion(patch, 0, h - edgePixels, edgePixels, edgePixels);
        mImageAB = new TextureRegion(patch, edgePixels, h - edgePixels, w - 2*edgePixels, edgePixels);
        mImageAC = new TextureRegion(patch, w - edgePixels, h - edgePixels, edgePixels, edgePixels);
        mImageBA = new TextureRegion(patch, 0, edgePixels, edgePixels, h - 2*edgePixels);
        mImageBB = new TextureRegion(patch, edgePixels, edgePixels, w - 2*edgePixels, h - 2*edgePixels);
        mImageBC = new TextureRegion(patch, w - edgePixels, edgePixels, edgePixels, h - 2*edgePixels);
        mImageCA = new TextureRegion(patch, 0, 0, edgePixels, edgePixels);
        mImageCB = new TextureRegion(patch, edgePixels, 0, w - 2*edgePixels, edgePixels);
        mImageCC = new TextureRegion(patch, w - edgePixels, 0, edgePixels, edgePixels);
    }

    public void draw(SpriteBatch batch, int x0, int x1, int y0, int y1) {
        assert (x0 < x1);
        assert (y0 < y1);
        // The edges are 5 percent of the screen height, capped at half the box's width and height.
        // At 720 pixels high they are 36 pixels, but a box 50 wide gets 25 so the corners meet in
        // the middle.
        float edgeSize = kEdgeSize*Gdx.graphics.getHeight();
        edgeSize = Math.min(edgeSize, 0.5f*(x1 - x0));
        edgeSize = Math.min(edgeSize, 0.5f*(y1 - y0));
        float X0 = x0;
        float X1 = x0 + edgeSize;
        float X2 = x1 - edgeSize;
        float X3 = x1;
        float Y0 = y0;
        float Y1 = y0 + edgeSize;
        float Y2 = y1 - edgeSize;
        float Y3 = y1;
        if (X1 > X2) {
            X1 = X2 = 0.5f*(X1 + X2);
        }
        if (Y1 > Y2) {
            Y1 = Y2 = 0.5f*(Y1 + Y2);
        }
        batch.draw(mImageAA, X0, Y0, X1 - X0, Y1 - Y0);
        batch.draw(mImageAB, X1, Y0, X2 - X1, Y1 - Y0);
        batch.draw(mImageAC, X2, Y0, X3 - X2, Y1 - Y0);
        batch.draw(mImageBA, X0, Y1, X1 - X0, Y2 - Y1);
        batch.draw(mImageBB, X1, Y1, X2 - X1, Y2 - Y1);
        batch.draw(mImageBC, X2, Y1, X3 - X2, Y2 - Y1);
        batch.draw(mImageCA, X0, Y2, X1 - X0, Y3 - Y2);
        batch.draw(mImageCB, X1, Y2, X2 - X1, Y3 - Y2);
        batch.draw(mImageCC, X2, Y2, X3 - X2, Y3 - Y2);
    }
    
}
