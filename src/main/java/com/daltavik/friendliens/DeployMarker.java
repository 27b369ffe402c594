package com.daltavik.friendliens;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Short-lived highlight on one grid square. Each update takes one tick off a 0.3 second timer and
 * marks the marker dead once the timer drops below zero, about 18 ticks at 60 per second. draw
 * renders the highlight sprite over that square at the grid's screen scale.
 */
public strictfp class DeployMarker extends GridEntity {
  
  private static final float kDelay = 0.3f;
  
  private int mXSquare;
  private int mYSquare;
  private float mTimer;
  
  public DeployMarker(int xSquare, int ySquare) {
    mXSquare = xSquare;
    mYSquare = ySquare;
    mTimer = kDelay;
  }

  @Override
  public strictfp void update() {
    mTimer -= Env.TICK_TIME;
    if (mTimer < 0.0f) this.setDead();
  }

  @Override
  public strictfp void draw(SpriteBatch batch, 
                            int scrXBase, int scrYBase, int scrScale) {
    assert mGrid != null;
    TextureRegion image = Env.spriteStore().sprite(SpriteStore.HIGHLIGHT);
    // Square to screen: e.g. square 2 at scale 32 and base 10 is drawn at 74.
    float x = mXSquare * scrScale + scrXBase;
    float y = mYSquare * scrScale + scrYBase;
    batch.draw(image, x, y, scrScale, scrScale);
  }

}
