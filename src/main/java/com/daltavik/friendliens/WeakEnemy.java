package com.daltavik.friendliens;

/** A very weak type of enemy. */
public strictfp class WeakEnemy extends BasicEnemy {
	
	/** An object with default properties. */
	public WeakEnemy() {
		// Hit-points, speed, damage, delay and sprite are fixed for this enemy type.
		super(kMaxHitPoints, kSpeed, kDamage, kDamageDelay, spriteImage);
	}

	@Override
	public long checksum() {
		return 4;
	}
	
	/** Sprite image for this enemy type. */
	private static final int spriteImage = SpriteStore.ENEMY_WEAK;
	
	/** Maximum number of hit-points. */
	private static final int kMaxHitPoints = 100;

	/** Movement speed. */
	private static final float kSpeed = 0.2f;
	
	/** Damage points per delay. */
	private static final int kDamage = 10;
	
	/** Delay between hits. */
	private static final float kDamageDelay = 0.6f;

}
