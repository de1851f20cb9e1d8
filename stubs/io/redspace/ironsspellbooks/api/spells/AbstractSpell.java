// Stand-in for Iron's Spells' AbstractSpell (1.20.1-3.4).
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractSpell {
    protected int baseManaCost;
    protected int manaCostPerLevel;
    protected int baseSpellPower;
    protected int spellPowerPerLevel;

    public abstract ResourceLocation getSpellResource();

    public abstract DefaultConfig getDefaultConfig();

    public boolean isEnabled() { return getDefaultConfig().enabled; }

    /// For example base 20 and 5 per level cost 30 at level 3.
    public int getManaCost(int spellLevel) { return baseManaCost + manaCostPerLevel * (spellLevel - 1); }

    /**
     * This reads the default config only, whereas Iron's reads the server spell config, which can
     * override it.
     */
    public int getSpellCooldown() { return (int) (getDefaultConfig().cooldownInSeconds * 20); }

    /// Iron's base check: the spell is off cooldown and the caster has the mana.
    public CastResult canBeCastedBy(int spellLevel, CastSource castSource, MagicData playerMagicData, Player player) {
        if (playerMagicData.isOnCooldown(this, player.m_9236_().m_46467_())) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.irons_spellbooks.cast_error_cooldown"));
        }
        if (playerMagicData.getMana() < getManaCost(spellLevel)) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.irons_spellbooks.cast_error_mana"));
        }
        return new CastResult(CastResult.Type.SUCCESS, null);
    }

    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
    }
}
