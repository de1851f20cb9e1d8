// Stand-in for Forge's mod loading: finds the mod (mods.toml + @Mod), builds it and fires the lifecycle of CONTRACT.md.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.forgeevent.SkillBuildEvent;

public class ModLoader {
    public static void load() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        Map<String, Path> mods = ModList.get().modRoots();
        if (mods.isEmpty()) System.out.println("[loader] no META-INF/mods.toml on the class path: no mod loaded");
        for (Map.Entry<String, Path> mod : mods.entrySet()) {
            String id = mod.getKey();
            List<Class<?>> annotated = scan(mod.getValue());
            boolean built = false;
            for (Class<?> c : annotated) {
                Mod entry = c.getAnnotation(Mod.class);
                if (entry == null || !entry.value().equals(id)) continue;
                try {
                    c.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot construct mod " + id, e.getCause() != null ? e.getCause() : e);
                }
                built = true;
            }
            if (!built) System.out.println("[loader] no @Mod(\"" + id + "\") class under " + mod.getValue());
            // Every subscriber of the mod, CLIENT ones too: the client always runs in this process.
            for (Class<?> c : annotated) {
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub == null || !sub.modid().isEmpty() && !sub.modid().equals(id)) continue;
                MinecraftForge.EVENT_BUS.register(c);
            }
        }
        // Forge posts one RegisterEvent per registry, each carrying its registry key; here a
        // single keyless event is posted once.
        modBus.post(new RegisterEvent());
        modBus.post(new AnimationManager.AnimationRegistryEvent());
        stage(modBus, new FMLCommonSetupEvent());
        modBus.post(new RegisterParticleProvidersEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new ModelEvent.RegisterAdditional());
        modBus.post(new ModelEvent.ModifyBakingResult());
        modBus.post(new SkillBuildEvent());
        stage(modBus, new FMLLoadCompleteEvent());
    }

    /**
     * Forge dispatches these stage events to mods on worker threads and then runs the enqueued
     * work on the main thread; here the post and the work both run in turn on the caller's thread.
     */
    private static void stage(IEventBus bus, ParallelDispatchEvent event) {
        bus.post(event);
        event.runQueuedWork();
    }

    /// The classes under <root>/com whose class file names an annotation of @Mod: a plain search
    /// of the constant pool, so only those classes get loaded (without running their initialisers).
    private static List<Class<?>> scan(Path root) {
        List<Class<?>> found = new ArrayList<>();
        Path com = root.resolve("com");
        // Only classes under com are searched, unlike Forge, which scans every class of the mod
        // file.
        if (!Files.isDirectory(com)) return found;
        try (Stream<Path> files = Files.walk(com)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                if (!bytes.contains("Lnet/minecraftforge/fml/common/Mod")) continue;
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                found.add(Class.forName(name.substring(0, name.length() - 6), false, ModLoader.class.getClassLoader()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }
}
