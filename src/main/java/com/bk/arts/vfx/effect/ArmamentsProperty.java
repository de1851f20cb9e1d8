package com.bk.arts.vfx.effect;

import java.lang.reflect.Method;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/// Optional bridge to the Armaments (er_animations) weapon properties, reached by reflection so
/// the mod runs without it. Both lookups return null when the mod or its API is absent.
public final class ArmamentsProperty {
    private static final String API = "com.er.weapon.ArmamentProperties";
    private static Method legendaryWake, propertyId;
    private static boolean probed;

    private ArmamentsProperty() {}

    /** The wake key a legendary weapon carries ("fiery", "holy", ...), or null. */
    public static String legendaryWakeOf(ItemStack stack) {
        return call(0, stack);
    }

    /** The reforge property id of the stack ("storm", "occult", ...), or null when it has none. */
    public static String idOf(ItemStack stack) {
        return call(1, stack);
    }

    private static synchronized String call(int which, ItemStack stack) {
        if (!probed) {
            probed = true;
            try {
                if (ModList.get().isLoaded("er_animations")) {
                    Class<?> api = Class.forName(API, false, ArmamentsProperty.class.getClassLoader());
                    legendaryWake = api.getMethod("legendaryWake", ItemStack.class);
                    propertyId = api.getMethod("propertyId", ItemStack.class);
                }
            } catch (ReflectiveOperationException | LinkageError absent) {
                legendaryWake = propertyId = null;
            }
        }
        Method method = which == 0 ? legendaryWake : propertyId;
        if (method == null || stack == null) return null;
        try {
            return method.invoke(null, stack) instanceof String value ? value : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failed) {
            return null;
        }
    }
}
