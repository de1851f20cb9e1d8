// Stand-in for Minecraft's dedicated-server Main: loads the mod, starts a server with Dev and the client, and runs the console.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import io.redspace.ironsspellbooks.IronsSpellbooks;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.server.ServerLifecycleHooks;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class Main {
    private static boolean loaded;

    /// Loads the mod once per JVM, then starts a fresh server with Dev logged in and the client view on.
    public static synchronized MinecraftServer boot() {
        if (!loaded) {
            loaded = true;
            ModLoader.load();
        }
        MinecraftServer server = new MinecraftServer();
        ServerLifecycleHooks.handleServerStarting(server);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.dispatcher()));
        hostCommands(server.dispatcher());
        if (ModList.get().isLoaded("irons_spellbooks")) IronsSpellbooks.registerCommands(server.dispatcher());
        ServerPlayer dev = server.login("Dev");
        dev.m_6034_(0, 0, 0);
        dev.m_146922_(0);   // yaw 0 faces south (+z)
        dev.m_146926_(0);
        Minecraft.start(server, dev);
        return server;
    }

    public static void stop(MinecraftServer server) {
        ServerLifecycleHooks.handleServerStopped(server);
    }

    /// One command a line, run as Dev (a leading '/' is optional); `stop` or the end of input stops.
    public static void main(String[] args) throws IOException {
        MinecraftServer server = boot();
        ServerPlayer dev = server.players().get(0);
        System.out.println("[console] Dev is at 0 0 0; type commands, `stop` to end");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.equals("stop") || line.equals("/stop")) break;
            if (!line.isEmpty()) server.runCommand(dev, line);
        }
        stop(server);
    }

    private static void hostCommands(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("give").then(Commands.m_82129_("item", StringArgumentType.greedyString()).executes(c -> {
            // "minecraft:iron_sword{key:\"value\"}": the id, then an optional tag in TagParser's form.
            String raw = StringArgumentType.getString(c, "item");
            int brace = raw.indexOf('{');
            ResourceLocation id = new ResourceLocation((brace < 0 ? raw : raw.substring(0, brace)).strip());
            Item item = BuiltInRegistries.f_257033_.m_7745_(id);
            if (item == null) return fail(c, "Unknown item " + id);
            ItemStack stack = new ItemStack(item);
            if (brace >= 0) stack.m_41751_(TagParser.m_129359_(raw.substring(brace)));
            // Replaces whatever the main hand holds; vanilla give takes targets and an optional
            // count and adds the stack to the inventory.
            c.getSource().m_81375_().m_21008_(InteractionHand.MAIN_HAND, stack);
            return ok(c, "Gave " + raw + " to the main hand");
        })));
        // The entity id holds a ':', which an unquoted Brigadier word does not take, so the line is split here.
        d.register(Commands.m_82127_("summon").then(Commands.m_82129_("args", StringArgumentType.greedyString()).executes(c -> {
            String[] a = StringArgumentType.getString(c, "args").split("\\s+");
            EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(a[0]));
            if (type == null) return fail(c, "Unknown entity " + a[0]);
            double[] at = new double[3];
            try {
                // All three coordinates are required here, and a relative ~ value fails to parse;
                // vanilla summon defaults to the caller's position.
                for (int i = 0; i < 3; i++) at[i] = Double.parseDouble(a[i + 1]);
            } catch (RuntimeException bad) {
                return fail(c, "Usage: summon <entity> <x> <y> <z>");
            }
            Entity e = type.m_20615_(c.getSource().m_81375_().m_284548_());
            e.m_6034_(at[0], at[1], at[2]);
            e.m_9236_().m_7967_(e);
            return ok(c, "Summoned " + a[0] + " #" + e.m_19879_());
        })));
        // Only absolute coordinates for the caller; vanilla tp also takes targets, relative ~
        // values and other entities as destinations.
        d.register(Commands.m_82127_("tp").then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                .then(Commands.m_82129_("y", DoubleArgumentType.doubleArg()).then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                        .executes(c -> teleport(c, false))
                        .then(Commands.m_82129_("yaw", DoubleArgumentType.doubleArg()).then(Commands.m_82129_("pitch", DoubleArgumentType.doubleArg())
                                .executes(c -> teleport(c, true))))))));
        d.register(Commands.m_82127_("setblock").then(Commands.m_82129_("x", IntegerArgumentType.integer())
                .then(Commands.m_82129_("y", IntegerArgumentType.integer()).then(Commands.m_82129_("z", IntegerArgumentType.integer())
                        .then(Commands.m_82129_("block", StringArgumentType.greedyString()).executes(c -> {
                            BlockPos pos = new BlockPos(IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "y"),
                                    IntegerArgumentType.getInteger(c, "z"));
                            // Only a plain id is taken; block properties or tags written as in
                            // vanilla's setblock make the location constructor throw.
                            ResourceLocation block = new ResourceLocation(StringArgumentType.getString(c, "block").strip());
                            c.getSource().m_81375_().m_284548_().setBlock(pos, block);
                            return ok(c, "Set " + block + " at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
                        }))))));
        d.register(Commands.m_82127_("tick").executes(c -> tick(c, 1))
                .then(Commands.m_82129_("n", IntegerArgumentType.integer(1)).executes(c -> tick(c, IntegerArgumentType.getInteger(c, "n")))));
        d.register(Commands.m_82127_("sneak")
                .then(Commands.m_82127_("on").executes(c -> sneak(c, true)))
                .then(Commands.m_82127_("off").executes(c -> sneak(c, false))));
        d.register(Commands.m_82127_("status").executes(Main::status));
    }

    private static int teleport(CommandContext<CommandSourceStack> c, boolean turn) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        p.m_6034_(DoubleArgumentType.getDouble(c, "x"), DoubleArgumentType.getDouble(c, "y"), DoubleArgumentType.getDouble(c, "z"));
        if (turn) {
            p.m_146922_((float) DoubleArgumentType.getDouble(c, "yaw"));
            p.m_146926_((float) DoubleArgumentType.getDouble(c, "pitch"));
        }
        return ok(c, String.format("Dev at %.2f %.2f %.2f facing %.1f %.1f", p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_()));
    }

    private static int tick(CommandContext<CommandSourceStack> c, int n) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        for (int i = 0; i < n; i++) server.tickServer();
        return ok(c, "Ran " + n + " tick" + (n == 1 ? "" : "s"));
    }

    private static int sneak(CommandContext<CommandSourceStack> c, boolean on) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        c.getSource().m_81375_().m_20260_(on);
        return ok(c, "Sneaking " + (on ? "on" : "off"));
    }

    /// One line per living entity (Dev first, as the first one added), then the client's counts.
    private static int status(CommandContext<CommandSourceStack> c) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        int living = 0;
        for (Entity e : c.getSource().m_81375_().m_284548_().entities()) {
            if (!(e instanceof LivingEntity l)) continue;
            living++;
            String anim = "-";
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(l, LivingEntityPatch.class);
            if (patch != null) {
                AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
                anim = player.isEmpty() ? "none" : player.getAnimation().registryName() + String.format(" %.2fs", player.getElapsedTime());
            }
            ok(c, String.format("#%d %s at %.2f %.2f %.2f health %.1f animation %s", l.m_19879_(),
                    BuiltInRegistries.f_256780_.m_7981_(l.m_6095_()), l.m_20185_(), l.m_20186_(), l.m_20189_(), l.m_21223_(), anim));
        }
        Minecraft client = Minecraft.m_91087_();
        if (client != null) {
            int entities = 0;
            for (Entity e : client.f_91073_.entities()) entities++;
            ok(c, "client: " + entities + " entities, " + client.particleCount() + " particles, " + client.soundCount()
                    + " sounds, " + client.vertexCount() + " vertices");
        }
        return living;
    }

    private static int ok(CommandContext<CommandSourceStack> c, String text) {
        c.getSource().m_288197_(() -> Component.m_237113_(text), false);
        return 1;
    }

    private static int fail(CommandContext<CommandSourceStack> c, String text) {
        c.getSource().m_81352_(Component.m_237113_(text));
        return 0;
    }
}
