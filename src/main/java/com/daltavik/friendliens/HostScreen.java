/*
 * Runs the host side of a network lobby. On show it starts a server through NetPipe and lays out a
 * title, a friend count and Start/Cancel buttons, plus the local IP and TCP port when both are
 * known. Each render drains host messages to keep mConnectionList in step with joins and
 * disconnects, reads and drops player-side messages, and acts on a button press only after
 * kChangeDelay. Start sends each joined connection a StartGame with the player count, its own id
 * and a shared seed, then opens GameScreen as player 0. Cancel tells all connections the host
 * left, closes the pipe and returns to the title screen.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.IntArray;

public class HostScreen implements Screen 
{
	/**
	 * Seconds that pass after a press is first seen before update() acts on it.
	 */
	private static final float kChangeDelay = 0.2f;
	
	private MainGame mGame;
	private NetPipe mNetPipe;
	/**
	 * Connection ids of joined players in join order; the Start path inserts -1 at index 0 before
	 * handing the list to GameScreen, so entry k then matches player id k.
	 */
	private IntArray mConnectionList;
	private Text mTitle;
	private Text mInfo;
	private ButtonMenu mButtons;
	private Text mAddress;	
	private float mChangeTimer;
	
	public HostScreen(MainGame game) 
	{
		mGame = game;
	}

	@Override
	public strictfp void dispose() 
	{
		Env.debug("HostScreen.dispose()");
		Env.dispose();
	}	
	
	@Override
	public strictfp void resize(int width, int height) 
	{
		Env.debug("HostScreen.resize(" + width + "," + height + ")");
	}
	
	@Override
	public strictfp void show() 
	{
		Env.debug("HostScreen.show()");
		
		// The pipe is kept across show() calls and a server is started only when there is none. A
		// failed start leaves mNetPipe null, which makeInfoText() reports as a network error and
		// update() skips.
		if (mNetPipe == null)
		{
			mNetPipe = new NetPipe();
			boolean okay = mNetPipe.startServer();
			if (!okay)
			{
				mNetPipe = null;
			}
		}
		
		// Recreated on every show(), before makeInfoText() reads its size.
		mConnectionList = new IntArray();
		
		mTitle = new Text("Waiting for friends...", 
				Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()/2, 2.0f);
		mTitle.setColour(1.0f, 0.2f, 0.8f, 1.0f);
		
		mButtons = new ButtonMenu(new String[] {"Start", "Cancel"}, false);
		mButtons.setBackButton(1);		
		
		// mButtons must already exist here, because makeInfoText() disables Start while the list
		// is empty.
		makeInfoText();
				
		// Stacks buttons, info and title bottom to top as one block centred vertically, where y0
		// is the block's bottom. Example: screen 600 high, title 60, info 30, buttons 100 gives
		// gaps of 45, height 280, y0 160, y1 305 and y2 380.
		final int gapA = (int)(0.75f*mTitle.ySize());
		final int gapB = (int)(0.75f*mTitle.ySize());
		final int height = mTitle.ySize() + gapA + mInfo.ySize() + gapB + mButtons.ySize();
		final int y0 = (Gdx.graphics.getHeight() - height)/2;
		final int y1 = mButtons.ySize() + y0 + gapB;
		final int y2 = mInfo.ySize() + y1 + gapA;
		
		mButtons.shift(0, y0 - mButtons.yPos());
		mInfo.shift(0, y1 - mInfo.yPos());
		mTitle.shift(0, y2 - mTitle.yPos());
		
		mAddress = null;
		if (mNetPipe != null)
		{
			String ip = NetPipe.getLocalAddress();
			if (ip != null)
			{
				String text = "IP: " + ip + "  Port: " + NetPipe.PORT_TCP;
				// Starts at the top edge and is then shifted down by three quarters of its own
				// height.
				mAddress = new Text(text, Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight(), 1.0f);
				mAddress.setColour(0.3f, 0.3f, 0.3f, 1.0f);
				mAddress.shift(0, -(int)(0.75f*mAddress.ySize()));
			}
		}		
		
		mChangeTimer = 0.0f;
	}
	
	/**
	 * Builds the friend-count line, spelling out counts 2 to 10 from a table indexed by size minus
	 * 2 (size 3 gives "Three") and using digits above ten. Start is disabled whenever the list is
	 * empty.
	 */
	private strictfp void makeInfoText()
	{
		String text;
		if (mNetPipe == null)
		{
			text = "Oops! Network error, sorry";
		}
		else if (mConnectionList.size == 0)
		{
			text = "No friends have joined you yet";
		}
		else if (mConnectionList.size == 1)
		{
			text = "One friend has joined you";
		}
		else if (mConnectionList.size <= 10)
		{
			String[] nums = {"Two", "Three", "Four", "Five", "Six", 
				"Seven", "Eight", "Nine", "Ten"};
			text = nums[mConnectionList.size - 2] + " friends have joined you";
		}
		else
		{
			text = mConnectionList.size + " friends have joined you";
		}
		
		// On a rebuild, the old text's centre is reused so the layout set in show() is kept.
		float x = Gdx.graphics.getWidth()/2;
		float y = Gdx.graphics.getHeight()/2;
		if (mInfo != null)
		{
			x = mInfo.xPos() + 0.5f*mInfo.xSize();
			y = mInfo.yPos() + 0.5f*mInfo.ySize();
		}
		
		mInfo = new Text(text, x, y, 1.1f);
		mInfo.setColour(0.5f, 1.0f, 0.0f, 1.0f);
		mButtons.disableButton(0, mConnectionList.size == 0);
	}

	@Override
	public strictfp void hide() 
	{
		Env.debug("HostScreen.hide()");
	}	

	@Override
	public strictfp void pause() 
	{
		Env.debug("HostScreen.pause()");
		
		if (mNetPipe != null)
		{
			mNetPipe.disconnect();
		}		
	}

	@Override
	public strictfp void resume() 
	{
		Env.debug("HostScreen.resume()");
	}
	
	@Override
	public strictfp void render(float deltaTime) 
	{
		update(deltaTime);		
		draw();
	}
	
	private strictfp void update(float deltaTime)
	{
		if (mNetPipe != null)
		{
			while (true)
			{
				// Reads every queued host message this frame, until getHostMessage() returns null.
				Message message = mNetPipe.getHostMessage();
				if (message == null)
				{
					break;
				}
				
				Env.debug("Received message: " + message.toString());
				
				int connection = message.mConnectionId;
				// A disconnect drops that id and refreshes the count; an id not in the list leaves
				// the list as it was.
				if (message instanceof Message.Disconnected)
				{
					mConnectionList.removeValue(connection);
					makeInfoText();
				}
				else if (message instanceof Message.RequestJoin)
				{
					int version = ((Message.RequestJoin)message).mVersion;
					// Joins from another version are refused and never added to the list.
					if (version != Message.VERSION)
					{
						mNetPipe.sendToPlayer(
								new Message.Disconnected("Wrong version"), connection);
						continue;
					}
					
					// A repeated RequestJoin from a listed connection is ignored, so no id is
					// listed twice and no second ConfirmJoin is sent.
					if (!mConnectionList.contains(connection))
					{
						mConnectionList.add(connection);
						mNetPipe.sendToPlayer(new Message.ConfirmJoin(), connection);
						makeInfoText();
					}
				}
				else
				{
					assert false;
				}
			}
			
			while (true)
			{
				// Player-side messages are read and logged but not acted on.
				Message message = mNetPipe.getPlayerMessage();
				if (message == null)
				{
					break;
				}
				Env.debug("Ignored message: " + message.toString());				
			}
		}		
		
		mButtons.update(deltaTime);		
		
		// Two-phase press handling: the first frame that sees a press starts the timer, and when
		// the timer runs out the button pressed() still reports decides the action.
		if (mChangeTimer > 0.0f)
		{
			mChangeTimer -= deltaTime;
			if (mChangeTimer <= 0.0f)
			{
				mChangeTimer = 0.0f;
				
				switch (mButtons.pressed())
				{
				case 0:
					if (mConnectionList.size > 0)
					{
						// The host counts as a player, so two friends give numPlayers 3, and they
						// receive ids 1 and 2.
						int numPlayers = 1 + mConnectionList.size;
						// The local generator is reseeded with the same seed that goes out in
						// every StartGame, so host and players start from one seed.
						long seed = Env.rand().l();
						Env.rand().setSeed(seed);
						for (int k=0; k<mConnectionList.size; ++k)
						{
							int id = 1 + k;
							mNetPipe.sendToPlayer(
									new Message.StartGame(numPlayers, id, seed), 
									mConnectionList.get(k));
						}
						// Player 0 is the host itself, which has no connection id, hence the -1
						// placeholder.
						mConnectionList.insert(0, -1);
						mGame.setScreen(new GameScreen(mGame, mNetPipe, mConnectionList, numPlayers, 0));
					}
					else
					{
						// If everyone has left by the time the delay ends, the press is cleared
						// instead of starting.
						mButtons.reset();
					}					
					break;
				case 1:
					if (mNetPipe != null)
					{
						mNetPipe.sendToPlayers(
								new Message.Disconnected("Host not hosting anymore"), mConnectionList);
						mNetPipe.close();
					}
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
	}	
	
	private strictfp void draw()
	{
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		SpriteBatch batch = mGame.spriteBatch();
		batch.begin();
		
		mTitle.draw(batch);
		mInfo.draw(batch);
		mButtons.draw(batch);		
		if (mAddress != null)
		{
			mAddress.draw(batch);
		}
		
		batch.end();
	}
	
}
