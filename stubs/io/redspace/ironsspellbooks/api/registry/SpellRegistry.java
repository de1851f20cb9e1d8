// Stand-in for Iron's Spells' SpellRegistry: the spell registry, filled by mods' DeferredRegisters.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;

/**
 * Unlike Iron's Spells, this registers no spells of its own.
 */
public class SpellRegistry {
    public static final ResourceKey<Registry<AbstractSpell>> SPELL_REGISTRY_KEY =
            ResourceKey.m_135788_(new ResourceLocation("irons_spellbooks", "spells"));
    private static final IForgeRegistry<AbstractSpell> VIEW = new ForgeRegistry<>(SPELL_REGISTRY_KEY);
    public static final Supplier<IForgeRegistry<AbstractSpell>> REGISTRY = () -> VIEW;
}
