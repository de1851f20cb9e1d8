/*
 * Rewrites an animation's weapon trail to match the item actually held, but only for animations
 * registered through mark. restore is the entry point, and it returns the given TrailInfo
 * unchanged unless several checks pass: the animation is marked, the layered swing renderer probe
 * failed, the client render engine exists and the actor's hand stack passes its check. When they
 * all pass, restoreLook overlays the look from that item renderer's own TrailInfo. The marked set
 * is shared static state, so mark must run before restore is asked about an animation.
 */
package com.bk.arts.client;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.client.ClientEngine;
import yesman.epicfight.client.renderer.patched.item.RenderItemBase;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class EquippedTrailFallback {
    /**
     * Weakly keyed, so a marked animation drops out once nothing else references it; the
     * synchronized wrapper lets mark, unmark and restore use it from different threads.
     */
    private static final Set<StaticAnimation> EQUIPPED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private EquippedTrailFallback() {
    }

    public static void mark(StaticAnimation animation) {
        EQUIPPED.add(animation);
    }

    static void unmark(StaticAnimation animation) {
        EQUIPPED.remove(animation);
    }

    public static TrailInfo restore(TrailInfo info, LivingEntityPatch<?> owner,
            AssetAccessor<? extends StaticAnimation> animation) {
        if (info == null || owner == null || animation == null || owner.getOriginal() == null) {
            return info;
        }
        try {
            // Resolving the accessor can fail when the asset is unavailable; any runtime or
            // linkage error is treated as not marked.
            if (!EQUIPPED.contains(animation.get())) {
                return info;
            }
        } catch (RuntimeException | LinkageError unavailable) {
            return info;
        }
        /*
         * Keep an installed appearance mod's trails intact. Apply restored colour
         * only when no layered swing renders the actual equipment.
         */
        if (ArmamentsSkinSupport.AVAILABLE) {
            return info;
        }
        ClientEngine engine = ClientEngine.getInstance();
        if (engine == null || engine.renderEngine == null) {
            return info;
        }
        // A trail without a hand is read from the main hand.
        InteractionHand hand = info.hand() == null ? InteractionHand.MAIN_HAND : info.hand();
        ItemStack stack = owner.getOriginal().m_21120_(hand);
        if (stack.m_41619_()) {
            return info;
        }
        RenderItemBase renderer = engine.renderEngine.getItemRenderer(stack);
        return renderer == null ? info : restoreLook(info, renderer.trailInfo());
    }

    /**
     * Copies each field of skin onto a builder of info only where skin gives a usable value, so
     * unset parts keep the animation's own trail. Colour is all or nothing: with r 1.0, g 0.5 and
     * b -1.0, no colour component is copied.
     */
    static TrailInfo restoreLook(TrailInfo info, TrailInfo skin) {
        if (skin == null) {
            return info;
        }
        TrailInfo.Builder builder = info.unpackAsBuilder();
        if (skin.start() != null) {
            builder.startPos(skin.start());
        }
        if (skin.end() != null) {
            builder.endPos(skin.end());
        }
        if (skin.rCol() >= 0.0F && skin.gCol() >= 0.0F && skin.bCol() >= 0.0F) {
            builder.r(skin.rCol()).g(skin.gCol()).b(skin.bCol());
        }
        if (skin.trailLifetime() > 0) {
            builder.lifetime(skin.trailLifetime());
        }
        if (skin.interpolateCount() > 0) {
            builder.interpolations(skin.interpolateCount());
        }
        if (skin.texturePath() != null) {
            builder.texture(skin.texturePath());
        }
        if (skin.blockLight() >= 0) {
            builder.blockLight(skin.blockLight());
        }
        if (skin.skyLight() >= 0) {
            builder.skyLight(skin.skyLight());
        }
        return builder.create();
    }

    private static final class ArmamentsSkinSupport {
        /**
         * Computed once, when restore first touches this holder class. forName with initialize
         * false checks for the class and its rebuild signature without running its static setup,
         * and any failure counts as absent.
         */
        static final boolean AVAILABLE = probe();

        private static boolean probe() {
            try {
                Class.forName("com.er.client.TrailBand", false, EquippedTrailFallback.class.getClassLoader())
                        .getMethod("rebuild", TrailInfo.class, LivingEntityPatch.class, AssetAccessor.class);
                return true;
            } catch (ReflectiveOperationException | SecurityException | LinkageError absentOrIncompatible) {
                return false;
            }
        }
    }
}
