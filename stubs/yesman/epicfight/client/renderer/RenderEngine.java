// Stand-in for Epic Fight's RenderEngine: finds the patched renderer of an item.
package yesman.epicfight.client.renderer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.client.renderer.patched.item.RenderItemBase;

public class RenderEngine {
    /// A plain white trail from near the grip to the blade tip; lights left unset.
    private static final TrailInfo SWORD_TRAIL = new TrailInfo(InteractionHand.MAIN_HAND, new Vec3(0D, 0D, -0.2D),
            new Vec3(0D, 0D, -1.6D), 1F, 1F, 1F, 4, 7, -1, -1, new ResourceLocation("epicfight", "textures/particle/swing_trail.png"));

    /// Swords (item ids ending in "_sword") get the default trail; other items a renderer without one.
    public RenderItemBase getItemRenderer(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return new RenderItemBase(id != null && id.m_135815_().endsWith("_sword") ? SWORD_TRAIL : null);
    }
}
