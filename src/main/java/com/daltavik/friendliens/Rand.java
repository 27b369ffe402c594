package com.daltavik.friendliens;

import java.util.Random;

//
// Class Rand
// -- random number generator used throughout the game
//    (intended so that identical games can be played over the internet)
// -- always set the seed to the same value at the start of each game and
//    use only this class throughout the game so that each run is
//    in sync
//

public strictfp class Rand {

    private Random mRandom;


    /**
     * Unseeded, so results differ between runs; games that must stay in sync use the seeded
     * constructor.
     */
    public Rand () {
        mRandom = new Random();
    }


    public Rand (long seed) {
        mRandom = new Random(seed);
    }
    
    
    public void setSeed (long seed) {
        mRandom.setSeed(seed);
    }
    

    //
    // float values
    //
    
    public float f () {
        return mRandom.nextFloat();
    }
    
    
    public float f (float a, float b) {
        // Returns a value in [a, b), e.g. f(2,5) gives a value from 2 up to but not including 5.
        return ((b-a) * mRandom.nextFloat()) + a;
    }
    
    
    //
    // double values
    //
    
    public double d () {
        return mRandom.nextDouble();
    }
    
    
    public double d (double a, double b) {
        return ((b-a) * mRandom.nextDouble()) + a;
    }
    

    //
    // integer values
    //
    
    public int i (int bound) {
        // bound must be positive, or Random.nextInt throws.
        return mRandom.nextInt(bound);
    }
        
        
    /**
     * Both ends are inclusive and the order doesn't matter: i(5,2) and i(2,5) both give 2 to 5.
     * When a equals b, a is returned without drawing a number, which changes the sequence that
     * follows.
     */
    public int i (int a, int b) {
        
        if (a > b) {
            a = b + mRandom.nextInt(a-b+1);
        } else if (a < b) {
            a = a + mRandom.nextInt(b-a+1);
        }
        
        return a;
    }
        
        
    //
    // booolean values
    //
    
    public boolean b () {
        return mRandom.nextBoolean();
    }
    

    //
    // long integer values
    //
    
    public long l () {
        return mRandom.nextLong();
    }
    
    
}
