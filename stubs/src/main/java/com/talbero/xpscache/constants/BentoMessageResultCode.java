// Stand-in for the platform's planning-system result codes: the text of a result code of a reply.
package com.talbero.xpscache.constants;

/**
 * Result codes of planning-system replies: 0 success, -1 a generic failure (with an error message), others as named.
 */
public class BentoMessageResultCode {

    private BentoMessageResultCode() {
    }

    public static final int SUCCESS = 0;
    public static final int GENERIC_ERROR = -1;
    public static final int NOT_FOUND = 1;
    public static final int INVALID_REQUEST = 2;

    /**
     * @return the name of the code, e.g. "NOT_FOUND (1)"
     */
    public static String toString(int inResultCode) {
        String name = inResultCode == SUCCESS ? "SUCCESS" : inResultCode == GENERIC_ERROR ? "GENERIC_ERROR"
                : inResultCode == NOT_FOUND ? "NOT_FOUND" : inResultCode == INVALID_REQUEST ? "INVALID_REQUEST" : "UNKNOWN";
        return name + " (" + inResultCode + ")";
    }
}
