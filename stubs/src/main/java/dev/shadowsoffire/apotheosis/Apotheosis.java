// Stand-in for Apotheosis 7.4.8's main class (module switch only).
package dev.shadowsoffire.apotheosis;

public class Apotheosis {
    /**
     * Given a fixed initial true in this stub, whereas Apotheosis reads the adventure module
     * switch from its config.
     */
    public static boolean enableAdventure = true;
}
