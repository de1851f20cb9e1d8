// Stand-in for Minecraft's Items (1.20.1, SRG names): air and two vanilla swords.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    /**
     * Plain Item; Minecraft's air is an AirItem for the air block.
     */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_42383_ = register("iron_sword", new SwordItem(5, new Item.Properties()));
    public static final Item f_42388_ = register("diamond_sword", new SwordItem(6, new Item.Properties()));

    private static Item register(String id, Item item) {
        Registry.byKey(Registries.f_256913_).register(new ResourceLocation(id), item);
        return item;
    }
}
