/*
 * update() counts down a timer and reports when an attack is due, after which nextLane() and
 * nextType() pick where it comes from and what it is. Each random choice comes from the one Rand
 * passed in. The gap between attacks is one of three points between the minimum and maximum delay,
 * taken from a ShuffledList built over kDelays.
 */
package com.daltavik.friendliens;

import java.util.Arrays;

//
// Class to emit a stream of attacks of various types from various
// lanes.  All pars of the interface must be strictfp in order for the
// simulation to work the same on all systems.
//
public class AttackTimer {

    private float mMinDelaySeconds;
    private float mMaxDelaySeconds;
    private float[] mTypeWeights;
    private float mTimer;
    private int[] mRecentLanes;
    
    private final Rand mRand;
    private ShuffledList mRandomDelays;

    private static final int[] kDelays = { 0, 4, 10 };

    public AttackTimer(float minDelaySeconds,
                       float maxDelaySeconds,
                       float[] typeWeights,
                       Rand rand) {
        mRand = rand;
        mRandomDelays = new ShuffledList(kDelays, mRand);
        setDelay(minDelaySeconds, maxDelaySeconds);
        // The first attack waits a full delay rather than firing on the first update.
        mTimer = nextDelay();
        mRecentLanes = new int[2];
        // -1 matches no lane, so the first two picks are never re-rolled.
        Arrays.fill(mRecentLanes, -1);
        setTypeWeights(typeWeights);
    }

    /**
     * kDelays/10 gives x of 0, 0.4 or 1.0, so with min 2 and max 7 the delay is 2, 4 or 7 seconds.
     */
    private strictfp float nextDelay() {
        float x = mRandomDelays.next()/10.0f;
        return x*mMaxDelaySeconds + (1.0f - x)*mMinDelaySeconds;
    }

    public strictfp void setDelay(float minDelaySeconds,
                                  float maxDelaySeconds) {
        assert minDelaySeconds > 0.0f;
        mMinDelaySeconds = minDelaySeconds;
        assert maxDelaySeconds > minDelaySeconds;
        mMaxDelaySeconds = maxDelaySeconds;
    }
    
    public strictfp void setTypeWeights(float[] typeWeights) {
        assert typeWeights != null && typeWeights.length == Attacker.NUM_TYPES;
        // The array is kept by reference, so later changes the caller makes to it alter the picks.
        mTypeWeights = typeWeights;
    }
    
    public strictfp boolean update(float deltaTime) {
        mTimer -= deltaTime;

        boolean ready = false;
        if (mTimer <= 0.0f) {
            // The next delay is added, not assigned, so any overshoot past zero shortens the next
            // gap; a long deltaTime still yields at most one attack per call.
            mTimer += nextDelay();
            ready = true;
        }
        return ready;
    }

    public strictfp int nextLane() {
        int lane = mRand.i(Grid.NUM_X1);

        // re-roll if we go to the same place
        boolean reroll = false;
        for (int k = 0; k < mRecentLanes.length; ++k) {
            if (lane == mRecentLanes[k]) reroll = true;
        }
        // Only one re-roll is made, so the new lane can still match a recent one.
        if (reroll) lane = mRand.i(Grid.NUM_X1);
        
        // update the stack
        for (int k = 0; k < mRecentLanes.length - 1; ++k) {
            // Shifts the history left so the oldest lane drops out and the newest goes last.
            mRecentLanes[k] = mRecentLanes[k + 1];
        }
        mRecentLanes[mRecentLanes.length - 1] = lane;
        
        return lane;
    }

    public strictfp int nextType() {
        float sum = 0.0f;
        for (int k = 0; k < mTypeWeights.length; ++k) {
            sum += mTypeWeights[k];
        }
        assert sum > 0.0f;
        
        float x = sum*mRand.f();
        for (int k = 0; k < mTypeWeights.length; ++k) {
            x -= mTypeWeights[k];
            // Weighted pick: with weights {1,1,2,0} and f() giving 0.6, x starts at 2.4 and falls
            // to 1.4, 0.4 and then -1.6, so type 2 is returned; the small tolerance absorbs
            // rounding in the subtractions.
            if (x <= 1.0e-6f) return k;
        }
        
        assert false;
        return 0;
    }
    
}
