// Stand-in for the platform's tuple: an immutable pair of values.
package com.talbero.framework.portal;

import java.io.Serializable;
import java.util.Objects;

/**
 * Two values held together.
 */
public class Tuple<A, B> implements Serializable {

    private Tuple(A inFirst, B inSecond) {
        _first = inFirst;
        _second = inSecond;
    }

    public static <A, B> Tuple<A, B> create(A inFirst, B inSecond) {
        return new Tuple<>(inFirst, inSecond);
    }

    public A getFirst() {
        return _first;
    }

    public B getSecond() {
        return _second;
    }

    @Override
    public boolean equals(Object inOther) {
        if (!(inOther instanceof Tuple)) {
            return false;
        }
        Tuple other = (Tuple) inOther;
        return Objects.equals(_first, other._first) && Objects.equals(_second, other._second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_first, _second);
    }

    @Override
    public String toString() {
        return "(" + _first + ", " + _second + ")";
    }

    private final A _first;
    private final B _second;
}
