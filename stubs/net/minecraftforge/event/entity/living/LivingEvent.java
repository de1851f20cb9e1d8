// Stand-in for Forge's LivingEvent and LivingTickEvent (posted by LivingEntity.m_8119_).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

/// Nothing reads the entity of a living event (PlayerEvent keeps its player), so it is not kept.
public class LivingEvent extends Event {
    public LivingEvent(LivingEntity entity) {}

    public static class LivingTickEvent extends LivingEvent {
        public LivingTickEvent(LivingEntity entity) { super(entity); }
    }
}
