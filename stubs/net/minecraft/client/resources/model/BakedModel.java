// Stand-in for Minecraft's BakedModel (1.20.1, SRG names): only the item overrides are read here.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.model.ItemOverrides;

public interface BakedModel {
    ItemOverrides m_7343_();
}
