// Stand-in for Minecraft's DamageType (1.20.1): the message id of a damage type.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
