// Stand-in for Minecraft's ModelManager (1.20.1, SRG names): the baked models, one plain model per item and extra id.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    /** Baked once by the loader's model events, before any client starts, and kept for the JVM's life. */
    private static final Set<ResourceLocation> ADDITIONAL = new LinkedHashSet<>();
    private static final Map<ResourceLocation, BakedModel> MODELS = new HashMap<>();
    private static final BakedModel MISSING = new Plain(new ResourceLocation("minecraft", "builtin/missing"));

    public static void registerAdditional(ResourceLocation model) {
        ADDITIONAL.add(model);
    }

    /** Every registered item gets its ns:path#inventory model, every extra id its own; models are plain (no overrides). */
    public static Map<ResourceLocation, BakedModel> bake() {
        MODELS.clear();
        for (ResourceLocation item : Registry.byKey(Registries.f_256913_).m_6566_()) {
            ModelResourceLocation key = new ModelResourceLocation(item.m_135827_(), item.m_135815_(), "inventory");
            MODELS.put(key, new Plain(key));
        }
        for (ResourceLocation extra : ADDITIONAL) MODELS.put(extra, new Plain(extra));
        return MODELS;
    }

    /** The model baked (or replaced by ModifyBakingResult) under this id, else the missing model. */
    public BakedModel m_119422_(ModelResourceLocation location) {
        return MODELS.getOrDefault(location, MISSING);
    }

    public record Plain(ResourceLocation location) implements BakedModel {
        @Override
        public ItemOverrides m_7343_() {
            return ItemOverrides.f_111734_;
        }
    }
}
