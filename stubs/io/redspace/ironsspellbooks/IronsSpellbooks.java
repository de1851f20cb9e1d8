// Stand-in for Iron's Spells' main class: here only its console commands `wheel` and `spell <id>`.
package io.redspace.ironsspellbooks;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastResult;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class IronsSpellbooks {
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("wheel").executes(c -> wheel(c.getSource())));
        dispatcher.register(Commands.m_82127_("spell").then(Commands.m_82129_("id", StringArgumentType.greedyString())
                .executes(c -> cast(c.getSource(), StringArgumentType.getString(c, "id")))));
    }

    /// Builds the player's wheel and prints each option; returns how many there are.
    private static int wheel(CommandSourceStack source) throws CommandSyntaxException {
        SpellSelectionManager manager = new SpellSelectionManager(source.m_81375_());
        source.m_288197_(() -> Component.m_237113_("Spell wheel: " + manager.getAllSpells().size() + " option(s)"), false);
        for (SpellSelectionManager.SelectionOption option : manager.getAllSpells()) {
            String line = option.slot + "[" + option.localSlotIndex + "] "
                    + option.spellData.getSpell().getSpellResource() + " level " + option.spellData.getLevel();
            source.m_288197_(() -> Component.m_237113_(line), false);
        }
        return manager.getAllSpells().size();
    }

    /// Casts at level 1 as the wheel does: the spell-book check first; on success mana is spent, the
    /// spell cast and its cooldown started.
    private static int cast(CommandSourceStack source, String id) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        AbstractSpell spell = Registry.byKey(SpellRegistry.SPELL_REGISTRY_KEY).m_7745_(new ResourceLocation(id));
        if (spell == null) {
            source.m_81352_(Component.m_237113_("Unknown spell " + id));
            return 0;
        }
        MagicData data = MagicData.getPlayerMagicData(player);
        CastResult result = spell.canBeCastedBy(1, CastSource.SPELLBOOK, data, player);
        if (!result.isSuccess()) {
            source.m_81352_(result.message != null ? result.message : Component.m_237113_("Cannot cast " + id));
            return 0;
        }
        data.setMana(data.getMana() - spell.getManaCost(1));
        spell.onCast(player.m_284548_(), 1, player, CastSource.SPELLBOOK, data);
        data.addCooldown(spell, player.m_284548_().m_46467_() + spell.getSpellCooldown());
        source.m_288197_(() -> Component.m_237113_("Cast " + id), false);
        return 1;
    }
}
