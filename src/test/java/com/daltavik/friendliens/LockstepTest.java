/*
 * Drives Coordinator and Conductor in one process over a single NetPipe, with no MainGame and no
 * real connection. host builds a Grid, one Depot per player and a connection order for the
 * Conductor, then ties them together in a Coordinator. tick advances the Coordinator's clock and
 * then applies the game, which is the order a frame uses. Messages for players pile up in the
 * pipe's player queue, and toPlayer drains them either to inspect them or to drop them as if they
 * were lost. The tests cover turn and panic rules, freezing and catching up, when deploys and
 * moves take effect, queueing across threads, and the Conductor's relaying, refusals, game over
 * handling and checksum checks.
 */
package com.daltavik.friendliens;

import static org.junit.Assert.*;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.utils.IntArray;
import com.esotericsoftware.kryonet.Connection;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Coordinator and Conductor on the host's own queues, as a game alone or the host runs them. */
public class LockstepTest extends TestGame {

    NetPipe pipe = new NetPipe();
    Grid grid;
    Depot[] depots;
    Coordinator coordinator;

    void host(int players) {
        grid = new Grid(players);
        depots = new Depot[players];
        for (int k = 0; k < players; ++k) depots[k] = new Depot(grid);
        IntArray order = new IntArray();
        // Player 0 gets connection id -1 and every other player gets -2. The Conductor tests later
        // set mConnectionId to these values to send messages as a given player.
        for (int k = 0; k < players; ++k) order.add(k == 0 ? -1 : -2);
        coordinator = new Coordinator(pipe, grid, depots, new Conductor(pipe, order));
    }

    Coordinator.Status tick() {
        coordinator.updateTime();
        return coordinator.updateGame();
    }

    /** Requests a turn and runs until the update that carries it has been applied. */
    void turn(int player, int state) {
        coordinator.requestTurn(player, state);
        // Nine ticks leave room for the delay seen in the deploy test, where a request takes
        // effect on the seventh tick after it is made.
        for (int k = 0; k < 9; ++k) tick();
    }

    List<Message> toPlayer() {
        List<Message> messages = new ArrayList<>();
        // The queue is polled until it returns null, which leaves it empty.
        for (Message m = pipe.getPlayerMessage(); m != null; m = pipe.getPlayerMessage()) messages.add(m);
        return messages;
    }

    /**
     * The cast assumes that the message is a Disconnected, and it throws otherwise.
     */
    static String text(Message message) { return ((Message.Disconnected)message).mText; }

    @Test
    public void twoPlayersTurnThemselvesOrTheOtherOnPanic() {
        host(2);
        // Turn state 2 sets the player's own target angle to 1, state 1 sets it to -1, state 0
        // straightens it and state 3 is panic.
        turn(0, 2);
        assertEquals(1, grid.mPlayerTargetAngles[0]);
        turn(0, 1);
        assertEquals(-1, grid.mPlayerTargetAngles[0]);
        turn(0, 0);
        assertEquals(0, grid.mPlayerTargetAngles[0]);
        // Player 1's panic turns player 0 to angle 1.
        turn(1, 3);
        assertEquals(1, grid.mPlayerTargetAngles[0]);
        turn(0, 1);  // ignored while the other panics
        assertEquals(1, grid.mPlayerTargetAngles[0]);
        turn(1, 0);
        assertEquals(0, grid.mPlayerTargetAngles[0]);
        // Once player 1's panic is over, player 0's panic turns player 1 to -1.
        turn(0, 3);
        assertEquals(-1, grid.mPlayerTargetAngles[1]);
    }

    @Test
    public void threePlayersPanicTurnsBothNeighbours() {
        host(3);
        turn(0, 2);
        turn(0, 3);  // straight from a turn to panic straightens this player
        // Player 0's panic turns its next neighbour, player 1, to -1 and its previous neighbour,
        // player 2, to 1.
        assertArrayEquals(new int[] {0, -1, 1}, grid.mPlayerTargetAngles);
        turn(1, 1);  // ignored while its neighbour panics
        assertEquals(-1, grid.mPlayerTargetAngles[1]);
        turn(0, 0);
        assertArrayEquals(new int[] {0, 0, 0}, grid.mPlayerTargetAngles);
        // With no panic left, player 2's own turn applies again.
        turn(2, 1);
        assertArrayEquals(new int[] {0, 0, -1}, grid.mPlayerTargetAngles);
    }

    @Test
    public void freezesWithoutAnUpdateAndCatchesUp() {
        host(1);
        // Six ticks run normally before the update for tick 6 is taken.
        for (int k = 0; k < 6; ++k) assertEquals(Coordinator.Status.NORMAL, tick());
        coordinator.updateTime();
        toPlayer();  // the update for game tick 6 is lost
        // The clock has moved on but no update has arrived, so the game cannot advance.
        assertEquals(Coordinator.Status.FROZEN, coordinator.updateGame());
        // Eight clock steps without a game step leave the game behind its time, so the next step
        // reports CATCHUP.
        for (int k = 0; k < 8; ++k) coordinator.updateTime();
        assertEquals(Coordinator.Status.CATCHUP, coordinator.updateGame());
        int steps = 1;
        while (coordinator.updateGame() == Coordinator.Status.CATCHUP) ++steps;
        // The catch-up takes exactly two updateGame calls, the one above included.
        assertEquals(2, steps);
        for (int k = 0; k < 9; ++k) coordinator.updateTime();
        toPlayer();
        // A GameOver with null text must still give the text "Game Over", as gameOverText shows
        // below.
        pipe.sendToAllPlayers(new Message.GameOver(null));
        assertEquals(Coordinator.Status.NORMAL, coordinator.updateGame());  // over: neither frozen nor behind
        assertEquals("Game Over", coordinator.gameOverText());
    }

    @Test
    public void deploysAndMovesApplyWhenTheirUpdateArrives() {
        host(1);
        Depot depot = depots[0];
        // Supply id 4 is a barrier, and requestDeploy names it by that id.
        depot.add(4, Supply.BARRIER_UNIT);
        coordinator.requestDeploy(4, 1, 2);
        for (int k = 0; k < 6; ++k) tick();
        assertNull(grid.defender(1, 2));
        tick();
        // The deploy shows as a Reservation on the seventh tick, and the unit itself only appears
        // after the depot and grid have been updated as well.
        assertTrue(grid.defender(1, 2) instanceof Reservation);
        for (int k = 0; k < 15; ++k) { tick(); depot.update(); grid.update(); }
        assertTrue(grid.defender(1, 2) instanceof BarrierUnit);
        coordinator.requestMove(1, 2, 0, -1);
        coordinator.requestMove(1, 2, 9, 0);  // off the grid: dropped
        for (int k = 0; k < 9; ++k) tick();
        // During a move the old square holds a Mover and the target square holds a Reservation.
        assertTrue(grid.defender(1, 2) instanceof Mover);
        assertTrue(grid.defender(1, 1) instanceof Reservation);
    }

    @Test
    public void theHostQueuesEveryMessageThatKryoNetsThreadReceives() throws Exception {
        // The thread calls received directly, and startServer must succeed first.
        assertTrue(pipe.startServer());
        Connection link = mock(Connection.class);
        // One thread queues 100000 updates while this thread polls the queue. Every message must
        // come out exactly once, and the finally block closes the pipe even if something fails.
        Thread network = new Thread(() -> {
            for (int k = 0; k < 100000; ++k) pipe.received(link, new Message.Update());
        });
        int count = 0;
        try {
            network.start();
            while (network.isAlive()) if (pipe.getHostMessage() != null) ++count;
            while (pipe.getHostMessage() != null) ++count;
        } finally {
            pipe.close();
        }
        assertEquals(100000, count);
    }

    @Test
    public void conductorRelaysRequestsInOneUpdateAndRefusesJoins() {
        Conductor conductor = new Conductor(pipe, IntArray.with(-1, -2));
        conductor.update();
        List<Message> messages = toPlayer();
        // An update with no requests carries null, not an empty array.
        assertNull(((Message.Update)messages.get(0)).mMessages);
        pipe.sendToHost(new Message.Deploy(1, 2, 3));
        pipe.sendToHost(new Message.Turn(0, 2));
        pipe.sendToHost(new Message.Move(2, 3, 1, 0));
        // A join request during the game is answered with a Disconnected reading "Game in
        // progress", and that answer comes ahead of the update.
        pipe.sendToHost(new Message.RequestJoin());
        conductor.update();
        messages = toPlayer();
        assertEquals("Game in progress", text(messages.get(0)));
        Message[] relayed = ((Message.Update)messages.get(1)).mMessages;
        // The requests are relayed in the order they arrived.
        assertTrue(relayed[0] instanceof Message.Deploy && relayed[1] instanceof Message.Turn
                && relayed[2] instanceof Message.Move);
    }

    @Test
    public void conductorEndsTheGameOnceAndOnLostPlayers() {
        Conductor conductor = new Conductor(pipe, IntArray.with(-1, -2));
        pipe.sendToHost(new Message.GameOver(null));
        pipe.sendToHost(new Message.GameOver(null));
        Message.Disconnected stranger = new Message.Disconnected("Connection lost");
        stranger.mConnectionId = 7;
        pipe.sendToHost(stranger);
        conductor.update();
        List<Message> messages = toPlayer();
        // Two GameOvers plus a Disconnected from connection id 7, which is not in the order, must
        // give just two messages for the players, the first of them a GameOver.
        assertEquals(2, messages.size());
        assertTrue(messages.get(0) instanceof Message.GameOver);
        Message.Disconnected lost = new Message.Disconnected("Device disconnected");
        lost.mConnectionId = -2;
        pipe.sendToHost(lost);
        conductor.update();
        // Connection id -2 is a player in the order, so its loss ends the game with "Connection
        // lost" whatever text it carried.
        assertEquals("Connection lost", text(toPlayer().get(0)));
    }

    @Test
    public void conductorComparesEachPlayersChecksumsInTurn() {
        Conductor conductor = new Conductor(pipe, IntArray.with(-1, -2));
        // Each pair is a checksum and a connection id. Both players send 5, 6 and 7 in turn,
        // interleaved, so the checksums must be matched by position within each player's stream,
        // not by arrival.
        long[][] sent = {{5, -1}, {6, -1}, {5, -2}, {7, -1}, {6, -2}, {7, -2}};
        for (long[] checksum : sent) {
            Message.Checksum message = new Message.Checksum(checksum[0]);
            message.mConnectionId = (int)checksum[1];
            pipe.sendToHost(message);
        }
        conductor.update();
        assertEquals(1, toPlayer().size());  // only the update: every checksum matched
        Message.Checksum wrong = new Message.Checksum(9);
        wrong.mConnectionId = -1;
        Message.Checksum other = new Message.Checksum(8);
        other.mConnectionId = -2;
        pipe.sendToHost(wrong);
        pipe.sendToHost(other);
        conductor.update();
        // The next checksums, 9 from one player and 8 from the other, disagree, so the game ends
        // with "Synchronization error".
        assertEquals("Synchronization error", text(toPlayer().get(0)));
    }

}
