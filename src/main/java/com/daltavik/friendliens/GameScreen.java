package com.daltavik.friendliens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.IntArray;

import java.util.Arrays;

/**
 * Screen that runs one game for 1 to N players. The constructor only stores settings; the grid,
 * depots and game logic are built in show().
 */
public class GameScreen implements Screen {

    
    //
    // data

    // screen capabilities
    private MainGame mGame;

    // networking
    private final int mNumPlayers;
    private final int mPlayerId;
    private NetPipe mNetPipe;
    private Conductor mConductor;
    
    // main elements of the game
    private Grid mGrid;
    private Depot[] mDepots;
    private MoveMarker mMoveMarker;
    private TurnControls mTurnControls;
    
    // status of the player
    private boolean mPlayerHasLost;
    
    // game logic
    private Director mDirector;
    private Coordinator mCoordinator;
    
    // game over overlay
    private static final float kGameOverDelay = 3.0f;
    private float mGameOverTimer;
    private Text mText;
    
    // time stepping
    private double mTimeSince;

    // user-input
    private boolean[] mTouched;
    
    // periodic checksum of the game state, compared across networked computers
    private int mChecksumTick;
    private static final int kChecksumTickRatio = 60;
    
    // an optional ping display
    private PingDisplay mPingDisplay;
    
    
    //
    // methods
    
    public GameScreen(MainGame game, NetPipe netpipe, IntArray conductorOrder, int numPlayers, int playerId) {
        // numPlayers must be positive and playerId must index a player.
        assert numPlayers > 0;
        assert playerId >= 0 && playerId < numPlayers;

        mGame = game;

        // set up a network link
        mNetPipe = (netpipe == null) ? new NetPipe() : netpipe;
        mPingDisplay = new PingDisplay(mNetPipe);
        
        // if hosting a multiplayer game then set up the player ordering
        if (mNetPipe.isHosting()) {
            // With no order supplied, one entry is built per player: this player's slot holds -1
            // and every other slot holds -2.
            if (conductorOrder == null) {
                assert (numPlayers == 1 || Env.debugMode());
                conductorOrder = new IntArray();
                for (int i = 0; i < numPlayers; ++i) {
                    conductorOrder.add((i == playerId) ? -1 : -2);
                }
            } else {
                assert conductorOrder.size == numPlayers;
            }
            mConductor = new Conductor(mNetPipe, conductorOrder);
        } else {
            // A non-hosting screen is always a client in a multiplayer game, so it is never player
            // 0.
            assert conductorOrder == null;
            assert numPlayers > 1;
            assert playerId > 0;
            mConductor = null;  // the host organises message passing
        }
        
        // set up information about players
        mNumPlayers = numPlayers;
        mPlayerId = playerId;

        // set up the combatants as appropriate to the number of players
        //  -> done in show()

        // player status
        mPlayerHasLost = false;
        
        // set up the game-over overlay
        mGameOverTimer = 0.0f;
        
        // set up time stepping
        mTimeSince = 0.0;
        
        // set up the input system
        mTouched = new boolean[2];
        Arrays.fill(mTouched, false);
        
    }
    
    /**
     * Builds the layout for the player count, then the Director and Coordinator, which both need
     * the finished grid and depots.
     */
    public strictfp void show() {
        Env.debug("GameScreen.show()");
        
        // set up the combatants according to the number of players
        if (mNumPlayers == 1) {
            makeLayout1Player();
        } else if (mNumPlayers == 2) {
            makeLayout2Player();
        } else {
            makeLayoutNPlayer();
        }
        
        // set up other elements
        mDirector = new Director(mGrid, mDepots);
        mCoordinator = new Coordinator(mNetPipe, mGrid, mDepots, mConductor);
        mMoveMarker = null;
        
        // if debugging network streams, then initialise a checksum
        mChecksumTick = kChecksumTickRatio;
    }
    
    private strictfp void makeLayout1Player() {
        assert mNumPlayers == 1;
        assert mPlayerId == 0;
        
        // set up the grid
        mGrid = new Grid(mNumPlayers);
        
        // set up the grid size and position
        int tileSize = Gdx.graphics.getHeight()/Grid.NUM_Y;
        // tileSize is the screen height divided by NUM_Y, so the grid fills the height. For
        // example, a height of 700 gives tileSize 100, depotTileXGap 80 and depotTileYGap 50.
        int depotTileXGap = (int)(0.8f*tileSize);
        int depotTileYGap = (int)(0.5f*tileSize);
        int nudge = tileSize/2;
        // This is the total width of the grid plus the depot, used to centre both together. With 4
        // columns and tileSize 100: 100*5 + 80 - 50 = 530.
        int xBase = (tileSize*(mGrid.numX() + 1)) + depotTileXGap - nudge;
        int yBase = tileSize*Grid.NUM_Y;
        int scrX = (Gdx.graphics.getWidth() - xBase)/2;
        int scrY = (Gdx.graphics.getHeight() - yBase)/2;
        int depotX = scrX + mGrid.numX()*tileSize + depotTileXGap;
        int depotY = scrY + depotTileYGap;
                
        // position the grid
        mGrid.setScreenPosition(scrX, scrY, tileSize);
        
        // set up a depot (which doubles as the depot for this player)
        mDepots = new Depot[1];
        mDepots[0] = new MainDepot(mGrid, mPlayerId);
        mDepots[0].setScreenPosition(depotX, depotY, tileSize);

        // no turn controls in a single-player game
        mTurnControls = null;
        
    }
    
    private strictfp void makeLayout2Player() {
        assert mNumPlayers == 2;
        assert mPlayerId == 0 || mPlayerId == 1;

        // set up the grid
        mGrid = new Grid(mNumPlayers);
        
        // set up the grid size and position
        float xFrac = 0.5f;
        int tileSize = Gdx.graphics.getHeight()/Grid.NUM_Y;
        // gridXBase is the width of one player's section. This player's section is offset half a
        // tile from the screen centre: to the left for player 0, to the right for player 1.
        int gridXBase = tileSize*Grid.NUM_X1;
        int gridXMarg = (int)(xFrac*tileSize);
        int scrX = (Gdx.graphics.getWidth() - gridXBase)/2;
        int scrY = (Gdx.graphics.getHeight() - Grid.NUM_Y*tileSize)/2;
        if (mPlayerId == 0) {
            scrX -= gridXMarg;  // with the player on the left
        } else {
            scrX += gridXMarg;  // with the player on the right
            // For player 1, the grid starts one section further left, so this player's second
            // section lands where player 0's would be.
            scrX -= gridXBase;
        }
                
        // position the grid
        mGrid.setScreenPosition(scrX, scrY, tileSize);
        
        // calculate tile position for the main depot
        int margFull = Math.max(scrX, Gdx.graphics.getWidth() - (gridXBase*2 + scrX));
        // Depot margin is the wider side margin less 2.5 tiles, but never below half a tile. With
        // width 1200, tileSize 100 and player 0: scrX 350, margFull 350, margDepot 100, depotX
        // 1000.
        int margDepot = (int)Math.max(0.5f*tileSize, margFull - 2.5f*tileSize);
        int depotX = Gdx.graphics.getWidth() - tileSize - margDepot;
        int depotY = scrY + (int)(0.5f*tileSize);
        
        // set up the depots -- one for each player
        mDepots = new Depot[mNumPlayers];
        for (int player = 0; player < mNumPlayers; ++player) {
            if (player == mPlayerId) {
                // the player's own depot
                mDepots[player] = new MainDepot(mGrid, mPlayerId);
                mDepots[player].setScreenPosition(depotX, depotY, tileSize);
            } else {
                // a "virtual" depot used to display the other player
                int depotX0 = scrX + (int)((player*Grid.NUM_X1 + 1.5f)*tileSize);
                mDepots[player] = new Depot(mGrid);
                // Other players' depots are placed one tile below the bottom of the screen.
                mDepots[player].setScreenPosition(depotX0, -tileSize, tileSize);
            }
        }
        
        // set up the turn controls
        mTurnControls = new TurnControls((mPlayerId==1), (mPlayerId==0));
        // Turn controls share the main depot's side margin and sit four tiles above it.
        mTurnControls.setScreenPosition(margDepot, depotY + 4*tileSize, tileSize);
        
    }
    
    private strictfp void makeLayoutNPlayer() {
        assert mNumPlayers >= 3;
        assert mPlayerId >= 0 && mPlayerId < mNumPlayers;
                
        // set up the grid
        final float xFrac = 0.5f;
        mGrid = new Grid(mNumPlayers);
        
        // set up the grid size and position
        int tileSize = Gdx.graphics.getHeight()/Grid.NUM_Y;
        int margX = (int)(xFrac*tileSize);
        int xBase = tileSize*Grid.NUM_X1;
        int scrX = (Gdx.graphics.getWidth() - xBase)/2;
        // Each earlier player's section shifts the grid one section left, so this player's section
        // is centred. The grid wraps for 3 or more players, so neighbours still show on both
        // sides.
        scrX -= mPlayerId*xBase;  // such that the player is in the middle
        int scrY = (Gdx.graphics.getHeight() - Grid.NUM_Y*tileSize)/2;
        
        // position the grid
        mGrid.setScreenPosition(scrX, scrY, tileSize);
        
        // set up the depots -- one for each player
        mDepots = new Depot[mNumPlayers];
        for (int player = 0; player < mNumPlayers; ++player) {
            if (player == mPlayerId) {
                // the player's own depot
                int depotX = Gdx.graphics.getWidth() - tileSize - margX;
                int depotY = scrY + (int)(0.5f*tileSize);
                mDepots[player] = new MainDepot(mGrid, mPlayerId);
                mDepots[player].setScreenPosition(depotX, depotY, tileSize);
            } else {
                // a "virtual" depot used to show the other player
                int depotX = scrX + (int)((player*Grid.NUM_X1 + 1.5f)*tileSize);
                int depotY = -tileSize;
                mDepots[player] = new Depot(mGrid);
                mDepots[player].setScreenPosition(depotX, depotY, tileSize);
            }
        }

        // set up the turn controls
        mTurnControls = new TurnControls(true, true);
        // Turn controls sit 3.5 tiles above the grid's bottom edge.
        mTurnControls.setScreenPosition(margX, scrY + (int)(0.5f*tileSize) + 3*tileSize, tileSize);
        
    }
        
    public strictfp void hide() {
        Env.debug("GameScreen.hide()");
    }

    @Override
    public strictfp void pause() {
        Env.debug("GameScreen.pause()");
        // Multiplayer games drop the network link when paused; resume() does not restore it.
        if (mNumPlayers > 1) mNetPipe.disconnect();
    }

    @Override
    public strictfp void resume() {
        Env.debug("GameScreen.resume()");
    }

    public strictfp void dispose() {
        Env.debug("GameScreen.dispose()");
        Env.dispose();
    }
    
    public strictfp void resize(int width, int height) {
        Env.debug("GameScreen.resize("+width+","+height+")");
    }

    public strictfp void render(float deltaSeconds) {
        // fixed-rate updates, with the elapsed time capped
        mTimeSince += Math.min(deltaSeconds, 0.1f);
        // Runs fixed 1/60 s steps. Because the frame time is capped at 0.1 s, a slow frame runs at
        // most 6 steps. Any remainder carries over, and an exact whole step waits for the next
        // frame because the test is strict.
        while (mTimeSince > Env.TICK_TIME) {
            update();
            mTimeSince -= Env.TICK_TIME;
        }
        
        // update the ping display, if there is one
        if (mPingDisplay != null) mPingDisplay.update(deltaSeconds);
        
        draw();
    }
    
    private strictfp void update() {
        mCoordinator.updateTime();
        // Each fixed step runs the game 0, 1 or 2 times: none when FROZEN, one when NORMAL, and
        // two for any other status.
        for (int repeat = 0; repeat < 2; ++repeat) {
            // update the main game
            Coordinator.Status status = mCoordinator.updateGame();
            if (status == Coordinator.Status.FROZEN) break;
            updateGame();
            if (status == Coordinator.Status.NORMAL) break;
        }
        
        // The back button works even during game over. It closes the link before leaving the
        // screen.
        if (Env.backButton()) {
            // return to the title screen
            mNetPipe.close();  // disconnect
            mGame.setScreen(new TitleScreen(mGame));
        }
    }
    
    /**
     * Order matters: the director runs before input and the grid, and the depots, turn controls
     * and move marker see the grid already updated for this step.
     */
    private strictfp void updateGame() {
        // update the director
        mDirector.update();
        
        // update the controls
        checkInput();

        // update the grid
        mGrid.update();
        
        // check for defeat
        if (mGrid.attackersHaveWon() && !mPlayerHasLost) {
            // mPlayerHasLost makes sure game over is requested only once from this computer.
            mCoordinator.requestGameOver();
            mPlayerHasLost = true;
        }
        
        // update the depots
        for (int i = 0; i < mDepots.length; ++i) {
            mDepots[i].update();
        }
        
        // update the turn controls
        if (mTurnControls != null) {
            int request = mTurnControls.update();
            // A negative value means no turn request this step.
            if (request >= 0) {
                // update the turn state in the coordinator
                mCoordinator.requestTurn(mPlayerId, request);
            }
        }
        
        // remove the move marker if there has been a change to the grid
        if (mMoveMarker != null && !mMoveMarker.valid()) {
            mMoveMarker = null;
        }
        
        // update the game over overlay
        if (mCoordinator.gameOver()) {
            // A timer of zero means the overlay has not started yet. It then counts down 1/60 per
            // step, so 3 seconds is 180 steps before returning to the title screen.
            if (mGameOverTimer == 0.0f) {
                // begin the game over overlay
                mGameOverTimer = kGameOverDelay;
                mText = new Text(mCoordinator.gameOverText(), 
                        0.5f*Gdx.graphics.getWidth(), 0.55f*Gdx.graphics.getHeight(), 2.5f);
                mText.setColour(1.0f, 1.0f, 1.0f, 1.0f);
            } else {
                // count down the timer
                mGameOverTimer -= Env.TICK_TIME;
                if (mGameOverTimer <= 0.0f) {
                    mGameOverTimer = 0.0f;
                    // return to the title screen
                    mNetPipe.close();
                    mGame.setScreen(new TitleScreen(mGame));
                }
            }
        }
        
        // check for game state errors, if debugging
        if (Env.debugMode() && mNumPlayers > 1 && !mCoordinator.gameOver()) {
            // Checksums are compared every 60 steps, which is once a second at the fixed rate.
            // This only happens in debug multiplayer games before game over.
            if (--mChecksumTick <= 0) {
                long checksum = checksum();
                mCoordinator.compareChecksums(checksum);
                mChecksumTick = kChecksumTickRatio;  // repeats
            }
        }
    }
    
    /**
     * Handles two touch points and acts only on the step a touch begins, not while it is held.
     */
    private strictfp void checkInput() {
        if (mCoordinator.gameOver()) return;
        
        // handle multiple touch points
        for (int i = 0; i < mTouched.length; ++i) {
            boolean wasTouched = mTouched[i];
            mTouched[i] = Gdx.input.isTouched(i);
            
            if (!wasTouched && mTouched[i]) {
                int scrX = Gdx.input.getX(i);
                // Input y counts down from the top of the screen, but the grid counts up from the
                // bottom, so it is flipped.
                int scrY = (Gdx.graphics.getHeight() - 1) - Gdx.input.getY(i);
                
                // The layouts always put a MainDepot at this player's index, so this cast holds.
                MainDepot depot = (MainDepot)mDepots[mPlayerId];
                if (depot.click(scrX, scrY)) {
                    // this player has touched their main depot
                    mMoveMarker = null;  // clear any move marker
                } else {
                    // possibly select a grid square
                    int gridX = scrX - mGrid.screenXBase();
                    int gridY = scrY - mGrid.screenYBase();
                    // floor keeps clicks left of or below the grid negative. For example, gridX
                    // -30 at scale 100 gives -1, where truncation would give 0.
                    int xSquare = (int)Math.floor((float)gridX/mGrid.screenScale());
                    int ySquare = (int)Math.floor((float)gridY/mGrid.screenScale());
                    // While a marker exists, every click goes to it, even one outside the grid.
                    if (mMoveMarker != null) {
                        // check for a move marker interaction
                        MoveMarker.Status status = mMoveMarker.click(xSquare, ySquare);
                        if (status == MoveMarker.Status.CANCEL_MARKER) {
                            mMoveMarker = null;
                        } else if (status == MoveMarker.Status.MOVE_DEFENDER) {
                            int xOld = mMoveMarker.xSquare();
                            int yOld = mMoveMarker.ySquare();
                            // The move is sent as a start square plus an offset.
                            mCoordinator.requestMove(xOld, yOld, xSquare-xOld, ySquare-yOld);
                            mMoveMarker = null;
                        }
                    } else {
                        // does this square belong to this player?
                        if (xSquare >= 0 && xSquare < mGrid.numX() && ySquare >= 0 && ySquare < Grid.NUM_Y && 
                                mGrid.player(xSquare) == mPlayerId) {
                            // Only squares in this player's own section can start a deploy or a
                            // move.
                            Defender def = mGrid.defender(xSquare, ySquare);
                            if (def == null) {
                                // is there a unit selected in the main depot?
                                int supplyId = depot.selectionId();
                                // A selection id of -1 means nothing is selected in the depot.
                                if (supplyId != -1) {
                                    // deploy from supply
                                    mCoordinator.requestDeploy(supplyId, xSquare, ySquare);
                                    depot.clearSelection();
                                    // The marker is shown at once, before the coordinator acts on
                                    // the deploy.
                                    mGrid.addThing(new DeployMarker(xSquare, ySquare));
                                }
                            } else if (MoveMarker.valid(mGrid, xSquare, ySquare)) {
                                // move a defender
                                mMoveMarker = new MoveMarker(mGrid, xSquare, ySquare);
                                depot.clearSelection();
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Each column's shift cycles through 0, 16, 32 and 48 bits every four columns, plus 2 bits per
     * row. The sum is allowed to wrap on overflow and only has to match on every computer.
     */
    private strictfp long checksum() {
        // combine the checksums of the grid's contents, shifted by position
        
        long sum = 0;
        for (int xx = 0; xx < mGrid.numX(); ++xx) {
            final int xShift = (xx % 4)*16;

            // Defenders
            for (int yy = 0; yy < Grid.NUM_Y; ++yy) {
                Defender def = mGrid.defender(xx, yy);
                if (def != null) sum += def.checksum() << (xShift + yy*2);
            }
            // Attackers
            for (Attacker a : mGrid.attackers(xx)) {
                // Attackers are binned by the row they are in, using their floored y position.
                int yy = (int)Math.floor(a.yPos());
                sum += a.checksum() << (xShift + yy*2);
            }
        }
        
        return sum;
    }
    
    
    private strictfp void draw() {
        // The draw order is the layering order: grid, depots, controls, marker, text overlay, then
        // ping.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        SpriteBatch batch = mGame.spriteBatch();
        batch.begin();
        
        // draw the grid
        mGrid.draw(batch);
        
        // draw the depots
        for (int i = 0; i < mDepots.length; ++i) {
            mDepots[i].draw(batch);
        }
        
        // draw the turn controls if there are any
        if (mTurnControls != null) mTurnControls.draw(batch);
        
        // draw the move marker
        if (mMoveMarker != null) mMoveMarker.draw(batch);
        
        // draw any overlay
        if (mText != null) mText.draw(batch);
        
        // draw the ping display if there is one
        if (mPingDisplay != null) mPingDisplay.draw(batch);
        
        batch.end();
    }
    
}
