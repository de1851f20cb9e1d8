// Stand-in for Minecraft's AttributeInstance (1.20.1, SRG names): the value is computed when read.
package net.minecraft.world.entity.ai.attributes;

import java.util.function.DoubleSupplier;

public class AttributeInstance {
    private final DoubleSupplier value;

    public AttributeInstance(DoubleSupplier value) {
        this.value = value;
    }

    public double m_22135_() { return value.getAsDouble(); }
}
