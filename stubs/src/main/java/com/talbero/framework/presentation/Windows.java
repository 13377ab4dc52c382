// Stand-in for the platform's window manager: keeps the windows a user's commands opened; nothing renders.
package com.talbero.framework.presentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The windows open in the user's session: forms, tables, inspectors and dialogs, each kept as the object that shows it.
 */
public class Windows {

    private Windows() {
    }

    public static void open(Object inWindow) {
        OPENED.add(inWindow);
    }

    public static void close(Object inWindow) {
        OPENED.remove(inWindow);
    }

    /**
     * @return the windows open, oldest first
     */
    public static List<Object> getOpened() {
        synchronized (OPENED) {
            return new ArrayList<>(OPENED);
        }
    }

    /**
     * @return the window of this kind opened last; null where none is open
     */
    public static <T> T last(Class<T> inKind) {
        List<Object> opened = getOpened();
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (inKind.isInstance(opened.get(i))) {
                return inKind.cast(opened.get(i));
            }
        }
        return null;
    }

    private static final List<Object> OPENED = Collections.synchronizedList(new ArrayList<>());
}
