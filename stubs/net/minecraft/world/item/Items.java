// Stand-in for Minecraft's Items (1.20.1, SRG names): air and the vanilla swords.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_42420_ = register("wooden_sword", new SwordItem(3, new Item.Properties()));
    public static final Item f_42425_ = register("stone_sword", new SwordItem(4, new Item.Properties()));
    public static final Item f_42430_ = register("golden_sword", new SwordItem(3, new Item.Properties()));
    public static final Item f_42383_ = register("iron_sword", new SwordItem(5, new Item.Properties()));
    public static final Item f_42388_ = register("diamond_sword", new SwordItem(6, new Item.Properties()));
    public static final Item f_42393_ = register("netherite_sword", new SwordItem(7, new Item.Properties()));

    private static Item register(String id, Item item) {
        Registry.byKey(Registries.f_256913_).register(new ResourceLocation(id), item);
        return item;
    }
}
