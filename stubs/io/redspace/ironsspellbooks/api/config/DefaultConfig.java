// Stand-in for Iron's Spells' DefaultConfig: a spell's default server config.
package io.redspace.ironsspellbooks.api.config;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import net.minecraft.resources.ResourceLocation;

public class DefaultConfig {
    public ResourceLocation schoolResource;
    public SpellRarity minRarity;
    public int maxLevel;
    public boolean enabled = true;
    public double cooldownInSeconds;
    public boolean allowCrafting = true;

    public DefaultConfig setMinRarity(SpellRarity minRarity) { this.minRarity = minRarity; return this; }

    public DefaultConfig setSchoolResource(ResourceLocation schoolResource) { this.schoolResource = schoolResource; return this; }

    public DefaultConfig setMaxLevel(int maxLevel) { this.maxLevel = maxLevel; return this; }

    public DefaultConfig setCooldownSeconds(double cooldownInSeconds) { this.cooldownInSeconds = cooldownInSeconds; return this; }

    public DefaultConfig setAllowCrafting(boolean allowCrafting) { this.allowCrafting = allowCrafting; return this; }

    public DefaultConfig build() { return this; }
}
