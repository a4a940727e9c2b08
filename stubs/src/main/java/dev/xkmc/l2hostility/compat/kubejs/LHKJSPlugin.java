// Stand-in for L2 Hostility 2.5.19's KubeJS plugin (script listeners and their cache clear).
package dev.xkmc.l2hostility.compat.kubejs;

import dev.xkmc.l2damagetracker.contents.attack.AttackEventHandler;
import dev.xkmc.l2damagetracker.contents.attack.AttackListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LHKJSPlugin {
    private final List<AttackListener> scriptListeners = new ArrayList<>();

    public void addScriptListener(int priority, AttackListener listener) {
        scriptListeners.add(listener);
        AttackEventHandler.register(priority, listener);
    }

    public void clearCaches() {
        Collection<AttackListener> listeners = AttackEventHandler.getListeners();
        listeners.removeIf(scriptListeners::contains);
        scriptListeners.clear();
    }
}
