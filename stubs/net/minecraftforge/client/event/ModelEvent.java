// Stand-in for Forge's ModelEvent (47, client, mod bus): extra model ids, then the baked-model map to adjust.
package net.minecraftforge.client.event;

import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public abstract class ModelEvent extends Event {
    public static class RegisterAdditional extends ModelEvent {
        public void register(ResourceLocation model) {
            ModelManager.registerAdditional(model);
        }
    }

    /** Bakes when constructed, so listeners see every item model and every id registered above. */
    public static class ModifyBakingResult extends ModelEvent {
        private final Map<ResourceLocation, BakedModel> models = ModelManager.bake();

        public Map<ResourceLocation, BakedModel> getModels() {
            return models;
        }
    }
}
