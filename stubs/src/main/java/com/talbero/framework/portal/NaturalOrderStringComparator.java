// Stand-in for the platform's natural-order comparator: compares texts with their digit runs as numbers.
package com.talbero.framework.portal;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders "A-2" before "A-10": runs of digits compare by number, the rest by character.
 */
public class NaturalOrderStringComparator implements Comparator<Object>, Serializable {

    @Override
    public int compare(Object inLeft, Object inRight) {
        if (inLeft == null || inRight == null) {
            return inLeft == null ? (inRight == null ? 0 : -1) : 1;
        }
        String a = inLeft.toString();
        String b = inRight.toString();
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                int ei = i;
                while (ei < a.length() && Character.isDigit(a.charAt(ei))) {
                    ei++;
                }
                int ej = j;
                while (ej < b.length() && Character.isDigit(b.charAt(ej))) {
                    ej++;
                }
                int byNumber = new java.math.BigInteger(a.substring(i, ei)).compareTo(new java.math.BigInteger(b.substring(j, ej)));
                if (byNumber != 0) {
                    return byNumber;
                }
                i = ei;
                j = ej;
            } else {
                if (ca != cb) {
                    return ca - cb;
                }
                i++;
                j++;
            }
        }
        return (a.length() - i) - (b.length() - j);
    }
}
