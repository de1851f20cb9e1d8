// Stand-in for Minecraft's ModelResourceLocation (1.20.1, SRG names): a model id, ns:path#variant.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public class ModelResourceLocation extends ResourceLocation {
    private final String variant;

    public ModelResourceLocation(String namespace, String path, String variant) {
        super(namespace, path);
        this.variant = variant;
    }

    /** The variant takes part, so art_scroll#inventory and the plain id art_scroll are different keys. */
    @Override
    public boolean equals(Object other) {
        return other instanceof ModelResourceLocation m && super.equals(m) && variant.equals(m.variant);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + variant.hashCode();
    }

    @Override
    public String toString() {
        return super.toString() + "#" + variant;
    }
}
