package com.bk.arts.client;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.arts.Console;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 25-26: the art loops play while their clips play and fade after; a stamped scroll shows its school's model. */
class ClientAudioAndModelsTest {
    static Console c;
    static Minecraft mc;

    @BeforeAll static void boot() { c = new Console(); mc = Minecraft.m_91087_(); }
    @AfterAll static void stop() { c.close(); }

    /** The client's sound count on each of the 45 ticks after the art's entry stage starts. */
    static List<Integer> sounds(String art) {
        for (int i = 0; i < 100 && mc.soundCount() > 0; i++) c.server.tickServer();
        c.run("give minecraft:iron_sword{bk_art:\"bks_weapon_arts:" + art + "\"}");
        c.run("bkartroster play " + art + " attack1");
        List<Integer> counts = new ArrayList<>();
        for (int i = 0; i < 45; i++) {
            c.server.tickServer();
            counts.add(mc.soundCount());
        }
        return counts;
    }

    @Test
    void artLoopsPlayWhileTheirClipsPlayAndFadeAfter() {
        // Thundercloud: its flight loop from release 0.4 s to 1.35 s, with the lightning trail voice of its slash look.
        List<Integer> thundercloud = sounds("thundercloud_form");
        assertEquals(0, thundercloud.get(5), thundercloud.toString());
        assertEquals(2, thundercloud.get(12), thundercloud.toString());
        assertEquals(0, thundercloud.get(40), thundercloud.toString());
        // Frost Stomp: the charge pulse from 0.2 s to 1.25 s keeps one frost voice.
        List<Integer> frostStomp = sounds("divine_beast_frost_stomp");
        assertEquals(1, frostStomp.get(15), frostStomp.toString());
        assertEquals(0, frostStomp.get(40), frostStomp.toString());
        // Gold Breaker: a holy trail for 10 ticks from 0.4 s.
        List<Integer> goldBreaker = sounds("gold_breaker");
        assertEquals(1, goldBreaker.get(12), goldBreaker.toString());
        assertEquals(0, goldBreaker.get(30), goldBreaker.toString());
    }

    static ResourceLocation shown(String give) {
        c.run("give " + give);
        BakedModel scroll = mc.m_91304_().m_119422_(new ModelResourceLocation("bks_weapon_arts", "art_scroll", "inventory"));
        BakedModel shown = scroll.m_7343_().m_173464_(scroll, c.dev.m_21205_(), mc.f_91073_, mc.f_91074_, 0);
        return ((ModelManager.Plain) shown).location();
    }

    @Test
    void stampedArtScrollShowsItsSchoolsIronsScroll() {
        assertEquals(new ResourceLocation("irons_spellbooks", "item/scroll_holy"),
                shown("bks_weapon_arts:art_scroll{bk_art:\"bks_weapon_arts:gold_breaker\"}"));
        assertEquals(new ResourceLocation("irons_spellbooks", "item/scroll_evocation"),
                shown("bks_weapon_arts:art_scroll{bk_art:\"bks_weapon_arts:waterfowl_dance\"}"));
        assertEquals(new ModelResourceLocation("bks_weapon_arts", "art_scroll", "inventory"), shown("bks_weapon_arts:art_scroll"));
        assertEquals(new ModelResourceLocation("bks_weapon_arts", "art_scroll", "inventory"),
                shown("bks_weapon_arts:art_scroll{bk_art:\"bks_weapon_arts:no_such_art\"}"));
    }
}
