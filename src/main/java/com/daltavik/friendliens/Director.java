/*
 * Each update advances a game clock by one tick and re-derives every timer's delay range from
 * elapsed time. It also picks attack type weights from that time, then ticks each player's supply
 * timer and attack timer. Supply ids come from one counter shared by all players. All randomness
 * uses a private Rand seeded once from Env.rand, so Env.initialize must have run first.
 */
package com.daltavik.friendliens;

// Send supplies to the depots and attackers onto the grid
public class Director {
  
  private static final float kSupplyDelayMin = 5.7f;
  private static final float kSupplyDelayMax = 8.1f;
  private static final float kSupplyDelayMinStart = 4.0f;
  private static final float kSupplyDelayMaxStart = 6.0f;
  private static final float kSupplyDelayMinFast = 3.7f;
  private static final float kSupplyDelayMaxFast = 6.1f;
  
  /**
   * One row per stage, chosen in adjustTimers by each 90 seconds of game time; stage 0 weights
   * only the first type.
   */
  private static final float kWeights[][] = new float[][] { 
    { 1.0f, 0.00f, 0.00f, 0.00f }, 
    { 1.0f, 1.00f, 0.00f, 0.00f },
    { 1.0f, 1.00f, 1.00f, 0.00f },
    { 1.0f, 1.00f, 1.00f, 0.05f }
  };

  private final Grid mGrid;
  private final Depot[] mDepots;
  private final Rand mRand;
  private int mNumPlayers;
  private int mNextSupplyId;
  private SupplyTimer[] mSupplyTimers;
  private AttackTimer[] mAttackTimers;
  private float mGameTimer;
  
  public Director(Grid grid, Depot[] depots) {
    assert grid != null;
    mGrid = grid;
    assert depots != null && depots.length > 0;
    mDepots = depots;
    mNumPlayers = mDepots.length;
    mRand = new Rand(Env.rand().l()); 
    mNextSupplyId = 0;
    mSupplyTimers = new SupplyTimer[mNumPlayers];
    for (int k=0; k<mSupplyTimers.length; k++) {
      mSupplyTimers[k] = new SupplyTimer(kSupplyDelayMinStart, kSupplyDelayMaxStart, mRand);
    }
    mAttackTimers = new AttackTimer[mNumPlayers];
    for (int k=0; k<mAttackTimers.length; k++) {
      // Initial delay range, replaced on the first update by adjustTimers.
      mAttackTimers[k] = new AttackTimer(0.1f, 1.0f, kWeights[0], mRand);
    }
    mGameTimer = 0.0f;
  }
  
  public strictfp void update() {
    adjustTimers();
    sendSupplies();
    sendAttackers();
  }
  
  private strictfp void adjustTimers() {
    mGameTimer += Env.TICK_TIME;
    
    // h ramps from 0 to 1 over 180 seconds; at 90 s h is 0.5, giving tMax 6+0.9=6.9 and tMin
    // 2+0.4=2.4.
    float h = Math.min(1.0f, mGameTimer/180.0f);
    float tMax = (1.0f - h)*12.0f + h*1.8f;
    float tMin = (1.0f - h)*4.0f + h*0.8f;
    // 0 to 90 s is stage 0, 90 to 180 stage 1, 180 to 270 stage 2, and any later time stays at
    // stage 3.
    int stage = (int)Math.min(Math.floor(mGameTimer/90.0f), kWeights.length - 1);
    for (int k=0; k<mAttackTimers.length; k++) {
      mAttackTimers[k].setDelay(tMin, tMax);
      mAttackTimers[k].setTypeWeights(kWeights[stage]);
    }

    // Supply delays blend the same way, from 5.7 to 8.1 seconds at start towards 3.7 to 6.1 after
    // 180 s.
    float sMax = (1.0f - h)*kSupplyDelayMax + h*kSupplyDelayMaxFast;
    float sMin = (1.0f - h)*kSupplyDelayMin + h*kSupplyDelayMinFast;
    for (int k=0; k<mSupplyTimers.length; k++) {
      mSupplyTimers[k].setDelay(sMin, sMax);
    }
  }
  
  private strictfp void sendSupplies() {
    for (int k=0; k<mSupplyTimers.length; k++) {
      boolean ready = mSupplyTimers[k].update(Env.TICK_TIME); 
      // A ready timer with a full depot adds nothing and uses no id.
      if (ready && !mDepots[k].isFull()) {
        int supplyId = mNextSupplyId++;
        int type = mSupplyTimers[k].nextSupply();
        mDepots[k].add(supplyId, type);
      }
    }
  }
  
  private strictfp void sendAttackers() {
    for (int k=0; k<mAttackTimers.length; k++) {
      // Player k's columns start at k times Grid.NUM_X1, and the chosen lane is an offset within
      // them.
      int xGrid = k * Grid.NUM_X1;
      boolean ready = mAttackTimers[k].update(Env.TICK_TIME);
      if (ready) {
        int type = mAttackTimers[k].nextType();
        int xSquare = mAttackTimers[k].nextLane();
        mGrid.addAttacker(buildAttacker(type), xSquare + xGrid);
      }
    }
  }

  private strictfp Attacker buildAttacker(int type) {
    BasicEnemy enemy;
    switch (type) {
      case Attacker.WEAK_ENEMY: 
        enemy = new WeakEnemy(); 
        break;
      case Attacker.FAST_ENEMY: 
        enemy = new FastEnemy(); 
        break;
      case Attacker.TOUGH_ENEMY: 
        enemy = new ToughEnemy(); 
        break;
      case Attacker.UFO_ENEMY: 
        enemy = new UfoEnemy(); 
        break;
      default: 
        assert false; 
        enemy = null; 
        break;
    }
    return enemy;
  }
  
}
