// Stand-in for L2DamageTracker 0.4.4's AttackEventHandler: listeners in priority order.
package dev.xkmc.l2damagetracker.contents.attack;

import java.util.Collection;
import java.util.TreeMap;

public class AttackEventHandler {
    // Key: priority in the high half, registration order in the low half, so equal priorities stay distinct.
    private static final TreeMap<Long, AttackListener> LISTENERS = new TreeMap<>();
    private static int registered;

    public static synchronized void register(int priority, AttackListener listener) {
        LISTENERS.put(((long) priority << 32) | (registered++ & 0xFFFFFFFFL), listener);
    }

    /** A live view: removals through it change the registered listeners. */
    public static Collection<AttackListener> getListeners() {
        return LISTENERS.values();
    }
}
