package com.bk.arts;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.compat.RosterProtection;
import com.bk.arts.compat.irons.IronsArtIntegration;
import com.bk.arts.portable.PortableArts;
import com.bk.arts.scroll.ArtScrolls;
import com.bk.arts.vfx.Sfx;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.registry.WAEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod: wires its registries, network channel, skills, animations and setup onto the mod bus. */
@Mod("bks_weapon_arts")
public final class BKWeaponArts {
    public static final Logger LOGGER = LoggerFactory.getLogger("bks_weapon_arts");

    public BKWeaponArts() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        WAEntities.register(bus);
        Sfx.register(bus);
        ArtScrolls.register(bus);
        FlightPacket.register();
        bus.addListener(RosterAnimations::register);
        bus.addListener(PortableArts::build);
        // The protection bridge writes into another mod's static API, so it runs on the main thread.
        bus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(RosterProtection::register));
        // Iron's classes load only when Iron's is there.
        if (ModList.get().isLoaded("irons_spellbooks")) IronsArtIntegration.register(bus);
        // Client classes stay out of reach on a dedicated server.
        if (FMLEnvironment.dist == Dist.CLIENT) BKWeaponArtsClient.register(bus);
    }
}
