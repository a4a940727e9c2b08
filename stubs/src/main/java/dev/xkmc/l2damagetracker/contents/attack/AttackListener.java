// Stand-in for L2DamageTracker 0.4.4's AttackListener.
package dev.xkmc.l2damagetracker.contents.attack;

public interface AttackListener {
}
