// Stand-in for the platform's pair value: two values kept together.
package com.talbero.framework.util;

import java.util.Objects;

/**
 * Two values.
 */
public class DoubleValue<A, B> {

    public DoubleValue(A inFirst, B inSecond) {
        _first = inFirst;
        _second = inSecond;
    }

    public A getFirst() {
        return _first;
    }

    public B getSecond() {
        return _second;
    }

    @Override
    public boolean equals(Object inOther) {
        return inOther instanceof DoubleValue && Objects.equals(_first, ((DoubleValue) inOther)._first)
                && Objects.equals(_second, ((DoubleValue) inOther)._second);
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
