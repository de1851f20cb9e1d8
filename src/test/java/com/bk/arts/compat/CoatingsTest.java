package com.bk.arts.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.arts.Console;
import com.bk.arts.vfx.effect.RosterEffectBindings;

import java.nio.file.Files;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

/** Job 15: weapon coatings on a weapon-art cast, on the mod's clip start and by COATING choices; the coating cache. */
class CoatingsTest {
    static Console console;

    @BeforeAll
    static void start() {
        console = new Console();
    }

    @AfterAll
    static void stop() throws Exception {
        console.close();
        Files.deleteIfExists(RosterEffectBindings.configPath());
    }

    static CompoundTag tag() {
        CompoundTag tag = console.dev.m_21205_().m_41783_();
        return tag == null ? new CompoundTag() : tag;
    }

    @Test
    void castsClipStartsAndCoatingChoicesCoatOncePerGeneration() throws Exception {
        // A built-in art coats with the held weapon's own element.
        console.run("give minecraft:iron_sword{er_property:\"fiery\"}");
        assertTrue(console.run("spell bks_weapon_arts:judgement_cut").contains("Cast"));
        console.tick(1);
        assertEquals("fire", tag().m_128461_("coating"));

        // Gold Breaker's clip coats holy as it starts; its holy wave later in the clip coats nothing new, and
        // the end stage coats again only when its explosion fires in that new animation.
        console.run("give minecraft:iron_sword{bk_art:\"bks_weapon_arts:gold_breaker\"}");
        console.run("spell bks_weapon_arts:gold_breaker");
        console.tick(1);
        assertEquals("holy", tag().m_128461_("coating"));
        int started = tag().m_128451_("coating_time");
        console.tick(10);
        assertEquals(started, tag().m_128451_("coating_time"));
        console.tick(30);
        assertTrue(tag().m_128451_("coating_time") > started);

        // The end stage coats nothing as it starts; a COATING choice on it does at its event.
        Files.writeString(RosterEffectBindings.configPath(), "{\"selections\":[{\"clip\":"
                + "\"biped_weapon_skill_gold_breaker_attack1_end\",\"sourceEvent\":12,\"effects\":[{\"type\":\"COATING\",\"school\":\"FROST\"}]}]}");
        assertTrue(console.run("bkarteffects reload").contains("Loaded 1 "));
        console.run("give minecraft:iron_sword");
        console.run("bkartroster play gold_breaker attack1_end");
        console.tick(1);
        assertFalse(tag().m_128441_("coating"));
        console.tick(5);
        assertEquals("frost", tag().m_128461_("coating"));

        // A frost charge whose school resolves to nothing casts nothing and coats nothing.
        Files.writeString(RosterEffectBindings.configPath(), "{\"selections\":[{\"clip\":"
                + "\"biped_weapon_skill_divine_beast_frost_stomp_attack1\",\"sourceEvent\":18,\"effects\":[{\"type\":\"FROST_CHARGE\"}]}]}");
        console.run("bkarteffects reload");
        console.run("give minecraft:iron_sword");
        console.run("bkartroster play divine_beast_frost_stomp attack1");
        assertFalse(console.tick(40).contains("error"));
        assertFalse(tag().m_128441_("coating"));
        Files.delete(RosterEffectBindings.configPath());
        console.run("bkarteffects reload");
    }

    @Test
    void coatingKindsAndTheirCache() {
        assertEquals("fire", WeaponArtCoatings.coating("FIERY"));
        assertEquals("lightning", WeaponArtCoatings.coating("storm"));
        assertEquals("sculk", WeaponArtCoatings.coating("dark"));
        assertEquals("death", WeaponArtCoatings.coating("destined_death"));
        assertNull(WeaponArtCoatings.coating("wind"));
        assertNull(WeaponArtCoatings.coating(null));

        console.tick(60);
        console.run("give minecraft:iron_sword");
        assertFalse(WeaponArtCoatings.apply(console.dev, "wind"));
        assertFalse(tag().m_128441_("coating"));
        assertTrue(WeaponArtCoatings.apply(console.dev, "fire"));
        int first = tag().m_128451_("coating_time");
        console.tick(2);
        // Same weapon, animation generation and kind: no second coating.
        tag().m_128473_("coating");
        assertTrue(WeaponArtCoatings.apply(console.dev, "fiery"));
        assertFalse(tag().m_128441_("coating"));
        // Another kind coats again, and so does the same kind in a new animation or on a new weapon.
        assertTrue(WeaponArtCoatings.apply(console.dev, "frost"));
        assertEquals("frost", tag().m_128461_("coating"));
        assertTrue(tag().m_128451_("coating_time") > first);
        EpicFightCapabilities.getEntityPatch(console.dev, LivingEntityPatch.class).applyStun(StunType.SHORT, 0.5F);
        tag().m_128473_("coating");
        assertTrue(WeaponArtCoatings.apply(console.dev, "frost"));
        assertEquals("frost", tag().m_128461_("coating"));
        ItemStack old = console.dev.m_21205_();
        console.run("give minecraft:iron_sword");
        assertTrue(WeaponArtCoatings.apply(console.dev, "frost"));
        assertEquals("frost", tag().m_128461_("coating"));
        assertNotSame(old, console.dev.m_21205_());
    }
}
