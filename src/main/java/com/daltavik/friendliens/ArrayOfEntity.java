/*
 * Gives a named libGDX Array type for GridEntity elements, adding nothing.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.utils.Array;

public strictfp class ArrayOfEntity extends Array<GridEntity> {}
