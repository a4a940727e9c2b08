// Stand-in for Minecraft 1.20.1's Player (concrete here, so callers can create one).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {
}
