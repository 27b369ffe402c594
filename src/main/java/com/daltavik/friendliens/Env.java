/*
 * Static helpers shared by the game: direction codes with step tables, tick timing, and logging
 * gated by the debug flag. initialize must run before rand() or spriteStore() return anything. The
 * fold helpers give a non-negative remainder, plus a wrap to near a target. stoppingDistance and
 * stoppingDecel relate speed, deceleration and distance, and colourFromHSV converts HSV to RGB.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;

public class Env {
  
  public static final int DOWN=3, UP=1, RIGHT=0, LEFT=2, NONE=-1;
  /**
   * Both tables are indexed by the direction codes above, so RIGHT steps x by +1 and UP steps y by
   * +1.
   */
  public static final int[] STEP_X = { 1, 0, -1,  0 };
  public static final int[] STEP_Y = { 0, 1,  0, -1 };
  public static final float TICK_TIME = (1.0f / 60.0f);
  public static final int TICKS_PER_SEC = 60;  
  
  private static final String kLogTag = "Friendliens"; 
  
  /**
   * Also switches checksum tracking in Conductor and Coordinator.
   */
  private static boolean kDebugMode = true;
  
  private static Rand kRand;
  private static SpriteStore kSpriteStore;
  
  public static strictfp void initialize() {
    kRand = new Rand();
    kSpriteStore = new SpriteStore();
    Gdx.input.setCatchBackKey(true); // disable automatic closing of app
  }

  public static strictfp void dispose() {
    kRand = null;
  }
  
  public static strictfp boolean debugMode() {
    return kDebugMode;
  }
  
  public static strictfp void debug(String message) {
    if (kDebugMode) {
      Gdx.app.log(kLogTag, message);
    }
  }

  public static strictfp void debug(String message, Exception ex) {
    if (kDebugMode) {
      Gdx.app.log(kLogTag, message, ex);
    }
  }
  
  public static strictfp void exit() {
    Gdx.app.exit();
    // libGDX exit is deferred to the end of the frame, so this log still runs.
    Env.debug("exit pending...");
  }

  // Returns true if Back or Escape is pressed
  public static strictfp boolean backButton() {
    return Gdx.input.isKeyPressed(Keys.BACK) || Gdx.input.isKeyPressed(Keys.ESCAPE); 
  }
  
  public static strictfp Rand rand() { return kRand; }
  public static strictfp SpriteStore spriteStore() { return kSpriteStore; }
  
  /**
   * For positive b the result lies in [0, b): fold(-1,4) gives 4 + (-1) = 3, and fold(-4,4) gives
   * 4, which is reset to 0.
   */
  public static strictfp int fold(int a, int b) {
    int temp;
    if (a >= 0) {
      temp = a%b;
    } else {
      temp = b + a%b;
      if (temp == b) temp = 0;
    }
    return temp;
  }

  /**
   * Floor keeps the result in [0, b) for positive b: fold(-1.5, 4) is -1.5 + 4 = 2.5.
   */
  public static strictfp double fold(double a, double b) {
    return a - Math.floor(a/b)*b;
  }

  public static strictfp float fold(float a, float b) {
    return a - ((float)Math.floor(a/b))*b;
  }

  /**
   * Returns a value congruent to a within half modSize of target: a 350, target 10, size 360 gives
   * fold(520,360)=160, then 160+10-180 = -10.
   */
  public static strictfp float foldNearTo(float a, float target, float modSize) {
    return fold(a - target + 0.5f*modSize, modSize) + target - 0.5f*modSize;  
  }
  
  public static strictfp float stoppingDistance(float currentSpeed, float maxDecel) {
    assert currentSpeed >= 0.0f;
    assert maxDecel > 0.0f;
    float t1 = currentSpeed/maxDecel;
    // With t = v/a this is v·t − ½·a·t², which equals v²/(2a); speed 2 with decel 1 gives 2.
    return (currentSpeed - 0.5f*maxDecel*t1)*t1;  
  }
  
  /**
   * Deceleration that stops within distance, v²/(2·distance), the inverse of stoppingDistance;
   * speed 2 over distance 1 gives 2.
   */
  public static strictfp float stoppingDecel(float currentSpeed, float distance) {
    assert currentSpeed > 0.0f;
    assert distance > 0.0f;
    return currentSpeed*currentSpeed/(2.0f*distance);  
  }
  
  public static strictfp Color colourFromHSV(float H, float S, float V) {
    // Hue wraps to [0,360), so h falls in [0,6) and picks one of six colour sectors.
    H = fold(H, 360.0f);
    assert S >= 0.0f && S <= 1.0f;
    assert V >= 0.0f && V <= 1.0f;
    float C = V*S;
    float h = H/60.0f;
    // X rises and falls linearly within each 60-degree sector, peaking at C at sector edges.
    float X = C*(1.0f - Math.abs(fold(h, 2.0f) -1.0f));
    Color colour;
    if (h < 1.0f) {
      colour = new Color(C, X, 0.0f, 1.0f);
    } else if (h < 2.0f) {
      colour = new Color(X, C, 0.0f, 1.0f);
    } else if (h < 3.0f) {
      colour = new Color(0.0f, C, X, 1.0f);
    } else if (h < 4.0f) {
      colour = new Color(0.0f, X, C, 1.0f);
    } else if (h < 5.0f) {
      colour = new Color(X, 0.0f, C, 1.0f);
    } else if (h < 6.0f) {
      colour = new Color(C, 0.0f, X, 1.0f);
    } else {
      colour = new Color(0.0f, 0.0f, 0.0f, 1.0f);
    }
    // Adding V − C lifts all channels so the largest equals V; H 0, S 1, V 1 gives pure red
    // (1,0,0).
    float m = V - C;
    colour.r += m;
    colour.g += m;
    colour.b += m;
    return colour;
  }
  
}
