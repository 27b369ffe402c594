/*
 * Opens the game in a desktop window through the LWJGL backend, titled Friendliens and 800 by 480
 * pixels.
 */
package com.daltavik.friendliens.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.daltavik.friendliens.MainGame;

public class DesktopLauncher {

    public static void main (String[] arg) {
        new LwjglApplication(new MainGame(), "Friendliens", 800, 480);
    }

}
