/*
 * Connects to a host, either found by connectToServer() with no arguments or at the given address,
 * sends RequestJoin and waits for ConfirmJoin. update() is a state machine driven by mSearchTimer
 * and by which of mNetPipe, mError and mConnected are set, and one branch runs per frame. An error
 * leads to JoinFailedScreen and a confirmation to JoinReadyScreen, each only after
 * kSearchMinDelay. No answer within kSearchMaxDelay becomes an error.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.net.InetAddress;

public class JoinSearchScreen implements Screen
{
	/**
	 * Minimum seconds this screen stays up before moving on, and seconds to wait for an answer
	 * before giving up.
	 */
	private static final float kSearchMinDelay = 0.5f;
	private static final float kSearchMaxDelay = 8.0f;
	
	private MainGame mGame;
	private InetAddress mHostAddress;
	private NetPipe mNetPipe;
	private Text mTitle;
	private float mSearchTimer;
	private boolean mConnected;
	private String mError;
	
	public JoinSearchScreen(MainGame game)
	{
		super();
		mGame = game;
		mHostAddress = null;
	}
	
	public JoinSearchScreen(MainGame game, InetAddress hostAddress)
	{
		super();
		mGame = game;
		mHostAddress = hostAddress;
	}
	
	@Override
	public strictfp void dispose() 
	{
		Env.debug("JoinSearchScreen.dispose()");
		Env.dispose();
	}	
	
	@Override
	public strictfp void resize(int width, int height) 
	{
		Env.debug("JoinSearchScreen.resize(" + width + "," + height + ")");
	}
	
	@Override
	public strictfp void show() 
	{
		Env.debug("JoinSearchScreen.show()");
		
		mTitle = new Text("Searching for friends...", 
				Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()/2, 1.8f);
		mTitle.setColour(1.0f, 0.2f, 0.8f, 1.0f);

		int nudge = (int)(0.5f*mTitle.ySize());
		int y0 = (Gdx.graphics.getHeight() - mTitle.ySize())/2 + nudge;
		mTitle.shift(0, y0 - mTitle.yPos());
		
		mSearchTimer = 0.0f;
		mConnected = false;
		mError = null;
	}

	@Override
	public strictfp void hide() 
	{
		Env.debug("JoinSearchScreen.hide()");
	}	
	
	@Override
	public strictfp void pause() 
	{
		Env.debug("JoinSearchScreen.pause()");
		
		if (mNetPipe != null)
		{
			mNetPipe.disconnect();
		}
	}

	@Override
	public strictfp void resume() 
	{
		Env.debug("JoinSearchScreen.resume()");
	}
	
	@Override
	public strictfp void render(float deltaTime) 
	{
		update(deltaTime);		
		draw();
	}
	
	private strictfp void update(float deltaTime)
	{
		// Only the first update() after show() sees exactly zero, because the timer is added after
		// the branches; it resets state and leaves pipe creation to the next frame.
		if (mSearchTimer == 0.0f)
		{
			mConnected = false;
			mError = null;
			mNetPipe = null;
		}
		else if (mNetPipe == null)
		{
			// Without a stored address, connectToServer() is called with no arguments to find the
			// host.
			mNetPipe = new NetPipe();
			
			boolean okay;
			if (mHostAddress != null)
			{
				okay = mNetPipe.connectToServer(mHostAddress);
			}
			else
			{
				okay = mNetPipe.connectToServer();
			}
			
			if (okay)
			{
				mNetPipe.sendToHost(new Message.RequestJoin());
			}
			else
			{			
				// The failed pipe is kept so the error branch below can close it before leaving.
				mError = "Could not find host";
				if (mHostAddress != null)
				{
					mError += " " + mHostAddress.getHostAddress();
				}
			}
		}
		else if (mError != null)
		{
			// A fast failure still waits here: an error set at 0.016 s switches screens on the
			// first frame where the timer exceeds 0.5 s.
			if (mSearchTimer > kSearchMinDelay)
			{
				mNetPipe.close();
				mNetPipe = null;
				mGame.setScreen(new JoinFailedScreen(mGame, mError));
			}
		}
		else if ((mConnected) && (mSearchTimer > kSearchMinDelay))
		{
			// The open pipe is handed over to JoinReadyScreen and is not closed here.
			mGame.setScreen(new JoinReadyScreen(mGame, mNetPipe));
		}
		else if (mSearchTimer > kSearchMaxDelay)
		{
			// Only sets mError; the error branch switches screens on a later frame.
			mError = "Host is not responding";
		}
		else
		{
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
					mError = ((Message.Disconnected)message).mText;
					// Draining stops at a Disconnected, and any later messages stay queued.
					break;
				}
				else if (message instanceof Message.ConfirmJoin)
				{
					mConnected = true;
				}
				else 
				{
					assert false;
				}
			}
		}
		
		// Added after the branches, which is why the first update() sees exactly zero.
		mSearchTimer += deltaTime;
	}	
	
	private strictfp void draw()
	{
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		SpriteBatch batch = mGame.spriteBatch();
		batch.begin();
		mTitle.draw(batch);
		batch.end();
	}
	
}
