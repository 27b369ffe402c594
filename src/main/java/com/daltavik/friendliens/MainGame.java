package com.daltavik.friendliens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

//
// Class MainGame
// -- The game object required by libGDX.
// -- Only does some setting up as neccessary and then
//    takes orders from the TitleScreen object.
//

public class MainGame extends Game {

    private OrthographicCamera mCamera;

    private SpriteBatch mSpriteBatch;
    
    
    @Override
    public void create () {

        // Env has to be initialised before its sprite store is prepared.
        Env.initialize();

        Env.spriteStore().prepare();
        
        // cameras, etc
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();
        mCamera = new OrthographicCamera(width, height);
        // The camera starts centred on (0,0). Moving it by half the screen puts (0,0) at the
        // bottom-left, so batch coordinates are screen pixels. For example, an 800x480 screen puts
        // the camera at (400,240).
        mCamera.translate(width/2, height/2);
        mCamera.update();
        mSpriteBatch = new SpriteBatch();
        mSpriteBatch.setProjectionMatrix(mCamera.combined);
        
        // load a screen
        setScreen(new TitleScreen(this));
        
    }
    
    @Override
    public void dispose () {
        // Game.dispose hides the current screen.
        super.dispose();
        mSpriteBatch.dispose();
        Env.spriteStore().dispose();
    }
    
    
    public SpriteBatch spriteBatch () { return mSpriteBatch; }
    

}
