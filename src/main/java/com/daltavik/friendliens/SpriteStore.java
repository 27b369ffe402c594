/*
 * Owns the game's drawing resources: one atlas texture, named sprite regions cut from it in a low
 * and a high resolution set, five bitmap fonts whose glyph pages also sit in that atlas, and three
 * stretch patches. prepare must run before sprite, font or stretchPatch are used, and it does
 * nothing while textures are loaded. dispose releases the textures and fonts and clears mTextures,
 * so a later prepare loads everything again. Sprite and font choices depend on the current screen
 * height.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SpriteStore {

    public static final int TILE = 0;
    public static final int SHOOTER = 1;
    public static final int BULLET = 2;
    public static final int ENEMY_WEAK = 3;
    public static final int ENEMY_FAST = 4;
    public static final int ENEMY_TOUGH = 5;
    public static final int ENEMY_UFO = 6;
    public static final int BLAST = 7;
    public static final int SUPPLY_SLOT = 8;
    public static final int HIGHLIGHT = 9;
    public static final int MINE = 10;
    public static final int BARRIER = 11;
    public static final int MOVE_RIGHT = 12;
    public static final int MOVE_LEFT = 13;
    public static final int TURN_RIGHT = 14;
    public static final int TURN_LEFT = 15;
    public static final int PANIC = 16;
    public static final int STRETCH_PATCH_0 = 17;
    public static final int STRETCH_PATCH_1 = 18;
    public static final int STRETCH_PATCH_2 = 19;
    public static final int QUIT_BUTTON = 20;
    
    // pixel heights
    private static final int kLowResHeight = 512;
    
    // data files
    private static final String kDirecName = "data/";
    private static final String[] kTextureNames = {"Main.png"};
    /**
     * Nominal font pixel sizes, in ascending order; font() relies on that order, and each entry
     * pairs with the atlas region of the same index in loadFonts.
     */
    private static final int[] kFontSizes = {15, 20, 30, 40, 60};
    private Texture[] mTextures;
    
    // sprite regions
    private static final int kNumRegions = 21;
    /**
     * First index 0 is the low resolution set and 1 the high resolution set; second index is a
     * sprite constant.
     */
    private TextureRegion[][] mRegions;

    // loaded font
    private BitmapFont[] mFonts;
    // default font 
    private BitmapFont mDefaultFont;
    
    // extra patches for drawing stretchy cell outlines etc.
    private StretchPatch[] mStretchPatches;
    
    public void prepare() {
        // A non-null texture array marks the store as loaded, which makes repeated calls cheap and
        // lets a call after dispose reload.
        if (mTextures == null) {
            // The order matters: regions and fonts cut pieces from the loaded texture, and the
            // stretch patches read regions through sprite().
            loadTextures();
            defineRegions();
            loadFonts();
            makeStretchPatches();
        }
    }

    private void loadTextures() {
        mTextures = new Texture[kTextureNames.length];
        for (int k = 0; k < mTextures.length; ++k) {
            String fileName = kDirecName + kTextureNames[k];
            Env.debug("SpriteStore loading " + fileName);
            mTextures[k] = new Texture(Gdx.files.internal(fileName));
            mTextures[k].setFilter(Texture.TextureFilter.Linear, 
                                   Texture.TextureFilter.Linear);
        }
        Env.debug("SpriteStore loaded textures");
    }

    private void defineRegions() {
        mRegions = new TextureRegion[2][kNumRegions];
        TextureRegion[] lowRes = mRegions[0];
        TextureRegion[] highRes = mRegions[1];
        lowRes[TILE] = new TextureRegion(mTextures[0], 1, 961, 62, 62);
        lowRes[SHOOTER] = new TextureRegion(mTextures[0], 64, 960, 64, 64);
        lowRes[BULLET] = new TextureRegion(mTextures[0], 144, 960, 32, 32);
        lowRes[ENEMY_WEAK] = new TextureRegion(mTextures[0], 192, 960, 64, 64);
        lowRes[ENEMY_FAST] = new TextureRegion(mTextures[0], 192, 896, 64, 64);
        lowRes[ENEMY_TOUGH] = new TextureRegion(mTextures[0], 256, 896, 64, 64);
        lowRes[ENEMY_UFO] = new TextureRegion(mTextures[0], 0, 832, 64, 64);
        lowRes[BLAST] = new TextureRegion(mTextures[0], 256, 960, 64, 64);
        lowRes[SUPPLY_SLOT] = new TextureRegion(mTextures[0], 320, 960, 64, 64);
        lowRes[HIGHLIGHT] = new TextureRegion(mTextures[0], 384, 960, 64, 64);
        lowRes[MINE] = new TextureRegion(mTextures[0], 64, 896, 64, 64);
        lowRes[BARRIER] = new TextureRegion(mTextures[0], 128, 896, 64, 64);
        lowRes[MOVE_RIGHT] = new TextureRegion(mTextures[0], 0, 896, 64, 64);
        // The negative width makes the region run leftwards from x 64 to 0, so MOVE_LEFT is
        // MOVE_RIGHT mirrored; TURN_LEFT mirrors TURN_RIGHT the same way.
        lowRes[MOVE_LEFT] = new TextureRegion(mTextures[0], 64, 896, -64, 64);
        lowRes[TURN_RIGHT] = new TextureRegion(mTextures[0], 320, 896, 64, 64);
        lowRes[TURN_LEFT] = new TextureRegion(mTextures[0], 384, 896, -64, 64);
        lowRes[PANIC] = new TextureRegion(mTextures[0], 384, 896, 64, 64);
        lowRes[STRETCH_PATCH_0] = new TextureRegion(mTextures[0], 205, 1, 50, 50);
        lowRes[STRETCH_PATCH_1] = new TextureRegion(mTextures[0], 103, 1, 100, 100);
        lowRes[STRETCH_PATCH_2] = new TextureRegion(mTextures[0], 448, 976, 48, 48);
        lowRes[QUIT_BUTTON] = new TextureRegion(mTextures[0], 205, 53, 35, 35);
        // The high resolution set shares every low resolution region except the three replaced
        // just below.
        for (int k = 0; k < kNumRegions; ++k) {
            highRes[k] = lowRes[k];
        }
        highRes[STRETCH_PATCH_0] = new TextureRegion(mTextures[0], 1, 1, 100, 100);
        highRes[STRETCH_PATCH_1] = new TextureRegion(mTextures[0], 103, 1, 100, 100);
        highRes[QUIT_BUTTON] = new TextureRegion(mTextures[0], 257, 1, 70, 70);
    }

    private void loadFonts() {
        // Each region holds the glyph page for the font size at the same index in kFontSizes, all
        // in the atlas's right half from x 512.
        TextureRegion[] fontRegions = new TextureRegion[] 
                {new TextureRegion(mTextures[0], 512,   0, 512,  43),
                 new TextureRegion(mTextures[0], 512,  44, 512,  63),
                 new TextureRegion(mTextures[0], 512, 108, 512, 108),
                 new TextureRegion(mTextures[0], 512, 217, 512, 154),
                 new TextureRegion(mTextures[0], 512, 372, 512, 278)};
        mFonts = new BitmapFont[kFontSizes.length];
        for (int k = 0; k < kFontSizes.length; ++k) {
            String fileName = kDirecName + "diamondgirl" + kFontSizes[k] + ".fnt";
            mFonts[k] = new BitmapFont(Gdx.files.internal(fileName), fontRegions[k], false);
            mFonts[k].getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, 
                                                         Texture.TextureFilter.Linear);
            Env.debug("SpriteStore loaded font " + fileName);
        }
        // A separate font from the library's built-in default, independent of the atlas.
        mDefaultFont = new BitmapFont();
    }

    public void dispose() {
        if (mTextures == null) return;
        for (int k = 0; k < mTextures.length; ++k) {
            if (mTextures[k] != null) {
                mTextures[k].dispose();
                mTextures[k] = null;
            }
        }
        mTextures = null;
        mRegions = null;
        // Fonts are released here too, so sprite and font must not be used again until prepare has
        // run.
        for (int k = 0; k < mFonts.length; ++k) {
            mFonts[k].dispose();
            mFonts[k] = null;
        }
        mDefaultFont.dispose();
        Env.debug("SpriteStore unloaded");
    }
    
    public TextureRegion sprite(int index) {
        assert (mRegions != null);
        assert ((index >= 0) && (index < kNumRegions));
        // Screens up to 512 pixels high use the low resolution set. The choice is made on every
        // call, so a resize changes later results.
        int resolution = (Gdx.graphics.getHeight() <= kLowResHeight ? 0 : 1);
        return mRegions[resolution][index];
    }

    public BitmapFont font(float size) {
        assert (size > 0);
        // size is in sixteenths of the screen height: at 480 pixels high a size of 1 asks for 30
        // points.
        float points = Gdx.graphics.getHeight() * size / 16.0f;
        int index;
        // Picks the first size whose midpoint with the next size is above the request, or the
        // largest if none is: 30 points passes the midpoints 17.5 and 25 but not 35, so index 2
        // (size 30) is chosen.
        for (index = 0; index < (mFonts.length - 1); ++index) {
            if (points < 0.5f * (kFontSizes[index] + kFontSizes[index + 1])) break;
        }
        float scale = 1.0f;
        // Only the three larger fonts are rescaled to match the request exactly, e.g. 45 points
        // picks index 3 (40) with scale 1.125; the two small fonts stay at scale 1.
        if (index >= 2) {
            scale = (points / kFontSizes[index]);
        }
        BitmapFont font = mFonts[index];
        // The returned font object is shared by all callers, so this scale stays in effect until
        // the next call changes it.
        font.setScale(scale);
        Env.debug("font " + index + " scale " + scale);
        return font;
    }
    
    public BitmapFont defaultFont() {
        return mDefaultFont;
    }
    
    private void makeStretchPatches() {
        // The patches are cut from whichever resolution set sprite() picks at prepare time and do
        // not change on a later resize.
        mStretchPatches 
                = new StretchPatch[] {new StretchPatch(sprite(SpriteStore.STRETCH_PATCH_0)),
                                      new StretchPatch(sprite(SpriteStore.STRETCH_PATCH_1)),
                                      new StretchPatch(sprite(SpriteStore.STRETCH_PATCH_2))};
    }
    
    public StretchPatch stretchPatch(int index) {
        assert ((index >= 0) && (index < mStretchPatches.length));
        return mStretchPatches[index];
    }

}
