package com.daltavik.friendliens;

import static org.mockito.Mockito.*;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.GdxNativesLoader;
import java.lang.reflect.Field;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.mockito.MockedConstruction;
import org.mockito.invocation.Invocation;

/**
 * Runs MainGame without a window: mocks stand in for GL, the 800x480 screen, the mouse and keys,
 * and the SpriteBatch, whose draw calls tell which texts a frame showed.
 */
public abstract class TestGame {

    static final int WIDTH = 800, HEIGHT = 480;
    static final float DELTA = 0.02f;

    static boolean exited;
    static Input.TextInputListener textInput;
    // the game that gets the touch and the keys, the touch in bottom-up screen pixels
    static MainGame target;
    static boolean touched;
    static float touchX, touchY;
    static final Set<Integer> keys = new HashSet<>();

    private static MainGame current;
    private static final Map<MainGame, SpriteBatch> batches = new HashMap<>();
    private static final List<MainGame> games = new ArrayList<>();
    // each start() loads its own fonts: where each glyph sits on its texture tells the character
    private static final Map<String, Character> glyphs = new HashMap<>();

    static {
        GdxNativesLoader.load();
        Gdx.files = new LwjglFiles();
        Gdx.gl = Gdx.gl20 = mock(GL20.class, withSettings().stubOnly());
        Gdx.app = mock(Application.class, withSettings().stubOnly().defaultAnswer(inv -> {
            if (inv.getMethod().getName().equals("exit")) exited = true;
            return null;
        }));
        Gdx.graphics = mock(Graphics.class, withSettings().stubOnly().defaultAnswer(inv -> {
            switch (inv.getMethod().getName()) {
            case "getWidth": return WIDTH;
            case "getHeight": return HEIGHT;
            case "getDeltaTime": return DELTA;
            default: return RETURNS_DEFAULTS.answer(inv);
            }
        }));
        Gdx.input = mock(Input.class, withSettings().stubOnly().defaultAnswer(inv -> {
            boolean mine = (current == target);
            switch (inv.getMethod().getName()) {
            case "isTouched": return mine && touched && (inv.getArguments().length == 0 || (int)inv.getArgument(0) == 0);
            case "getX": return (int)touchX;
            case "getY": return HEIGHT - 1 - (int)touchY;
            case "isKeyPressed": return mine && keys.contains((int)inv.getArgument(0));
            case "getTextInput": textInput = inv.getArgument(0); return null;
            default: return RETURNS_DEFAULTS.answer(inv);
            }
        }));
        Env.initialize();
    }

    /** Starts the game as the launcher does, up to the title screen. */
    static MainGame start() {
        MainGame game = new MainGame();
        try (MockedConstruction<SpriteBatch> batch = mockConstruction(SpriteBatch.class)) {
            game.create();
            batches.put(game, batch.constructed().get(0));
        }
        games.add(game);
        List<BitmapFont> fonts = new ArrayList<>(Arrays.asList((BitmapFont[])field(Env.spriteStore(), "mFonts")));
        fonts.add(Env.spriteStore().defaultFont());
        for (BitmapFont font : fonts) {
            for (char c = 32; c < 127; ++c) {
                BitmapFont.Glyph g = font.getData().getGlyph(c);
                glyphs.put(System.identityHashCode(font.getRegion().getTexture()) + ":" + g.u + ":" + g.v, c);
            }
        }
        return game;
    }

    @After
    public void closeGames() {
        for (MainGame game : games) {
            Object pipe = field(game.getScreen(), "mNetPipe");
            if (pipe != null) ((NetPipe)pipe).close();
        }
        games.clear();
        glyphs.clear();
        batches.clear();
        target = null;
        touched = false;
        keys.clear();
        exited = false;
        textInput = null;
    }

    static SpriteBatch batch(MainGame game) { return batches.get(game); }

    /** One frame of each game, in turn. */
    static void frame(MainGame... all) {
        for (MainGame game : all) {
            Screen screen = game.getScreen();
            if (screen instanceof JoinSearchScreen && field(screen, "mHostAddress") == null
                    && (float)field(screen, "mSearchTimer") > 0) {
                throw new AssertionError("a search without an address would broadcast to the network");
            }
            current = game;
            clearInvocations(batch(game));
            game.render();
        }
        current = null;
    }

    /** The games that run while one of them is pressed: all that are given, else that one. */
    private static MainGame[] orOnly(MainGame game, MainGame[] all) {
        return (all.length == 0) ? new MainGame[] {game} : all;
    }

    static void run(float seconds, MainGame... all) {
        for (float t = 0; t < seconds; t += DELTA) {
            frame(all);
            if (all.length > 1) sleep(1);  // time for the network
        }
    }

    /** Runs frames, with the network given time, until the condition holds or time is up. */
    static boolean runUntil(float seconds, BooleanSupplier condition, MainGame... all) {
        long end = System.currentTimeMillis() + (long)(seconds*1000);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            frame(all);
            sleep(1);
        }
        return true;
    }

    /** Presses (x, y), in bottom-up screen pixels, on one game for a few frames. */
    static void press(MainGame game, float x, float y, MainGame... all) {
        all = orOnly(game, all);
        run(0.6f, all);  // buttons wait for 0.5 s without a touch
        target = game;
        touchX = x;
        touchY = y;
        touched = true;
        run(0.2f, all);
        touched = false;
        frame(all);
    }

    /** Presses the centre of a text that the game shows. */
    static void press(MainGame game, String text, MainGame... all) {
        frame(orOnly(game, all));
        float[] box = texts(game).get(text);
        if (box == null) throw new AssertionError("'" + text + "' not shown in " + texts(game).keySet());
        press(game, (box[0] + box[2])/2, (box[1] + box[3])/2, all);
    }

    static void pressSquare(MainGame game, Grid grid, int x, int y, MainGame... all) {
        press(game, grid.screenXBase() + (x + 0.5f)*grid.screenScale(),
                grid.screenYBase() + (y + 0.5f)*grid.screenScale(), all);
    }

    static void pressSupply(MainGame game, Depot depot, Supply supply, MainGame... all) {
        press(game, depot.screenXBase() + 0.5f*depot.screenScale(),
                depot.screenYBase() + (supply.yPos() + 0.5f)*depot.screenScale(), all);
    }

    static void key(MainGame game, int key, MainGame... all) {
        target = game;
        keys.add(key);
        frame(orOnly(game, all));
        keys.clear();
    }

    /** The texts drawn in the game's last frame, with their boxes (x0, y0, x1, y1). */
    static Map<String, float[]> texts(MainGame game) {
        Map<String, float[]> texts = new LinkedHashMap<>();
        for (Invocation inv : mockingDetails(batch(game)).getInvocations()) {
            Object[] args = inv.getArguments();
            if (args.length != 4 || !(args[1] instanceof float[])) continue;
            float[] v = (float[])args[1];
            StringBuilder text = new StringBuilder();
            float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            for (int q = (int)args[2]; q < (int)args[2] + (int)args[3]; q += 20) {
                text.append(glyphs.get(System.identityHashCode(args[0]) + ":" + v[q + 3] + ":" + v[q + 4]));
                box[0] = Math.min(box[0], v[q]);
                box[1] = Math.min(box[1], v[q + 1]);
                box[2] = Math.max(box[2], v[q + 10]);
                box[3] = Math.max(box[3], v[q + 11]);
            }
            texts.put(text.toString(), box);
        }
        return texts;
    }

    static boolean shows(MainGame game, String text) { return texts(game).containsKey(text); }

    static boolean showsPing(MainGame game) {
        return texts(game).keySet().stream().anyMatch(t -> t.matches("\\d+ms"));
    }

    static int hitPoints(Object unit) { return field(unit, "mHitPoints"); }

    /** A private field of the game's own objects, or null where the class has none. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T)f.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

}
