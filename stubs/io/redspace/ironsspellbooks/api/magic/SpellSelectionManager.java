// Stand-in for Iron's Spells' SpellSelectionManager: the spell wheel built for a player.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.spells.SpellData;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class SpellSelectionManager {
    private final List<SelectionOption> options = new ArrayList<>();

    /// The player carries no spell book here, so every option comes from SpellSelectionEvent listeners.
    public SpellSelectionManager(Player player) {
        MinecraftForge.EVENT_BUS.post(new SpellSelectionEvent(player, this));
    }

    public List<SelectionOption> getAllSpells() { return options; }

    public static class SelectionOption {
        public final SpellData spellData;
        public final String slot;
        public final int localSlotIndex;

        public SelectionOption(SpellData spellData, String slot, int localSlotIndex) {
            this.spellData = spellData;
            this.slot = slot;
            this.localSlotIndex = localSlotIndex;
        }
    }

    public static class SpellSelectionEvent extends PlayerEvent {
        private final SpellSelectionManager manager;

        public SpellSelectionEvent(Player player, SpellSelectionManager manager) {
            super(player);
            this.manager = manager;
        }

        public SpellSelectionManager getManager() { return manager; }

        public void addSelectionOption(SpellData spellData, String slotId, int localSlotIndex) {
            manager.options.add(new SelectionOption(spellData, slotId, localSlotIndex));
        }
    }
}
