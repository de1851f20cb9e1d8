// Stand-in for Minecraft's Attributes (1.20.1, SRG names).
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute f_22281_ = new Attribute("attribute.name.generic.attack_damage");
}
