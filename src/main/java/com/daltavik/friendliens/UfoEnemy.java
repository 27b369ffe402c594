package com.daltavik.friendliens;

/** The flying disc type of enemy. */
public strictfp class UfoEnemy extends BasicEnemy {
	
	/** An object with default properties. */
	public UfoEnemy() {
		// Hit-points, speed, damage, delay and sprite are fixed for this enemy type.
		super(kMaxHitPoints, kSpeed, kDamage, kDamageDelay, spriteImage);
	}

	@Override
	public long checksum() {
		return 7;
	}
	
	/** Sprite image for this enemy type. */
	private static final int spriteImage = SpriteStore.ENEMY_UFO;
	
	/** Maximum number of hit-points. */
	private static final int kMaxHitPoints = 1000;

	/** Movement speed. */
	private static final float kSpeed = 0.14f;
	
	/** Damage points per delay. */
	private static final int kDamage = 50;
	
	/** Delay between hits. */
	private static final float kDamageDelay = 1.0f;

}
