/*
 * Plays a single-player game through the real screens. The setup seeds the random source, presses
 * Play Alone and waits for GameScreen. It then reads the Grid and player 0's MainDepot from that
 * screen by reflection. The tests press squares and supplies through TestGame helpers and then run
 * the game for a number of seconds to check the outcome.
 */
package com.daltavik.friendliens;

import static org.junit.Assert.*;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.utils.Array;
import org.junit.Before;
import org.junit.Test;

/** A game alone, from the title screen's "Play Alone" (job 3). */
public class PlayAloneTest extends TestGame {

    MainGame game;
    Grid grid;
    MainDepot depot;

    @Before
    public void playAlone() {
        game = start();
        Env.rand().setSeed(7);
        press(game, "Play Alone");
        assertTrue(runUntil(1, () -> game.getScreen() instanceof GameScreen, game));
        grid = field(game.getScreen(), "mGrid");
        depot = (MainDepot)((Depot[])field(game.getScreen(), "mDepots"))[0];
    }

    void pressSquare(int x, int y) { pressSquare(game, grid, x, y); }

    void pressSupply(Supply supply) { pressSupply(game, depot, supply); }

    Supply landedSupply() {
        Array<Supply> supplies = field(depot, "mSupplies");
        // A supply counts as landed once the first one reaches y 0. The wait allows up to 15
        // seconds.
        assertTrue(runUntil(15, () -> supplies.size > 0 && supplies.first().yPos() == 0, game));
        return supplies.first();
    }

    int attackers() {
        int count = 0;
        for (int x = 0; x < grid.numX(); ++x) count += grid.attackers(x).size;
        return count;
    }

    @Test
    public void gridDepotSuppliesAndAliens() {
        assertEquals(4, grid.numX());
        assertFalse(grid.wrapX());
        // The depot is drawn to the right of the four grid columns.
        assertTrue(depot.screenXBase() >= grid.screenXBase() + 4*grid.screenScale());
        // One square is the screen height divided by the grid's rows, so the grid fills the full
        // height.
        assertEquals(HEIGHT/Grid.NUM_Y, grid.screenScale());
        run(12, game);
        assertTrue(((Array<?>)field(depot, "mSupplies")).size >= 2);
        assertTrue(attackers() > 0);
    }

    @Test
    public void deployASelectedSupply() {
        Supply supply = landedSupply();
        pressSupply(supply);
        assertEquals(supply.id(), depot.selectionId());
        // Pressing the selected supply again clears the selection to -1. A third press selects it
        // again before the square press deploys it.
        pressSupply(supply);
        assertEquals(-1, depot.selectionId());
        pressSupply(supply);
        pressSquare(1, 0);
        run(0.5f, game);
        // units is indexed by mType, so a supply's type number picks the class expected on the
        // square.
        Class<?>[] units = {ShooterUnit.class, BombUnit.class, BarrierUnit.class};
        int type = field(supply, "mType");
        assertEquals(units[type], grid.defender(1, 0).getClass());
        // The contains check uses identity, so the deployed supply itself must be gone from the
        // depot.
        assertFalse(((Array<Supply>)field(depot, "mSupplies")).contains(supply, true));
    }

    @Test
    public void defendersShootBlockAndBlow() {
        ShooterUnit shooter = new ShooterUnit();
        grid.addDefender(shooter, 0, 0);
        Attacker shot = new WeakEnemy();
        grid.addAttacker(shot, 0);
        BarrierUnit barrier = new BarrierUnit();
        grid.addDefender(barrier, 1, 3);
        Attacker blocked = new WeakEnemy();
        grid.addAttacker(blocked, 1);
        grid.addDefender(new BombUnit(), 3, 6);
        Attacker bombed = new ToughEnemy();
        grid.addAttacker(bombed, 3);
        run(20, game);
        assertTrue(shot.isDead());
        // The alien in column 1 stays above 3.5 because the barrier on row 3 stops it, and the
        // barrier loses hit points while it does so.
        assertTrue(blocked.yPos() > 3.5f);
        assertTrue(hitPoints(barrier) < 500);
        assertTrue(hitPoints(bombed) < 300);
        // The bomb is gone from its square because it went off.
        assertNull(grid.defender(3, 6));
    }

    @Test
    public void moveAUnitWithTheMarker() {
        grid.addDefender(new BarrierUnit(), 1, 1);
        ShooterUnit shooter = new ShooterUnit();
        grid.addDefender(shooter, 2, 2);
        pressSquare(1, 1);
        MoveMarker marker = field(game.getScreen(), "mMoveMarker");
        assertEquals(1, marker.xSquare());
        // Pressing the marked unit's square again cancels the marker.
        pressSquare(1, 1);
        assertNull(field(game.getScreen(), "mMoveMarker"));
        pressSquare(1, 1);
        pressSquare(2, 2);
        marker = field(game.getScreen(), "mMoveMarker");
        assertEquals(2, marker.xSquare());
        // With the marker on the shooter at (2, 2), pressing the empty (3, 2) starts the move and
        // removes the marker.
        pressSquare(3, 2);
        assertNull(field(game.getScreen(), "mMoveMarker"));
        run(2, game);
        assertTrue(grid.defender(2, 2) instanceof Mover);
        run(2.5f, game);
        // After 4.5 seconds the same shooter object stands on (3, 2) and its old square is free.
        assertSame(shooter, grid.defender(3, 2));
        assertNull(grid.defender(2, 2));
    }

    @Test
    public void gameOverReturnsToTheTitle() {
        grid.addAttacker(new FastEnemy(), 0);
        assertTrue(runUntil(60, () -> shows(game, "Game Over"), game));
        // Game Over stays on GameScreen for at least 2.5 seconds, and within one more second the
        // game goes back to the title.
        run(2.5f, game);
        assertTrue(game.getScreen() instanceof GameScreen);
        run(1, game);
        assertTrue(game.getScreen() instanceof TitleScreen);
    }

    @Test
    public void escapeReturnsToTheTitle() {
        run(1, game);
        key(game, Keys.ESCAPE);
        assertTrue(game.getScreen() instanceof TitleScreen);
    }

}
