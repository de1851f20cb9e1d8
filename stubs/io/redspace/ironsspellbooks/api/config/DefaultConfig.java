// Stand-in for Iron's Spells' DefaultConfig: a spell's default server config.
package io.redspace.ironsspellbooks.api.config;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import net.minecraft.resources.ResourceLocation;

public class DefaultConfig {
    public ResourceLocation schoolResource;
    public boolean enabled = true;
    public double cooldownInSeconds;

    /// The stand-in host reads neither rarity, level cap nor crafting, so they are not kept.
    public DefaultConfig setMinRarity(SpellRarity minRarity) { return this; }

    public DefaultConfig setSchoolResource(ResourceLocation schoolResource) { this.schoolResource = schoolResource; return this; }

    public DefaultConfig setMaxLevel(int maxLevel) { return this; }

    public DefaultConfig setCooldownSeconds(double cooldownInSeconds) { this.cooldownInSeconds = cooldownInSeconds; return this; }

    public DefaultConfig setAllowCrafting(boolean allowCrafting) { return this; }

    public DefaultConfig build() { return this; }
}
