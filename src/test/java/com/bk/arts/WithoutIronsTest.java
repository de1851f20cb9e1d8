/*
 * Boots a Console with irons_spellbooks absent and checks that the mod adds no spells, that a
 * stamped sword gives Dev none, that the scroll model stays plain, and that a roster stage still
 * damages a zombie.
 */
package com.bk.arts;

import static org.junit.jupiter.api.Assertions.*;

import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.ModList;
import org.junit.jupiter.api.Test;

/** Job 1 without Iron's (own JVM, -Dstandin.absent=irons_spellbooks): no spells, wheel hook or scroll models. */
class WithoutIronsTest {
    @Test
    void loadsWithoutSpellsWheelHookOrScrollModels() {
        // Fails at once if this JVM has Iron's loaded, since every later check would then prove
        // nothing.
        assertFalse(ModList.get().isLoaded("irons_spellbooks"));
        // try-with-resources stops the server even when an assertion fails.
        try (Console console = new Console()) {
            assertTrue(SpellRegistry.REGISTRY.get().getKeys().stream().noneMatch(k -> k.m_135827_().equals("bks_weapon_arts")));
            console.run("give minecraft:iron_sword{bk_art:\"bks_weapon_arts:gold_breaker\"}");
            assertTrue(new SpellSelectionManager(console.dev).getAllSpells().isEmpty());
            assertInstanceOf(ModelManager.Plain.class, Minecraft.m_91087_().m_91304_()
                    .m_119422_(new ModelResourceLocation("bks_weapon_arts", "art_scroll", "inventory")));
            // The rest of the mod runs: a roster stage still hurts what it reaches.
            console.run("summon minecraft:zombie 0 0 2");
            LivingEntity zombie = (LivingEntity) console.server.m_129783_().m_6815_(2);
            assertTrue(console.run("bkartroster play gold_breaker attack1").contains("Playing"));
            // Thirty ticks give the stage time to reach the zombie before its health is checked.
            console.tick(30);
            assertTrue(zombie.m_21223_() < 20.0F);
        }
    }
}
