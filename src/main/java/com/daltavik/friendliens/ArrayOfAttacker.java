/*
 * Gives a named libGDX Array type for Attacker elements, adding nothing.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.utils.Array;

public strictfp class ArrayOfAttacker extends Array<Attacker> {}
