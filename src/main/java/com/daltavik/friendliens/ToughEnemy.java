package com.daltavik.friendliens;

/** A tough type of enemy. */
public strictfp class ToughEnemy extends BasicEnemy {
	
	/** An object with default properties. */
	public ToughEnemy() {
		// Hit-points, speed, damage, delay and sprite are fixed for this enemy type.
		super(kMaxHitPoints, kSpeed, kDamage, kDamageDelay, spriteImage);
	}

	@Override
	public long checksum() {
		// A fixed value per enemy type: weak 4, tough 6, UFO 7.
		return 6;
	}
	
	/** Sprite image for this enemy type. */
	private static final int spriteImage = SpriteStore.ENEMY_TOUGH;
	
	/** Maximum number of hit-points. */
	private static final int kMaxHitPoints = 300;

	/** Movement speed. */
	private static final float kSpeed = 0.12f;
	
	/** Damage points per delay. */
	private static final int kDamage = 20;
	
	/** Delay between hits. */
	private static final float kDamageDelay = 0.7f;

}
