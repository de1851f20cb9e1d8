package com.bk.arts;

import com.bk.arts.client.IronsScrollAppearance;
import com.bk.arts.vfx.client.FireTrailParticle;
import com.bk.arts.vfx.client.VfxRenderers;
import com.bk.arts.vfx.flight.FlightClient;
import com.bk.arts.vfx.registry.WAEntities;

import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/** The client half of the mod-bus wiring: particle providers, scroll models and entity renderers. */
final class BKWeaponArtsClient {
    private BKWeaponArtsClient() {}

    static void register(IEventBus bus) {
        bus.addListener(BKWeaponArtsClient::particles);
        bus.addListener(IronsScrollAppearance::registerModels);
        bus.addListener(IronsScrollAppearance::bake);
        bus.addListener(VfxRenderers::register);
    }

    private static void particles(RegisterParticleProvidersEvent event) {
        FlightClient.registerParticles(event);
        // Every palette trail type, fire among them, draws as a fire-trail particle.
        WAEntities.TRAILS.values().forEach(type -> event.registerSpriteSet(type.get(), FireTrailParticle.Provider::new));
    }
}
