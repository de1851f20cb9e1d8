// Stand-in for Minecraft's Attribute (1.20.1).
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;

    /**
     * Minecraft's also requires a default.
     */
    public Attribute(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    @Override public String toString() { return descriptionId; }
}
