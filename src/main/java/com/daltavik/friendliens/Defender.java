package com.daltavik.friendliens;

/**
 * Base for grid occupants with a square, hit points and an angle in [-1,1]. assignToGrid records
 * the square after range checks, and damage counts hit points down, clamped at zero. On reaching
 * zero it marks the defender dead and adds a blast at the square's centre; subclasses decide
 * blocking and movability.
 */
public abstract strictfp class Defender extends GridEntity {
  
  protected int mYSquare;
  protected int mXSquare;
  protected int mHitPoints;
  protected float mAngle;
  
  public Defender() {
    mYSquare = -1;
    mXSquare = -1;
    mHitPoints = -1;
    mAngle = 0.0f;
  }
  
  public abstract boolean isBlocking();
  public abstract boolean isMovable();
  
  public strictfp void assignToGrid(Grid grid, int xSquare, int ySquare) {
    super.assignToGrid(grid);
    assert xSquare >= 0 && xSquare < grid.numX();
    assert ySquare >= 0 && ySquare < Grid.NUM_Y;
    mXSquare = xSquare;
    mYSquare = ySquare;
  }
  
  public strictfp void setAngle(float angle) { 
    assert angle >= -1.0f && angle <= 1.0f;
    mAngle = angle; 
  }
  
  public strictfp void damage(int hitPoints) {
    // Hit points at -1 (unset) or 0 ignore damage, so death and its blast happen once.
    if (mHitPoints > 0) {
      mHitPoints = Math.max(0, mHitPoints - hitPoints);
      if (mHitPoints == 0) {
        this.setDead();
        Blast blast = new Blast(mXSquare +0.5f, mYSquare +0.5f, 0.75f, 0.0f);
        mGrid.addThing(blast);
      }
    }
  }
  
}
