/*
 * Mutable pair of an int value and a boolean flag, with no logic of its own.
 */
package com.dorbebex.anative.components;

class Incrementor {
    public int val;
    public boolean state;
}
