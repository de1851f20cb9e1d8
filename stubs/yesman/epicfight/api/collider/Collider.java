// Stand-in for Epic Fight's Collider (an oriented box): a weapon's hit box in its joint's space.
package yesman.epicfight.api.collider;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.phys.Vec3;

public class Collider {
    private final Vec3 center;
    /// Half extents along x, y and z.
    private final Vec3 size;

    public Collider(Vec3 center, Vec3 size) {
        this.center = center;
        this.size = size;
    }

    /// Writes "center" and "size" as lists of three doubles.
    public CompoundTag serialize(CompoundTag tag) {
        tag.m_128365_("center", list(center));
        tag.m_128365_("size", list(size));
        return tag;
    }

    private static ListTag list(Vec3 vec) {
        ListTag list = new ListTag();
        list.add(DoubleTag.m_128500_(vec.f_82479_));
        list.add(DoubleTag.m_128500_(vec.f_82480_));
        list.add(DoubleTag.m_128500_(vec.f_82481_));
        return list;
    }
}
