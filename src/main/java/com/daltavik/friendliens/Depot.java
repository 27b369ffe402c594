/*
 * Supplies are kept in arrival order and found by id. update gives each available supply the next
 * vertical slot, 0, 1, 2 and so on, and removes dead ones. deploy hands a supply to the grid only
 * when the target square is empty. setScreenPosition must give a positive scale before draw, which
 * draws only supplies that are not available.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

//
// Holds a player's supplies, up to a maximum number, until they
// are deployed onto the grid as new defenders.
//

public class Depot {
  
  public static final int SIZE = 4;

  protected Grid mGrid;
  protected Array<Supply> mSupplies;
  protected int mScreenScale;
  protected int mScreenYBase;
  protected int mScreenXBase;
  
  public Depot(Grid grid) {
    assert grid != null;
    mGrid = grid;
    mSupplies = new Array<Supply>();
    mScreenScale = 0;
    mScreenYBase = 0;
    mScreenXBase = 0;
  }
  
  /**
   * Counts only available supplies, while isFull counts every entry.
   */
  protected strictfp int numAvailable() {
    int num = 0;
    for (int k=0; k<mSupplies.size; k++) {
      Supply supply = mSupplies.get(k);
      if (supply.isAvailable()) num++;
    }
    return num;
  }
  
  public strictfp boolean isFull() {
    // Every entry counts, available or not, so a depot holding a supply still in use reports full.
    return mSupplies.size == Depot.SIZE;
  }

  public strictfp void setScreenPosition(int xBase, int yBase, int scale) {
    assert scale > 0;
    mScreenXBase = xBase;
    mScreenYBase = yBase;
    mScreenScale = scale;
  }
  
  public strictfp int screenXBase() { return mScreenXBase; }
  public strictfp int screenYBase() { return mScreenYBase; }
  public strictfp int screenScale() { return mScreenScale; }
  
  public strictfp void add(int supplyId, int  type) {
    assert supplyId >= 0;
    assert type >= 0 && type < Supply.NUM_TYPES;
    assert numAvailable() < Depot.SIZE;
    mSupplies.add(new Supply(supplyId, type, this));
  }
  
  public strictfp void deploy(int supplyId, int xSquare, int ySquare) {
    Defender def = mGrid.defender(xSquare, ySquare);
    // An occupied square silently rejects the deploy and keeps the supply.
    if (def != null) return;
    for (int k=0; k<mSupplies.size; k++) {
      Supply supply = mSupplies.get(k);
      if (supply.id() == supplyId) {
        assert supply.isAvailable();
        supply.deploy(mGrid, xSquare, ySquare);
        return;
      }  
    }
    // couldn't find a supply with this ID
  }

  public strictfp void update() {
    int yGridSquare = 0;
    for (int k=0; k<mSupplies.size; k++) {
      Supply supply = mSupplies.get(k);
      // Each supply is given the count of available supplies before it, e.g. if the second is
      // unavailable the third still gets slot 1.
      supply.update(yGridSquare);
      if (supply.isAvailable()) yGridSquare++;
      if (supply.isDead()) { 
        mSupplies.removeIndex(k); 
        k--; // step back because an element was removed from the array
      }
    }
    assert yGridSquare <= Depot.SIZE;
  }
    
  public strictfp void draw(SpriteBatch batch) {
    assert mScreenScale > 0;
    for (Supply supply : mSupplies) {
      // Available supplies are skipped here.
      if (!supply.isAvailable()) supply.draw(batch);
    }
  }

}
