/*
 * Tests the rules directly on Grid, units, aliens, Depot, MoveMarker, the timers, Director and the
 * Env helpers, with no screen or network involved. steps advances the grid by a count of updates,
 * and the timings treat 60 updates as one second. walkedTo puts a WeakEnemy into a column and
 * updates only that alien until it reaches a given height, so positions come from walking alone.
 * The hit point checks read, and in one case set, the private mHitPoints through reflection.
 */
package com.daltavik.friendliens;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The rules that the jobs rest on: the grid, its units and aliens, the depot and the timers. */
public class RulesTest extends TestGame {

    static void steps(Grid grid, int count) {
        for (int k = 0; k < count; ++k) grid.update();
    }

    /** An alien lowered to y by walking, as only walking moves it. */
    static Attacker walkedTo(Grid grid, int x, float y) {
        Attacker alien = new WeakEnemy();
        grid.addAttacker(alien, x);
        while (alien.yPos() > y) alien.update();
        return alien;
    }

    @Test
    public void columnsBelongToPlayersAndWrapFromThreePlayers() {
        Grid two = new Grid(2);
        // Two players get 8 columns, 4 each, and nothing wraps: column -1 and column 8 have no
        // player and no alien list.
        assertEquals(8, two.numX());
        assertEquals(0, two.player(3));
        assertEquals(1, two.player(4));
        assertEquals(-1, two.player(-1));
        assertEquals(-1, two.player(8));
        assertNull(two.attackers(8));
        Grid three = new Grid(3);
        // With three players the 12 columns wrap: column -1 is player 2's last column and column
        // 12 is column 0.
        assertEquals(2, three.player(-1));
        assertEquals(0, three.player(12));
        BarrierUnit barrier = new BarrierUnit();
        three.addDefender(barrier, 11, 0);
        assertSame(barrier, three.defender(-1, 0));
        assertSame(three.attackers(0), three.attackers(12));
    }

    @Test
    public void aliensAreBlockedByDefendersAndDamageThem() {
        Grid grid = new Grid(1);
        BarrierUnit barrier = new BarrierUnit();
        grid.addDefender(barrier, 0, 3);
        // A Reservation does not stop aliens, which the alien passing through column 1 shows.
        grid.addDefender(new Reservation(), 1, 3);
        Attacker blocked = new WeakEnemy();
        Attacker passing = new WeakEnemy();
        grid.addAttacker(blocked, 0);
        grid.addAttacker(passing, 1);
        steps(grid, 60*17);
        assertEquals(4.0f, blocked.yPos(), 0.01f);  // stopped on the barrier's square
        assertTrue(passing.yPos() < 3.9f);  // walked into the reserved square
        assertFalse(grid.attackersHaveWon());
        int before = hitPoints(barrier);
        assertTrue(before < 500);
        steps(grid, 60*6);  // 10 points every 0.6 s
        // Six seconds at 10 points every 0.6 seconds takes 100 points, with 10 points of leeway
        // for where the timer stands.
        assertEquals(100, before - hitPoints(barrier), 10);
        steps(grid, 60*30);
        assertTrue(barrier.isDead());
        assertNull(grid.defender(0, 3));
        // Once the barrier is dead, the blocked alien walks on and the aliens have won.
        assertTrue(blocked.yPos() < 3.9f);
        assertTrue(grid.attackersHaveWon());
        assertFalse(grid.attackers(1).contains(passing, true));
    }

    @Test
    public void bulletsReachTheAliensInTheirPath() {
        Grid grid = new Grid(2);
        // An empty grid gives nothing in range, and neither does an alien at 0.4, which is below
        // the bullet's start at y 1.
        assertFalse(Bullet.enemyInRange(grid, 0.5f, 1, 0));
        walkedTo(grid, 0, 0.4f);
        assertFalse(Bullet.enemyInRange(grid, 0.5f, 1, 0));
        walkedTo(grid, 0, 6);
        assertTrue(Bullet.enemyInRange(grid, 0.5f, 1, 0));
        walkedTo(grid, 7, 1.2f);
        assertTrue(Bullet.enemyInRange(grid, 1, 1.5f, 1));
        assertFalse(Bullet.enemyInRange(grid, 0, 1.5f, -1));
        assertFalse(Bullet.enemyInRange(grid, 1, 4.5f, 1));
    }

    @Test
    public void bulletsHitTheLowestAlienWithinTheirRange() {
        Grid grid = new Grid(2);
        Attacker high = walkedTo(grid, 0, 6);
        Attacker low = walkedTo(grid, 0, 3);
        // The straight bullet has aliens at 6 and at 3 in its column, and only the lower one is
        // hit.
        grid.addThing(new Bullet(0.5f, 1, 0));
        Attacker side = walkedTo(grid, 7, 1.2f);
        grid.addThing(new Bullet(1, 1.5f, 1));
        steps(grid, 120);
        assertEquals(90, hitPoints(low));  // 10 points straight
        assertEquals(100, hitPoints(high));
        assertEquals(80, hitPoints(side));  // 20 points sideways
        Grid wrapping = new Grid(3);
        Attacker beyond = walkedTo(wrapping, 9, 5);
        wrapping.addThing(new Bullet(0.5f, 5, 1));
        steps(wrapping, 200);
        assertEquals(100, hitPoints(beyond));  // spent after 8.2 squares
        // The same bullet reaches an alien in column 8, one column nearer than column 9.
        Attacker within = walkedTo(wrapping, 8, 5);
        wrapping.addThing(new Bullet(0.5f, 5, 1));
        steps(wrapping, 200);
        assertEquals(80, hitPoints(within));
    }

    @Test
    public void shooterWaitsForAnAlienThenFiresEveryOneAndAHalfSeconds() {
        Grid grid = new Grid(1);
        ShooterUnit shooter = new ShooterUnit();
        grid.addDefender(shooter, 2, 0);
        // One second with no alien passes before the alien arrives, and the shooter fires only
        // once an alien is in range.
        steps(grid, 60);
        Attacker alien = walkedTo(grid, 2, 6);
        steps(grid, 60*3);
        // Three seconds at one shot every 1.5 seconds gives two straight hits of 10 points, taking
        // the alien from 100 to 80.
        assertEquals(80, hitPoints(alien));
        grid.mPlayerTargetAngles[0] = 1;  // turned away, it no longer sees the alien
        steps(grid, 60*3);
        assertEquals(80, hitPoints(alien));
    }

    @Test
    public void bombBlastFallsOffWithDistance() {
        Grid grid = new Grid(3);
        grid.addDefender(new BombUnit(), 0, 3);
        // Placed 0.6 squares above where they stand when the bomb goes off after 3 s.
        Attacker near = walkedTo(grid, 0, 4.0f);
        Attacker beside = walkedTo(grid, 11, 4.0f);  // across the wrap
        Attacker corner = walkedTo(grid, 1, 4.1f);
        Attacker far = walkedTo(grid, 1, 5.0f);
        // Giving every alien 1000 hit points keeps them all alive, so the blast damage can be
        // compared.
        setHitPoints(1000, near, beside, corner, far);
        // 175 updates are just under 3 seconds, so the bomb has not gone off yet, and by 185
        // updates it has.
        steps(grid, 175);
        assertEquals(1000, hitPoints(near));
        steps(grid, 10);
        assertNull(grid.defender(0, 3));
        assertEquals(500, hitPoints(near));
        // The alien across the wrap takes less than the one straight above the bomb but more than
        // the diagonal one at 4.1, and the alien at 5.0 is out of reach.
        assertTrue(500 < hitPoints(beside) && hitPoints(beside) < hitPoints(corner));
        assertTrue(hitPoints(corner) < 1000);
        assertEquals(1000, hitPoints(far));
    }

    static void setHitPoints(int points, Attacker... aliens) {
        try {
            // mHitPoints is private on Attacker, so it is set by reflection, and any reflection
            // failure ends the test as an AssertionError.
            java.lang.reflect.Field f = Attacker.class.getDeclaredField("mHitPoints");
            f.setAccessible(true);
            for (Attacker alien : aliens) f.setInt(alien, points);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void depotStacksSelectsAndDeploys() {
        Grid grid = new Grid(1);
        MainDepot depot = new MainDepot(grid, 0);
        depot.setScreenPosition(100, 0, 10);
        for (int id = 0; id < 3; ++id) depot.add(id, Supply.SHOOTER_UNIT);
        // Sixty updates let the three supplies settle into their slots before any click.
        for (int k = 0; k < 60; ++k) depot.update();
        // The clicks at x 105 fall inside the depot placed at x 100. y 5 hits the bottom slot (id
        // 0) and y 25 the third slot (id 2), which makes each slot 10 high.
        assertTrue(depot.click(105, 25));
        assertEquals(2, depot.selectionId());
        assertTrue(depot.click(105, 5));
        assertEquals(0, depot.selectionId());
        assertTrue(depot.click(105, 5));
        assertEquals(-1, depot.selectionId());
        // y 35 is above the three stacked slots and x 95 is left of the depot, so neither click is
        // taken.
        assertFalse(depot.click(105, 35));
        assertFalse(depot.click(95, 5));

        BarrierUnit barrier = new BarrierUnit();
        grid.addDefender(barrier, 1, 1);
        depot.deploy(0, 1, 1);  // a taken square: nothing happens
        assertSame(barrier, grid.defender(1, 1));
        depot.click(105, 5);
        depot.deploy(0, 2, 1);
        assertEquals(-1, depot.selectionId());
        // A deploy to a free square clears the selection and reserves the square.
        assertTrue(grid.defender(2, 1) instanceof Reservation);
        depot.add(3, Supply.BOMB_UNIT);
        // With supply 3 added the depot reports full. After 60 more updates the reserved square
        // holds a ShooterUnit and the depot is no longer full.
        assertTrue(depot.isFull());
        for (int k = 0; k < 60; ++k) depot.update();
        assertTrue(grid.defender(2, 1) instanceof ShooterUnit);
        assertFalse(depot.isFull());
        assertTrue(depot.click(105, 5));
        assertEquals(1, depot.selectionId());  // the others fell down a slot
        assertTrue(depot.click(105, 25));
        assertEquals(3, depot.selectionId());
    }

    @Test
    public void moveMarkerClicks() {
        Grid grid = new Grid(2);
        grid.addDefender(new ShooterUnit(), 1, 1);
        grid.addDefender(new BarrierUnit(), 2, 1);
        grid.addDefender(new BombUnit(), 1, 2);
        grid.addDefender(new BarrierUnit(), 4, 1);
        // A bomb cannot take the move marker.
        assertFalse(MoveMarker.valid(grid, 1, 2));
        MoveMarker marker = new MoveMarker(grid, 1, 1);
        assertEquals(MoveMarker.Status.NO_CHANGE, marker.click(1, 7));
        // A click on the square taken by the bomb, a click two squares away and a click off the
        // grid at row 7 all leave the marker as it is.
        assertEquals(MoveMarker.Status.NO_CHANGE, marker.click(1, 2));
        assertEquals(MoveMarker.Status.NO_CHANGE, marker.click(3, 3));
        assertEquals(MoveMarker.Status.NO_CHANGE, marker.click(4, 1));  // the other player's
        // The free square next to the shooter starts a move.
        assertEquals(MoveMarker.Status.MOVE_DEFENDER, marker.click(0, 1));
        // A click on another of the player's own units moves the marker onto that unit.
        assertEquals(MoveMarker.Status.MOVE_MARKER, marker.click(2, 1));
        assertEquals(2, marker.xSquare());
        // Clicking the marked square again cancels the marker.
        assertEquals(MoveMarker.Status.CANCEL_MARKER, marker.click(2, 1));
        grid.addDefender(new BombUnit(), 3, 1);
        grid.addDefender(new BombUnit(), 2, 0);
        grid.addDefender(new BombUnit(), 2, 2);
        assertEquals(MoveMarker.Status.CANCEL_MARKER, marker.click(0, 0));  // boxed in
    }

    @Test
    public void sameSeedGivesTheSameTimersAndShuffles() {
        List<List<Integer>> runs = new ArrayList<>();
        for (int copy = 0; copy < 2; ++copy) {
            Rand rand = new Rand(11);
            SupplyTimer supplies = new SupplyTimer(2, 12, rand);
            AttackTimer attacks = new AttackTimer(1, 5, new float[] {1, 1, 1, 0.05f}, rand);
            ShuffledList list = new ShuffledList(new int[] {3, 1, 4}, rand);
            List<Integer> run = new ArrayList<>();
            for (int tick = 0; tick < 60*60; ++tick) {
                // Each timer event is packed with its tick into one int, with attacks negative, so
                // the two runs can only match if both what happens and when it happens agree.
                if (supplies.update(Env.TICK_TIME)) run.add(supplies.nextSupply()*1000 + tick);
                if (attacks.update(Env.TICK_TIME)) run.add(-(attacks.nextType()*10 + attacks.nextLane()) - tick*100);
                if (tick % 60 == 0) run.add(list.next());
            }
            runs.add(run);
        }
        assertEquals(runs.get(0), runs.get(1));
        // The shuffled list adds 60 entries, one per second, so the size check asks for more than
        // 5 timer events as well.
        assertTrue(runs.get(0).size() > 60 + 5);
    }

    @Test
    public void directorSendsMoreAndTougherAliensAsTimeGoesOn() {
        Env.rand().setSeed(5);
        Grid grid = new Grid(1);
        Director director = new Director(grid, new Depot[] {new Depot(grid)});
        // Stage k covers ticks 5400k to 5400(k+1) - 1, and stage 3 also takes everything after 270
        // seconds. For example tick 12000 gives 12000/5400 = 2.
        int[][] counts = new int[4][Attacker.NUM_TYPES];  // per 90 s stage, the last one longer
        for (int tick = 0; tick < 60*450; ++tick) {
            director.update();
            for (int x = 0; x < 4; ++x) {
                for (Attacker alien : grid.attackers(x)) {
                    // An alien at y 7.0 has just been sent in, and counting only those counts each
                    // alien as it arrives.
                    if (alien.yPos() == 7.0f) {
                        int type = alien instanceof WeakEnemy ? 0 : alien instanceof FastEnemy ? 1
                                : alien instanceof ToughEnemy ? 2 : 3;
                        counts[Math.min(3, tick/(60*90))][type]++;
                        alien.update();  // moves on, so it is counted once
                    }
                }
            }
        }
        assertEquals(0, counts[0][1] + counts[0][2] + counts[0][3]);
        assertTrue(counts[1][1] > 0);
        assertEquals(0, counts[1][2] + counts[1][3]);
        assertTrue(counts[2][2] > 0);
        assertTrue(counts[3][3] > 0);
        // The last stage must send more than four times as many aliens as the first.
        assertTrue(sum(counts[3]) > 4*sum(counts[0]));
    }

    static int sum(int[] values) {
        int total = 0;
        for (int v : values) total += v;
        return total;
    }

    @Test
    public void foldWrapsIntoRange() {
        assertEquals(3, Env.fold(-1, 4));
        // fold maps any value into the range 0 up to n, so -1 with 4 gives 3 and 9 with 4 gives 1.
        assertEquals(0, Env.fold(-4, 4));
        assertEquals(1, Env.fold(9, 4));
        assertEquals(3.5f, Env.fold(-0.5f, 4.0f), 0);
        // foldNearTo picks the copy of the value, shifted by a whole period, that is nearest the
        // reference. 350 with a period of 360 near 10 gives -10, and -0.5 with a period of 12 near
        // 10 gives 11.5.
        assertEquals(-10f, Env.foldNearTo(350, 10, 360), 1e-4f);
        assertEquals(11.5f, Env.foldNearTo(-0.5f, 10, 12), 1e-4f);
    }

    @Test
    public void theStoppingDecelerationStopsWithinTheDistance() {
        // The deceleration that stoppingDecel works out for speed 3 and distance 1.5 must stop the
        // motion in exactly 1.5.
        assertEquals(1.5f, Env.stoppingDistance(3.0f, Env.stoppingDecel(3.0f, 1.5f)), 1e-5f);
    }

}
