// Stand-in for Forge's BakedModelWrapper (47): the one wrapper here answers m_7343_ itself, so nothing delegates.
package net.minecraftforge.client.model;

import net.minecraft.client.resources.model.BakedModel;

public abstract class BakedModelWrapper<T extends BakedModel> implements BakedModel {
    public BakedModelWrapper(T originalModel) {}
}
