/*
 * Shows why joining failed and offers Retry, Cancel and a button for typing a host IP. Retry and
 * Cancel act after kChangeDelay: Retry opens a fresh JoinSearchScreen and Cancel returns to the
 * title. The address button opens the platform text dialog, whose callback parses the text into
 * mHostAddress. The next update() that finds mHostAddress set opens a JoinSearchScreen aimed at
 * that address.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.net.InetAddress;

public class JoinFailedScreen implements Screen 
{
	private static final float kChangeDelay = 0.2f;
	
	private MainGame mGame;
	private final String mError;
	
	private Text mTitle;
	private Text mMessage;
	private TextButton mAddressButton;
	private ButtonMenu mButtons;
	
	private float mChangeTimer;
	private boolean mEnteringAddress;
	private InetAddress mHostAddress;
	
	public JoinFailedScreen(MainGame game, String error) 
	{
		super();
		mGame = game;
		// The error becomes the message line in show(), so it must not be null.
		assert(error != null);
		mError = error;
	}
	
	@Override
	public strictfp void dispose() 
	{
		Env.debug("JoinFailedScreen.dispose()");
		Env.dispose();
	}	
	
	@Override
	public strictfp void resize(int width, int height) 
	{
		Env.debug("JoinFailedScreen.resize(" + width + "," + height + ")");
	}
	
	@Override
	public strictfp void show() 
	{
		Env.debug("JoinFailedScreen.show()");
		
		mTitle = new Text("Friends not found", 
				Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()/2, 2.0f);
		mTitle.setColour(1.0f, 0.2f, 0.8f, 1.0f);
		
		mMessage = new Text(mError, Gdx.graphics.getWidth()/2, 
				Gdx.graphics.getHeight()/2, 1.1f);
		mMessage.setColour(0.5f, 1.0f, 0.0f, 1.0f);
		
		mButtons = new ButtonMenu(new String[] {"Retry", "Cancel"}, false);
		mButtons.setBackButton(1);
		
		mAddressButton = new TextButton("Enter Host IP");
		// Makes the address button as tall as the menu buttons while keeping its own width.
		mAddressButton.changeSize(mAddressButton.xSize(), mButtons.ySize());
		
		// Stacks four items bottom to top, centred as a block; gapC, 30% of the button height,
		// separates the address button from the menu.
		int gapA = (int)(0.75f*mTitle.ySize());
		int gapB = (int)(0.75f*mTitle.ySize());
		int gapC = (int)(0.30f*mButtons.ySize());
		int height = mTitle.ySize() + gapA + mMessage.ySize() 
				+ gapB + mAddressButton.ySize() + gapC + mButtons.ySize();
		int y0 = (Gdx.graphics.getHeight() - height)/2;
		int y1 = mButtons.ySize() + y0 + gapC;
		int y2 = mAddressButton.ySize() + y1 + gapB;
		int y3 = mMessage.ySize() + y2 + gapA;
			
		mButtons.shift(0, y0 - mButtons.yPos());
		mAddressButton.shift(0, y1 - mAddressButton.yPos());
		mMessage.shift(0, y2 - mMessage.yPos());
		mTitle.shift(0, y3 - mTitle.yPos());

		mChangeTimer = 0.0f;
		mEnteringAddress = false;
		mHostAddress = null;
	}

	@Override
	public strictfp void hide() 
	{
		Env.debug("JoinFailedScreen.hide()");
	}	
	
	@Override
	public strictfp void pause() 
	{
		Env.debug("JoinFailedScreen.pause()");
	}

	@Override
	public strictfp void resume() 
	{
		Env.debug("JoinFailedScreen.resume()");
	}
	
	@Override
	public strictfp void render(float deltaTime) 
	{
		update(deltaTime);		
		draw();
	}
	
	private strictfp void update(float deltaTime)
	{
		mButtons.update(deltaTime);
		
		if (mChangeTimer > 0.0f)
		{
			mChangeTimer -= deltaTime;
			if (mChangeTimer <= 0.0f)
			{
				mChangeTimer = 0.0f;
				
				switch (mButtons.pressed())
				{
				case 0:
					mGame.setScreen(new JoinSearchScreen(mGame));
					break;
				case 1:
					mGame.setScreen(new TitleScreen(mGame));
					break;
				default:
					assert false;
					break;
				}
			}
		}
		else
		{
			// While a Retry or Cancel is pending, the address button is frozen.
			if (mButtons.pressed() != -1)
			{
				mChangeTimer = kChangeDelay;
				mAddressButton.freeze(false);
			}
		}
		
		mAddressButton.update(deltaTime);
		// mEnteringAddress stops a second dialog from opening while one is up; the address button
		// and menu stay frozen until receiveTextInput() runs.
		if (mAddressButton.on() && !mEnteringAddress)
		{
			mEnteringAddress = true;
			mAddressButton.freeze(true);
			mButtons.freeze();
			// The dialog answers through a listener rather than a return value, and cancel is
			// passed on as null text.
			Gdx.input.getTextInput(new Input.TextInputListener() {
				@Override public void input(final String text) 
				{ receiveTextInput(text); }
				@Override public void canceled() 
				{ receiveTextInput(null); }
			}, "Host IP:", "X.X.X.X");
		}
		
		// Set only by receiveTextInput(), so the switch happens on the first update() after a
		// valid address arrives.
		if (mHostAddress != null)
		{
			mGame.setScreen(new JoinSearchScreen(mGame, mHostAddress));
		}
	}
	
	/**
	 * Clears the entry state and resets the menu first, so the screen works again whether or not
	 * the text parses. Null or empty text leaves mHostAddress null, and a parse failure is logged
	 * and leaves it null.
	 */
	private strictfp void receiveTextInput(final String text)
	{
		mEnteringAddress = false;
		mAddressButton.unfreeze(false);
		mButtons.reset();
		
		mHostAddress = null;
		if ((text != null) && (!text.isEmpty()))
		{
			try
			{
				// getByName accepts a literal address or a host name; a name may need a lookup.
				mHostAddress = InetAddress.getByName(text);
			}
			catch (Exception e)
			{
				Env.debug("Invalid InetAddress: '" + text + "' (" + e + ")");
			}
		}
	}
	
	private strictfp void draw()
	{
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		SpriteBatch batch = mGame.spriteBatch();
		batch.begin();
		
		mTitle.draw(batch);
		mMessage.draw(batch);	
		mAddressButton.draw(batch);
		mButtons.draw(batch);
		
		batch.end();
	}
	
}
