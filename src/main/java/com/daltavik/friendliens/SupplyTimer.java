/*
 * Decides when the next supply arrives and what it is. The delay between drops is drawn from four
 * fixed points between a minimum and a maximum, and the supply type from equal shares of the three
 * types. Both use shuffled lists that share one Rand.
 */
package com.daltavik.friendliens;

public class SupplyTimer {
    
    // time between supply drops distributed evenly between min and max options
    private static final int[] kDelays = new int[] {0, 4, 7, 10};

    // comparative probabilities of dropping the various sorts of supply
    private static final int[] kSupplies = new int[] {Supply.BARRIER_UNIT, 
                                                      Supply.BARRIER_UNIT,
                                                      Supply.BOMB_UNIT,
                                                      Supply.BOMB_UNIT,
                                                      Supply.SHOOTER_UNIT,
                                                      Supply.SHOOTER_UNIT};
    
    private final Rand mRand;
    
    private float mMinDelaySeconds;
    private float mMaxDelaySeconds;

    private float mTimer;
    
    private ShuffledList mRandomDelays;
    private ShuffledList mRandomSupplies;

    public SupplyTimer(float minSeconds, float maxSeconds, Rand rand) {
        mRand = rand;
        mRandomDelays = new ShuffledList(kDelays, mRand);
        mRandomSupplies = new ShuffledList(kSupplies, mRand);
        setDelay(minSeconds, maxSeconds);
        // setDelay must come first because nextDelay reads the minimum and maximum it stores.
        mTimer = nextDelay();
    }
    
    private strictfp float nextDelay() {
        // The fractions are 0, 0.4, 0.7 and 1, so with limits 2 s and 6 s the delays are 2, 3.6,
        // 4.8 and 6 s.
        float fraction = mRandomDelays.next()/10.0f;
        return mMaxDelaySeconds*fraction + mMinDelaySeconds*(1.0f - fraction);
    }
    
    public strictfp int nextSupply() {
        return mRandomSupplies.next();
    }

    public strictfp void setDelay(float minSeconds, float maxSeconds) {
        assert (minSeconds > 0);
        mMinDelaySeconds = minSeconds;
        assert (maxSeconds > minSeconds);
        mMaxDelaySeconds = maxSeconds;
    }

    public strictfp boolean update(float deltaTime) {
        mTimer -= deltaTime;
        boolean fired = false;
        if (mTimer <= 0) {
            // Adding the next delay keeps any overshoot of this step. A step longer than several
            // delays still fires only once.
            mTimer += nextDelay();
            fired = true;
        }
        return fired;
    }

}
