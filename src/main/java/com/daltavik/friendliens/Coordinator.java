/*
 * Keeps each player's game in step with the host. Local requests go to the host through
 * sendToHost. updateTime advances the clock tick, and on the host it runs the Conductor every
 * third tick. updateGame advances the game tick, reading one host Update at game ticks 6, 9, 12
 * and so on. It reports FROZEN when that update has not arrived, and CATCHUP when the game lags
 * the clock by more than 6 ticks. Deploy, Move and Turn actions from each Update are then applied
 * to the grid and depots.
 */
package com.daltavik.friendliens;

public class Coordinator {
  
  public enum Status { FROZEN, NORMAL, CATCHUP }
  
  /**
   * Game tick at which the first host Update is consumed; later ones follow every
   * kConductorTickRatio ticks, matching how often the host Conductor sends.
   */
  private static final int kUpdateFirstTick = 6;
  private static final int kCatchupMaxTicks = 6;
  private static final int kConductorTickRatio = 3;
  
  private final NetPipe mNetPipe;
  private final Grid mGrid;
  private final Depot[] mDepots;
  private final Conductor mConductor;
  
  private String mGameOverText;
  /**
   * Last turn state per player; 1 and 2 steer that player's own target angle, 3 steers both
   * neighbours.
   */
  private int[] mTurnStates;
  /**
   * Both tick counters start at -1, so the first updateTime makes the clock tick 0.
   */
  private int mTimeTicks;
  private int mGameTicks;
  private int mNextGameUpdate;
  
  public Coordinator(NetPipe netPipe, Grid grid, Depot[] depots, Conductor conductor) {
    mNetPipe = netPipe;
    mGrid = grid;
    mDepots = depots;
    // A Conductor is present exactly when this side hosts.
    assert(conductor != null) == netPipe.isHosting();
    mConductor = conductor; 
    mGameOverText = null;
    mTurnStates = new int[mGrid.mPlayerTargetAngles.length];
    mTimeTicks = -1;
    mGameTicks = -1;
    mNextGameUpdate = kUpdateFirstTick;
  }
  
  public strictfp boolean gameOver() { return mGameOverText != null; }
  public strictfp String gameOverText() { return mGameOverText; }
  
  public strictfp void requestDeploy(int supplyId, int xSquare, int ySquare) {
    mNetPipe.sendToHost(new Message.Deploy(supplyId, xSquare, ySquare));
  }
  
  public strictfp void requestMove(int xSquare, int ySquare, int xMove, int yMove) {
    mNetPipe.sendToHost(new Message.Move(xSquare, ySquare, xMove, yMove));
  }
  
  public strictfp void requestTurn(int playerId, int stateChange) {
    mNetPipe.sendToHost(new Message.Turn(playerId, stateChange));
  }
  
  public strictfp void requestGameOver() {
    mNetPipe.sendToHost(new Message.GameOver(null));
  }

  public strictfp void compareChecksums(long val) {
    assert Env.debugMode();
    mNetPipe.sendToHost(new Message.Checksum(val));
  }

  public strictfp void updateTime() {
    mTimeTicks++;
    if (mConductor != null) {
      // Clock ticks 0, 3, 6 and so on run the host relay.
      if (mTimeTicks % kConductorTickRatio == 0) mConductor.update(); 
    }
  }
  
  public strictfp Status updateGame() {
    // updateTime must have run before each updateGame, so the game tick never catches the clock.
    assert mTimeTicks > mGameTicks;
    // With mGameTicks 5 the next game tick is 6, which equals the first mNextGameUpdate, so an
    // Update must be read before stepping.
    if (mGameTicks+1 == mNextGameUpdate) {
      boolean done = processUpdate();
      if (!done && !gameOver()) {
        Env.debug("Missed update! Delay=" + (mTimeTicks - mGameTicks));
        // Returns before mGameTicks++ so the same tick is retried on the next call; after game
        // over, a missing update no longer freezes play.
        return Status.FROZEN;
      }
      mNextGameUpdate += kConductorTickRatio;
    }
    mGameTicks++;
    // E.g. clock 20 and game 13 differ by 7, above 6, so the caller is told to catch up.
    if (mTimeTicks - mGameTicks > kCatchupMaxTicks) {
      if (!gameOver()) return Status.CATCHUP;
    }
    return Status.NORMAL;
  }
  
  private strictfp boolean processUpdate() {
    boolean doneUpdate = false;
    // Reads until one Update is applied; Disconnected or GameOver before it only set the text, and
    // an empty queue returns false.
    while (!doneUpdate) {
      Message message = mNetPipe.getPlayerMessage();
      if (message == null) break;
      if (message instanceof Message.Update) {
        Message.Update update = (Message.Update)message;
        if (update.mMessages != null) {
          for (Message msg : update.mMessages) {
            if (msg instanceof Message.Deploy) {
              processDeployMessage((Message.Deploy)msg);
            } else if (msg instanceof Message.Move) {
              processMoveMessage((Message.Move)msg);
            } else if (msg instanceof Message.Turn) {
              processTurnMessage((Message.Turn)msg);
            } else {
              assert false;
            }
          }
        }
        doneUpdate = true;
      } else if (message instanceof Message.Disconnected) {
        mGameOverText = "Disconnected";
      } else if (message instanceof Message.GameOver) {
        mGameOverText = "Game Over";
      } else {
        Env.debug("Unrecognized message: " + message);
        assert false;
      }
    }
    return doneUpdate;
  }
  
  private strictfp void processDeployMessage(Message.Deploy msg) {
    // The column decides which player's depot supplies the defender; out-of-range columns or
    // players are ignored.
    if (msg.mXSquare < 0 || msg.mXSquare >= mGrid.numX()) return;
    int playerId = mGrid.player(msg.mXSquare);
    if (playerId < 0 || playerId >= mDepots.length) return;
    mDepots[playerId].deploy(msg.mSupplyId, msg.mXSquare, msg.mYSquare);
  }
  
  private strictfp void processMoveMessage(Message.Move msg) {
    int x0 = msg.mXSquare;
    int y0 = msg.mYSquare;
    int dx = msg.mXMove;
    int dy = msg.mYMove;
    int x1 = x0 + dx;
    int y1 = y0 + dy;
    // Only the x destination wraps on a wrapping grid; y is passed through as given.
    if (mGrid.wrapX()) x1 = Env.fold(x1, mGrid.numX()); 
    if (x0 < 0 || x0 >= mGrid.numX() || x1 < 0 || x1 >= mGrid.numX()) return;
    // The defender is re-added wrapped in a Mover at its old square, and a Reservation holds the
    // destination square.
    Defender def = mGrid.removeDefender(x0, y0);
    mGrid.addDefender(new Mover(def, dx, dy), x0, y0);
    mGrid.addDefender(new Reservation(), x1, y1);
  }
  
  private strictfp void processTurnMessage(Message.Turn msg) {
    int numPlayers = mGrid.numPlayers();
    int playerId = msg.mPlayerId;
    if (playerId < 0 || playerId >= numPlayers || 
        playerId >= mTurnStates.length) return;
    int newState = msg.mState;
    int oldState = mTurnStates[playerId];
    assert newState != oldState;
    mTurnStates[playerId] = newState;
    // Leaving state 3 clears both neighbours' target angles.
    if (oldState == 3) {
      mGrid.mPlayerTargetAngles[Env.fold(playerId-1, numPlayers)] = 0;
      mGrid.mPlayerTargetAngles[Env.fold(playerId+1, numPlayers)] = 0;
    }
    if (newState == 3) {
      if (oldState == 1 || oldState == 2) {
        mGrid.mPlayerTargetAngles[playerId] = 0;
      }
      // With three or more players the left neighbour gets +1 and the right -1. With two, both
      // neighbours are the same player, so only that player is set.
      if (numPlayers > 2) {
        mGrid.mPlayerTargetAngles[Env.fold(playerId-1, numPlayers)] = 1;
        mGrid.mPlayerTargetAngles[Env.fold(playerId+1, numPlayers)] = -1;
      } else {
        if (playerId == 0) {
          mGrid.mPlayerTargetAngles[1] = -1;
        } else {
          mGrid.mPlayerTargetAngles[0] = 1;
        }
      }
    } else {
      // Other states change only the player's own angle, and only if neither neighbour is in state
      // 3: 1 gives -1, 2 gives +1, others 0.
      if ( mTurnStates[Env.fold(playerId-1, numPlayers)] != 3 &&
           mTurnStates[Env.fold(playerId+1, numPlayers)] != 3 ) {
        mGrid.mPlayerTargetAngles[playerId] = 
            (newState == 1) ? -1 : 
            ((newState == 2) ? 1 : 0);
      }
    }
  }
  
}
