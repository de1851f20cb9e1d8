// Stand-in for Iron's Spells' MagicData: an entity's mana and spell cooldowns.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;

public class MagicData {
    private static final Map<LivingEntity, MagicData> DATA = new WeakHashMap<>();

    private float mana = 100F;
    /// Game time at which each spell's cooldown ends.
    private final Map<AbstractSpell, Long> cooldownEnds = new HashMap<>();

    /// Made on first use, with full mana (100).
    public static MagicData getPlayerMagicData(LivingEntity entity) {
        return DATA.computeIfAbsent(entity, e -> new MagicData());
    }

    public float getMana() { return mana; }

    public void setMana(float mana) { this.mana = mana; }

    public boolean isOnCooldown(AbstractSpell spell, long gameTime) { return cooldownEnds.getOrDefault(spell, 0L) > gameTime; }

    public void addCooldown(AbstractSpell spell, long endGameTime) { cooldownEnds.put(spell, endGameTime); }
}
