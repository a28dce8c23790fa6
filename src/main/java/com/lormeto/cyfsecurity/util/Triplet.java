/*
 * Holds three values of independent types in public final fields, each set once by the
 * constructor.
 */
package com.lormeto.cyfsecurity.util;

public class Triplet<A, B, C> {
    public final A first;
    public final B second;
    public final C third;

    public Triplet(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
