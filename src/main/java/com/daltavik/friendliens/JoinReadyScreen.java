/*
 * Waits, after a confirmed join, for the host to start the game, with one Cancel button and a ping
 * display on the shared NetPipe. Each frame it first drains player messages. Disconnected closes
 * the pipe and opens JoinFailedScreen with the host's text. StartGame seeds the shared generator
 * and opens GameScreen with the player count and this player's id. Cancel, after kChangeDelay,
 * closes the pipe and returns to the title.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class JoinReadyScreen implements Screen 
{
	private static final float kChangeDelay = 0.2f;
	
	private MainGame mGame;
	private NetPipe mNetPipe;
	private Text mTitle;
	private ButtonMenu mButtons;
	private PingDisplay mPingDisplay;
	
	private float mChangeTimer;
	
	public JoinReadyScreen(MainGame game, NetPipe netPipe) 
	{
		super();
		mGame = game;
		mNetPipe = netPipe;
		// Built once here rather than in show(), using the same pipe this screen was given.
		mPingDisplay = new PingDisplay(mNetPipe);
	}	
	
	@Override
	public strictfp void dispose() 
	{
		Env.debug("JoinReadyScreen.dispose()");
		Env.dispose();
	}	
	
	@Override
	public strictfp void resize(int width, int height) 
	{
		Env.debug("JoinReadyScreen.resize(" + width + "," + height + ")");
	}
	
	@Override
	public strictfp void show() 
	{
		Env.debug("JoinReadyScreen.show()");
		
		mTitle = new Text("Waiting to start...", 
				Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()/2, 2.0f);
		mTitle.setColour(1.0f, 0.2f, 0.8f, 1.0f);
		
		mButtons = new ButtonMenu(new String[] {"Cancel"}, false);
		mButtons.setBackButton(0);			
		
		final int gap = (int)(0.75f*mTitle.ySize());
		final int height = mTitle.ySize() + gap + mButtons.ySize();
		final int y0 = (Gdx.graphics.getHeight() - height)/2;
		final int y1 = mButtons.ySize() + y0 + gap;
			
		mButtons.shift(0, y0 - mButtons.yPos());		
		mTitle.shift(0, y1 - mTitle.yPos());
		
		mChangeTimer = 0.0f;
	}

	@Override
	public strictfp void hide() 
	{
		Env.debug("JoinReadyScreen.hide()");
	}	

	@Override
	public strictfp void pause() 
	{
		Env.debug("JoinReadyScreen.pause()");
		
		if (mNetPipe != null)
		{
			mNetPipe.disconnect();
		}
	}

	@Override
	public strictfp void resume() 
	{
		Env.debug("JoinReadyScreen.resume()");
	}
	
	@Override
	public strictfp void render(float deltaTime) 
	{
		update(deltaTime);		
		draw();
	}
	
	private strictfp void update(float deltaTime)
	{		
		// Messages are handled before buttons. Both transitions return at once, which skips the
		// button logic for this frame and leaves any later messages queued in the pipe.
		while (true)
		{
			Message message = mNetPipe.getPlayerMessage();
			if (message == null)
			{
				break;
			}
			
			Env.debug("Received message: " + message.toString());
			
			if (message instanceof Message.Disconnected)
			{
				mNetPipe.close();
				String error = ((Message.Disconnected)message).mText;
				mGame.setScreen(new JoinFailedScreen(mGame, error));
				return;
			}
			else if (message instanceof Message.StartGame)
			{
				Message.StartGame msg = ((Message.StartGame)message); 
				// The host's seed is set before GameScreen is created, so this player starts from
				// the same seed the host used.
				Env.rand().setSeed(msg.mRandomSeed);
				// Passes no connection list, whereas the host passes its list and player id 0.
				mGame.setScreen(new GameScreen(mGame, mNetPipe, null, msg.mNumPlayers, msg.mPlayerId));
				return;
			}
			else 
			{
				assert false;
			}
		}
		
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
					mNetPipe.close();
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
			if (mButtons.pressed() != -1)
			{
				mChangeTimer = kChangeDelay;
			}
		}
		
		if (mPingDisplay != null)
		{
			mPingDisplay.update(deltaTime);
		}
	}	
	
	private strictfp void draw()
	{
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		SpriteBatch batch = mGame.spriteBatch();
		batch.begin();
		
		mTitle.draw(batch);
		mButtons.draw(batch);		
		
		if (mPingDisplay != null)
		{
			mPingDisplay.draw(batch);
		}
		
		batch.end();
	}
	
}
