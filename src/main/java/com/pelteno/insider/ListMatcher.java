/*
 * Single-method test of a raw list against an int direction.
 */
package com.pelteno.insider;

import java.util.List;

public interface ListMatcher {
    boolean matches(List list, int direction);
}
