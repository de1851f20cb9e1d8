package com.bk.arts.scroll;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The art scroll: a plain item that carries an art stamp and, with Iron's, wears its school's scroll model. */
public final class ArtScrolls {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "bks_weapon_arts");
    public static final RegistryObject<Item> ART_SCROLL =
            ITEMS.register("art_scroll", () -> new Item(new Item.Properties().m_41487_(1)));

    private ArtScrolls() {}

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
