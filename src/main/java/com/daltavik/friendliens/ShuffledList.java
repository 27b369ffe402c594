/*
 * Hands out values from a fixed set in shuffled rounds and reshuffles after each full pass. Every
 * few draws it instead returns a random element without advancing the round; the gap is a count
 * drawn by mRand between 3 and 5.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.utils.IntArray;

public strictfp class ShuffledList {

    private static final int kWildCountMin = 3;
    private static final int kWildCountMax = 5;

    private final Rand mRand;
    
    private IntArray mValues;
    private int mNextIndex;
    private int mWildCounter;

    public ShuffledList(int[] values, Rand rand) {
        mRand = rand;
        mValues = new IntArray(values);
        shuffle();
        mNextIndex = 0;
        mWildCounter = mRand.i(kWildCountMin, kWildCountMax);
    }
    
    public int next() {
        int val;
        // A wild draw leaves mNextIndex alone, so the current shuffled round is only delayed, not
        // skipped.
        if (--mWildCounter <= 0) {
            val = mValues.get(mRand.i(mValues.size));
            mWildCounter = mRand.i(kWildCountMin, kWildCountMax);
        } else {
            val = mValues.get(mNextIndex);
            if (++mNextIndex >= mValues.size) {
                shuffle();
                mNextIndex = 0;
            }
        }
        return val;
    }
    
    private void shuffle() {
        // Walks positions from the end down, swapping each position k with an index from mRand.i(k
        // + 1).
        for (int k = (mValues.size - 1); k >= 0; --k) {
            int i = mRand.i(k + 1);
            int temp = mValues.get(k);
            mValues.set(k, mValues.get(i));
            mValues.set(i, temp);
        }
    }

}
