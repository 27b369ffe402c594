/*
 * Tests the menu screens, driven through simulated touches, keys and text input from TestGame.
 * joiner stands in for a joining player with a bare NetPipe that connects over the loopback
 * address and sends a RequestJoin with a chosen version. reply runs the host game until that pipe
 * receives something. Each test builds its own games. Those that open a server or take a port
 * close it before they end, which keeps the tests from interfering with each other.
 */
package com.daltavik.friendliens;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Input.Keys;
import java.net.InetAddress;
import java.net.ServerSocket;
import org.junit.Test;

/** The menus: title, quit, hosting, joining and a failed join (jobs 1, 2, 4, 5 and 6). */
public class ScreensTest extends TestGame {

    static InetAddress localhost() throws Exception { return InetAddress.getByName("127.0.0.1"); }

    /** A bare player that asks the host to join, as JoinSearchScreen does. */
    static NetPipe joiner(int version) throws Exception {
        NetPipe pipe = new NetPipe();
        // The connection needs a host that is already listening, so callers set up the HostScreen
        // first.
        assertTrue(pipe.connectToServer(localhost()));
        Message.RequestJoin request = new Message.RequestJoin();
        request.mVersion = version;
        pipe.sendToHost(request);
        return pipe;
    }

    /** Runs the game until the pipe has a message from the host, and returns it. */
    static Message reply(NetPipe pipe, MainGame game) {
        Message[] got = new Message[1];
        // The assignment inside the condition keeps the first message that arrives, and the wait
        // allows up to 5 seconds.
        assertTrue(runUntil(5, () -> (got[0] = pipe.getPlayerMessage()) != null, game));
        return got[0];
    }

    @Test
    public void startShowsTheTitleScreen() {
        MainGame game = start();
        assertTrue(game.getScreen() instanceof TitleScreen);
        // The texts are read from what a frame drew, so a frame must run first.
        frame(game);
        assertTrue(texts(game).keySet().containsAll(java.util.Arrays.asList(
                "Friends vs Aliens", "Play Alone", "Host Friends", "Join Friends")));
        // The quit button sprite must be drawn in the upper half of the screen.
        verify(batch(game)).draw(same(Env.spriteStore().sprite(SpriteStore.QUIT_BUTTON)),
                anyFloat(), floatThat(y -> y > HEIGHT/2), anyFloat(), anyFloat());
    }

    @Test
    public void titleButtonsOpenTheirScreens() {
        MainGame game = start();
        frame(game);
        press(game, "Host Friends");
        assertTrue(runUntil(1, () -> game.getScreen() instanceof HostScreen, game));
        press(game, "Cancel");
        assertTrue(runUntil(1, () -> game.getScreen() instanceof TitleScreen, game));
        press(game, "Join Friends");
        // Stops at the switch: the search without an address would broadcast.
        assertTrue(runUntil(1, () -> game.getScreen() instanceof JoinSearchScreen, game));
    }

    @Test
    public void quitButtonAndEscapeCloseTheProgram() {
        MainGame game = start();
        // The press lands near the top-left corner, where the quit button is, and exited records
        // that the program asked to close.
        press(game, 30, HEIGHT - 30);
        assertTrue(exited);
        exited = false;
        MainGame other = start();
        run(0.6f, other);
        key(other, Keys.ESCAPE);
        assertTrue(exited);
    }

    @Test
    public void hostCountsFriendsAndRefusesAnotherVersion() throws Exception {
        MainGame game = start();
        game.setScreen(new HostScreen(game));
        frame(game);
        assertTrue(shows(game, "Waiting for friends..."));
        assertTrue(shows(game, "No friends have joined you yet"));
        if (NetPipe.getLocalAddress() != null) {
            assertTrue(shows(game, "IP: " + NetPipe.getLocalAddress() + "  Port: 55132"));
        }
        press(game, "Start");
        run(0.5f, game);
        // With no friends joined, Start does nothing and the host stays on HostScreen.
        assertTrue("Start is disabled", game.getScreen() instanceof HostScreen);

        NetPipe stranger = joiner(Message.VERSION - 1);
        Message refusal = reply(stranger, game);
        // A joiner with an older Message.VERSION is turned away with "Wrong version".
        assertEquals("Wrong version", ((Message.Disconnected)refusal).mText);
        stranger.close();

        NetPipe first = joiner(Message.VERSION);
        assertTrue(reply(first, game) instanceof Message.ConfirmJoin);
        assertTrue(runUntil(2, () -> shows(game, "One friend has joined you"), game));
        NetPipe second = joiner(Message.VERSION);
        assertTrue(reply(second, game) instanceof Message.ConfirmJoin);
        assertTrue(runUntil(2, () -> shows(game, "Two friends have joined you"), game));

        press(game, "Cancel");
        // Cancel tells each joined player "Host not hosting anymore" before the host goes back to
        // the title.
        assertEquals("Host not hosting anymore", ((Message.Disconnected)reply(first, game)).mText);
        assertEquals("Host not hosting anymore", ((Message.Disconnected)reply(second, game)).mText);
        assertTrue(game.getScreen() instanceof TitleScreen);
        first.close();
        second.close();
    }

    @Test
    public void aResetMenuKeepsItsDisabledButtonOff() {
        start();
        ButtonMenu menu = new ButtonMenu(new String[] {"Start", "Cancel"}, true);
        menu.disableButton(0, true);
        menu.update(0.6f);  // buttons wait for 0.5 s without a touch
        touchX = menu.xPos() + menu.xSize()/2;
        touchY = menu.yPos() + 2;
        touched = true;
        menu.update(DELTA);
        // The touch near the bottom of the menu hits button 1, because button 0 is disabled or
        // lies higher up.
        assertEquals(1, menu.pressed());
        menu.reset();
        touchY = menu.yPos() + menu.ySize() - 2;
        menu.update(DELTA);
        // After reset, a touch near the top, on button 0, still gives -1, so reset does not enable
        // a disabled button again.
        assertEquals(-1, menu.pressed());
    }

    @Test
    public void hostShowsANetworkErrorWhenThePortIsTaken() throws Exception {
        // Holding the TCP port makes hosting fail, and the try-with-resources block frees the port
        // afterwards.
        try (ServerSocket taken = new ServerSocket(NetPipe.PORT_TCP)) {
            MainGame game = start();
            game.setScreen(new HostScreen(game));
            frame(game);
            assertTrue(shows(game, "Oops! Network error, sorry"));
            press(game, "Cancel");
            assertTrue(runUntil(1, () -> game.getScreen() instanceof TitleScreen, game));
        }
    }

    @Test
    public void joinWaitsForTheHostWithItsPingAndCancels() throws Exception {
        MainGame host = start();
        host.setScreen(new HostScreen(host));
        MainGame player = start();
        player.setScreen(new JoinSearchScreen(player, localhost()));
        frame(host, player);
        assertTrue(shows(player, "Searching for friends..."));
        assertTrue(runUntil(5, () -> player.getScreen() instanceof JoinReadyScreen, host, player));
        // Once the join is ready, the player must show its ping while it waits for the start.
        assertTrue(runUntil(5, () -> showsPing(player), host, player));
        assertTrue(shows(player, "Waiting to start..."));
        assertTrue(shows(host, "One friend has joined you"));
        press(player, "Cancel", host, player);
        assertTrue(runUntil(1, () -> player.getScreen() instanceof TitleScreen, host, player));
        // A player who cancels is dropped from the host's count.
        assertTrue(runUntil(2, () -> shows(host, "No friends have joined you yet"), host, player));
    }

    @Test
    public void joinFailsWithoutAHostOrAnAnswer() throws Exception {
        MainGame player = start();
        player.setScreen(new JoinSearchScreen(player, localhost()));
        assertTrue(runUntil(5, () -> player.getScreen() instanceof JoinFailedScreen, player));
        frame(player);
        assertTrue(shows(player, "Friends not found"));
        // With no server on the loopback address the join fails with "Could not find host".
        assertTrue(shows(player, "Could not find host 127.0.0.1"));

        NetPipe silent = new NetPipe();
        // A server that is started but never polled accepts the connection yet sends no answer,
        // which gives "Host is not responding".
        assertTrue(silent.startServer());
        try {
            player.setScreen(new JoinSearchScreen(player, localhost()));
            assertTrue(runUntil(5, () -> player.getScreen() instanceof JoinFailedScreen, player));
            frame(player);
            assertTrue(shows(player, "Host is not responding"));
        } finally {
            silent.close();
        }
    }

    @Test
    public void joinFailedScreenRetriesCancelsAndTakesAnAddress() throws Exception {
        MainGame game = start();
        game.setScreen(new JoinFailedScreen(game, "Game in progress"));
        frame(game);
        assertTrue(shows(game, "Friends not found"));
        assertTrue(shows(game, "Game in progress"));
        press(game, "Retry");
        // Stops at the switch: the search without an address would broadcast.
        assertTrue(runUntil(1, () -> game.getScreen() instanceof JoinSearchScreen, game));

        game.setScreen(new JoinFailedScreen(game, "Game in progress"));
        // A cancelled entry, an empty entry and an address that cannot be read each keep
        // JoinFailedScreen.
        for (String entry : new String[] {null, "", "X.X.X.X"}) {
            frame(game);
            textInput = null;
            press(game, "Enter Host IP");
            // textInput is cleared before each press, so the check shows that the press opened a
            // new text input.
            assertNotNull(textInput);
            if (entry == null) textInput.canceled(); else textInput.input(entry);
            run(0.3f, game);
            assertTrue(game.getScreen() instanceof JoinFailedScreen);
        }
        press(game, "Cancel");
        assertTrue(runUntil(1, () -> game.getScreen() instanceof TitleScreen, game));

        game.setScreen(new JoinFailedScreen(game, "Game in progress"));
        frame(game);
        press(game, "Enter Host IP");
        textInput.input("127.0.0.1");
        frame(game);
        assertTrue(game.getScreen() instanceof JoinSearchScreen);
        // A valid entry starts a new search aimed at exactly that host address.
        assertEquals(localhost(), field(game.getScreen(), "mHostAddress"));
    }

}
