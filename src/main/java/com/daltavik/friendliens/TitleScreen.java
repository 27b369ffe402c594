/*
 * Runs the opening menu: a title, a three-item button menu and a quit button. show() lays them
 * out, and each frame render() calls update() and then draw(). A menu press starts a short timer,
 * and when it expires the screen is replaced according to the pressed index. The quit button exits
 * the app only while no change is pending, and then freezes both controls.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/** The initial menu screen. */
public class TitleScreen implements Screen {
	
	/** Create a title screen. */
	public TitleScreen(MainGame game) {
		mGame = game;
	}
	
	@Override
	public strictfp void dispose() {
		Env.debug("TitleScreen.dispose()");
		// Disposing this screen also releases the shared Env resources.
		Env.dispose();
	}
	
	@Override
	public strictfp void resize(int width, int height) {
		Env.debug("TitleScreen.resize(" + width + "," + height + ")");
	}
	
	@Override
	public strictfp void show() {
		Env.debug("TitleScreen.show()");
		
    	// Components are built in show(), so each showing gets fresh controls and a zeroed timer.
    	mTitle =
    			new Text("Friends vs Aliens",
    			Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()/2, 2.0f);
    	mTitle.setColour(1, 0.2f, 0.8f, 1);
    	mButtons = new ButtonMenu(new String[] {
    			"Play Alone",
    			"Host Friends",
    			"Join Friends",
    			}, true);
    	// Stacks the title above the buttons and centres the whole block vertically. With a
    	// 480-pixel screen, a title 40 high, a gap of 30 and a menu 150 high, the total is 220 and
    	// yMin is 130, so the menu starts at 130 and the title at 310.
    	int yGap = (int)(0.75f*mTitle.ySize());
    	int yTotal = mTitle.ySize() + yGap + mButtons.ySize();
    	int yMin = (Gdx.graphics.getHeight() - yTotal)/2;
    	int yButton = yMin + mButtons.ySize() + yGap;
    	mButtons.shift(0, yMin - mButtons.yPos());
    	mTitle.shift(0, yButton - mTitle.yPos());

    	mQuitButton = new ImageButton(
    			Env.spriteStore().sprite(SpriteStore.QUIT_BUTTON), 0.073f);
    	mQuitButton.useAsBackButton(true);
    	
    	mChangeTimer = 0;
		
	}
	
	@Override
	public strictfp void hide() {
		Env.debug("TitleScreen.hide()");
	}
	
	@Override
	public strictfp void pause() {
		Env.debug("TitleScreen.pause()");
	}
	
	@Override
	public strictfp void resume() {
		Env.debug("TitleScreen.resume()");
	}

	@Override
	public strictfp void render(float delta) {
		update(delta);
		draw();
	}
	
	// update the state of the components
	// (delta is time in seconds since last update)
	private strictfp void update(float delta) {
		
		mButtons.update(delta);
		
		// A positive timer means a press is pending; the screen change happens only once the timer
		// reaches zero.
		if (mChangeTimer > 0) {
			
			mChangeTimer -= delta;
			if (mChangeTimer <= 0) {
				mChangeTimer = 0;
				// The cases follow the order of the menu labels given in show().
				switch (mButtons.pressed()) {
				case 0:
					mGame.setScreen(
							new GameScreen(mGame, null, null, 1, 0));
					break;
				case 1:
					mGame.setScreen(new HostScreen(mGame));
					break;
				case 2:
					mGame.setScreen(new JoinSearchScreen(mGame));
					break;
				default:
					assert(false);
				}
			}
			
		} else {
			if (mButtons.pressed() != -1) {
				mChangeTimer = kChangeDelay;
				mQuitButton.freeze(false);
			}
		}
		
		mQuitButton.update(delta);
		// Requiring a zero timer blocks quitting during a pending screen change; setting the timer
		// to 10000 afterwards keeps this branch from running again.
		if (mQuitButton.on() && mChangeTimer == 0) {
			mQuitButton.freeze(true);
			mButtons.freeze();
			mChangeTimer = 10000;
			Gdx.app.exit();
			Env.debug("Exiting...");
		}

	}
	
	// draw the screen
	private strictfp void draw() {
		
    	// Only the colour buffer is cleared; the components are then drawn in one batch pass, with
    	// the title last.
    	Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

    	SpriteBatch batch = mGame.spriteBatch();
    	batch.begin();
    	mQuitButton.draw(batch);
    	mButtons.draw(batch);
    	mTitle.draw(batch);
    	batch.end();

	}
	
	/**
	 * Seconds between a menu press and the screen change.
	 */
	private static final float kChangeDelay = 0.2f;

	private MainGame mGame;
	
	private Text mTitle;
	private ButtonMenu mButtons;
	
	private ImageButton mQuitButton;
	
	private float mChangeTimer;
	
}
