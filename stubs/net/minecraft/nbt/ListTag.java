// Stand-in for Minecraft's ListTag (1.20.1, SRG names).
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override public int size() { return list.size(); }

    @Override public Tag get(int i) { return list.get(i); }

    @Override public Tag set(int i, Tag tag) { return list.set(i, tag); }

    /**
     * Any tag type is accepted here; vanilla throws when an element's type differs from the
     * list's.
     */
    @Override public void add(int i, Tag tag) { list.add(i, tag); }

    @Override public Tag remove(int i) { return list.remove(i); }

    /// 0 when the entry is not a double, like vanilla.
    public double m_128772_(int i) {
        return i < list.size() && list.get(i) instanceof DoubleTag d ? d.m_8103_().doubleValue() : 0.0;
    }

    @Override public byte m_7060_() { return 9; }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (Tag t : list) b.append(b.length() > 1 ? "," : "").append(t);
        return b.append(']').toString();
    }
}
