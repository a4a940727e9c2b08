/*
 * Loads the named class and exposes its Class object as a shared lock monitor. The monitor is null
 * when the class cannot be found or linked, so callers have to cope with null.
 */
package jalnotra.performance;

public final class L2RegistrationLock {
    private static final String OWNER = "dev.xkmc.l2damagetracker.contents.attack.AttackEventHandler";
    private static final Object MONITOR = resolve();

    private static Object resolve() {
        try {
            // Passing false loads the class without running its static initializers.
            return Class.forName(OWNER, false, L2RegistrationLock.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError ignored) {
            return null;
        }
    }

    public static Object monitor() {
        return MONITOR;
    }

    private L2RegistrationLock() {
    }
}
