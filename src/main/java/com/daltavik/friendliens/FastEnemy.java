package com.daltavik.friendliens;

/**
 * Attacker type 1 in Director. Hit points, speed and damage are fixed at construction.
 */
public strictfp class FastEnemy extends BasicEnemy {
  
  // delay between damage intervals
  private static final float kDamageDelay = 0.4f; 
  
  // number of hit points when starting
  private static final int kMaxHitPoints = 70;
  
  private static final float kSpeed = 0.32f;
  
  // damage potential 
  private static final int kDamage = 10;

  private static final int spriteImage = SpriteStore.ENEMY_FAST;
  
  public FastEnemy() {
    super(kMaxHitPoints, kSpeed, kDamage, kDamageDelay, spriteImage);
  }
  
  @Override
  public long checksum() { return 5; }

}
