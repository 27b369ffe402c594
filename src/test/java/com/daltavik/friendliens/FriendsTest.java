/*
 * Runs networked games over the loopback address, each player its own MainGame, and checks that
 * the players' grids stay in step. startGame puts a HostScreen on the first game and a
 * JoinSearchScreen on each other game. It waits until the joiners reach JoinReadyScreen, seeds the
 * shared random source and presses Start. It then files the games by the player id read from each
 * GameScreen. The helpers pull a player's Grid, Coordinator and MainDepot from that screen by
 * reflection and pass the whole games array to the run and press helpers. The tests cover deploys,
 * moves, turns, the three-player wrap, disconnects, checksum mismatches and late joins.
 */
package com.daltavik.friendliens;

import static org.junit.Assert.*;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.utils.Array;
import java.net.InetAddress;
import java.util.Arrays;
import org.junit.Test;

/** Games with friends on 127.0.0.1, every player a MainGame of its own (job 7). */
public class FriendsTest extends TestGame {

    MainGame[] games;  // indexed by player id, the host first

    void startGame(int players) throws Exception {
        MainGame host = start();
        host.setScreen(new HostScreen(host));
        MainGame[] all = new MainGame[players];
        all[0] = host;
        for (int k = 1; k < players; ++k) {
            all[k] = start();
            all[k].setScreen(new JoinSearchScreen(all[k], InetAddress.getByName("127.0.0.1")));
        }
        assertTrue(runUntil(10, () -> Arrays.stream(all).skip(1).allMatch(g -> g.getScreen() instanceof JoinReadyScreen), all));
        // The seed is set before Start, so the game that Start begins draws the same random values
        // on each run of the test.
        Env.rand().setSeed(3);
        press(host, "Start", all);
        assertTrue(runUntil(5, () -> Arrays.stream(all).allMatch(g -> g.getScreen() instanceof GameScreen), all));
        games = new MainGame[players];
        // Join order need not match player ids, so the games are re-indexed by the mPlayerId of
        // their GameScreen; every later helper takes a player id, not a join position.
        for (MainGame game : all) games[(int)field(game.getScreen(), "mPlayerId")] = game;
    }

    Grid grid(int player) { return field(games[player].getScreen(), "mGrid"); }

    Coordinator coordinator(int player) { return field(games[player].getScreen(), "mCoordinator"); }

    void pressSquare(int player, int x, int y) { pressSquare(games[player], grid(player), x, y, games); }

    /** Deploys the player's first landed supply, a shooter or barrier where asked, to (x, y). */
    void deploy(int player, int x, int y, boolean movable) {
        // mDepots holds one depot per player id, and the player's own entry is cast to MainDepot
        // to reach its supplies and press handling.
        MainDepot depot = (MainDepot)((Depot[])field(games[player].getScreen(), "mDepots"))[player];
        Array<Supply> supplies = field(depot, "mSupplies");
        Supply[] found = new Supply[1];
        // found is a one-slot array because the lambda cannot assign a local; the wait allows up
        // to 30 seconds for a supply to land.
        assertTrue(runUntil(30, () -> {
            for (Supply supply : supplies) {
                // With movable set, bomb supplies are skipped, so only a shooter or a barrier can
                // be taken.
                if (supply.isAvailable() && (!movable || (int)field(supply, "mType") != Supply.BOMB_UNIT)) {
                    found[0] = supply;
                    return true;
                }
            }
            return false;
        }, games));
        run(1, games);
        pressSupply(games[player], depot, found[0], games);
        pressSquare(player, x, y);
    }

    boolean allShow(String text) {
        return Arrays.stream(games).allMatch(g -> shows(g, text));
    }

    @Test
    public void twoPlayersSeeTheSameDeploysAndMoves() throws Exception {
        startGame(2);
        for (int player = 0; player < 2; ++player) {
            Grid grid = grid(player);
            // Square 4*player + 2 is the middle of the player's own four columns, for example
            // column 6 for player 1. It must sit within one square of the screen's centre, which
            // shows that each player's view is centred on their own section.
            int middle = grid.screenXBase() + (4*player + 2)*grid.screenScale();
            assertTrue(Math.abs(middle - WIDTH/2) <= grid.screenScale());
            // The other player's four columns, starting at 4*(1 - player), must also fit wholly on
            // screen.
            int other = grid.screenXBase() + (4*(1 - player))*grid.screenScale();
            assertTrue(other >= 0 && other + 4*grid.screenScale() <= WIDTH);
        }
        // Player 1 deploys into column 5, inside its section of columns 4 to 7, and the host
        // deploys into column 1, inside columns 0 to 3.
        deploy(1, 5, 0, true);
        deploy(0, 1, 0, false);
        run(1, games);
        for (int player = 0; player < 2; ++player) {
            assertNotNull(grid(player).defender(5, 0));
            // The host's unit type depends on which supply landed first, so both grids are
            // compared against the host's own defender instead of a fixed class.
            assertEquals(grid(0).defender(1, 0).getClass(), grid(player).defender(1, 0).getClass());
        }
        Defender unit = grid(1).defender(5, 0);
        pressSquare(1, 5, 0);
        pressSquare(1, 5, 1);
        // The wait ends only once the host shows a real unit at (5, 1), not the Reservation that
        // holds the square during the move, and player 1 still holds the same object it moved.
        assertTrue(runUntil(10, () -> grid(0).defender(5, 1) != null && grid(1).defender(5, 1) == unit
                && !(grid(0).defender(5, 1) instanceof Reservation), games));
        assertEquals(unit.getClass(), grid(0).defender(5, 1).getClass());
        assertNull(grid(0).defender(5, 0));
        assertFalse(coordinator(0).gameOver() || coordinator(1).gameOver());
    }

    @Test
    public void threePlayersWrapAroundTheGrid() throws Exception {
        startGame(3);
        run(3, games);
        for (int player = 0; player < 3; ++player) {
            Grid grid = grid(player);
            assertTrue(grid.wrapX());
            // Each player's own section is centred. For player 2 that puts screenXBase 8 squares
            // left of the centred position.
            assertEquals((WIDTH - 4*grid.screenScale())/2, grid.screenXBase() + 4*player*grid.screenScale());
            // Column 4*player - 1 is just left of the player's section and wraps to the previous
            // player, so for player 0 column -1 belongs to player 2.
            assertEquals((player + 2)%3, grid.player(4*player - 1));
            assertEquals((player + 1)%3, grid.player(4*player + 4));
            assertFalse(coordinator(player).gameOver());
        }
    }

    @Test
    public void turnControlsTurnShootersWhileHeld() throws Exception {
        startGame(2);
        TurnControls controls = field(games[0].getScreen(), "mTurnControls");
        // Each row holds the touched control row, the player whose target angle should change and
        // the expected angle. In row 1 the host's panic turns player 1 to -1.
        int[][] rows = {{0, 0, 1}, {1, 1, -1}};  // host's right turn, then panic: row, player, angle
        for (int[] row : rows) {
            target = games[0];
            // The touch lands in the middle of the first square of the chosen control row.
            touchX = controls.screenXBase() + 0.5f*controls.screenScale();
            touchY = controls.screenYBase() + (row[0] + 0.5f)*controls.screenScale();
            touched = true;
            assertTrue(runUntil(5, () -> grid(0).mPlayerTargetAngles[row[1]] == row[2]
                    && grid(1).mPlayerTargetAngles[row[1]] == row[2], games));
            // Releasing the touch must bring the angle back to 0 on both grids, so the controls
            // act only while held.
            touched = false;
            assertTrue(runUntil(5, () -> grid(0).mPlayerTargetAngles[row[1]] == 0
                    && grid(1).mPlayerTargetAngles[row[1]] == 0, games));
        }
    }

    @Test
    public void anOverrunSectionEndsTheGameForAll() throws Exception {
        startGame(2);
        // No units are deployed, so the aliens are left to overrun a section, and every game must
        // show Game Over within 60 seconds.
        assertTrue(runUntil(60, () -> allShow("Game Over"), games));
    }

    @Test
    public void leavingOrPausingEndsTheGameForAll() throws Exception {
        startGame(2);
        run(1, games);
        // Pausing a joined player must show Disconnected on both games.
        games[1].pause();
        assertTrue(runUntil(5, () -> allShow("Disconnected"), games));
        closeGames();
        startGame(2);
        run(1, games);
        // Escape on the host switches it to the title at once, and the joined player must then see
        // Disconnected.
        key(games[0], Keys.ESCAPE, games);
        assertTrue(games[0].getScreen() instanceof TitleScreen);
        assertTrue(runUntil(5, () -> shows(games[1], "Disconnected"), games));
    }

    @Test
    public void aChecksumMismatchEndsTheGame() throws Exception {
        startGame(2);
        run(1.5f, games);
        assertFalse(coordinator(0).gameOver() || coordinator(1).gameOver());
        // The barrier goes straight into the host's grid, bypassing the Coordinator, so only the
        // host's simulation changes and the checksums of the two games diverge.
        grid(0).addDefender(new BarrierUnit(), 0, 6);
        assertTrue(runUntil(5, () -> coordinator(0).gameOver() && coordinator(1).gameOver(), games));
    }

    @Test
    public void aJoinDuringAGameIsRefused() throws Exception {
        startGame(2);
        MainGame late = start();
        late.setScreen(new JoinSearchScreen(late, InetAddress.getByName("127.0.0.1")));
        // The late game is added to the set that is run, so that it, too, advances while it waits
        // for the refusal.
        MainGame[] all = {games[0], games[1], late};
        assertTrue(runUntil(5, () -> late.getScreen() instanceof JoinFailedScreen, all));
        frame(late);
        assertTrue(shows(late, "Game in progress"));
    }

    @Test
    public void aJoinedPlayerSeesItsPing() throws Exception {
        startGame(2);
        run(1, games);
        // Only a joined player shows a ping, never the host.
        assertTrue(showsPing(games[1]));
        assertFalse(showsPing(games[0]));
    }

}
