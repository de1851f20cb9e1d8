// Stand-in for Forge's ModList: the mods counted as loaded, and the files they came from.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraftforge.forgespi.language.IModFileInfo;

public class ModList {
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    /// Optional mods count as loaded when their stand-in class is on the class path.
    private static final Map<String, String> OPTIONAL = Map.of(
            "epicfight_poise", "com.epicfightaddon.api.AnimationPoiseBonuses");
    private static ModList instance;

    private final Set<String> loaded = new HashSet<>(Set.of("minecraft", "forge", "epicfight", "irons_spellbooks"));
    /// modId → the class-path root that holds its META-INF/mods.toml.
    private final Map<String, Path> roots = new LinkedHashMap<>();

    private ModList() {
        ClassLoader loader = ModList.class.getClassLoader();
        try {
            for (URL toml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                Path file = toPath(toml);
                // Only the [[mods]] tables declare mods; [[dependencies.x]] tables name others.
                boolean mods = false;
                for (String line : Files.readAllLines(file)) {
                    if (line.strip().startsWith("[")) mods = line.strip().equals("[[mods]]");
                    Matcher id = MOD_ID.matcher(line);
                    if (mods && id.find()) roots.put(id.group(1), file.getParent().getParent());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        loaded.addAll(roots.keySet());
        OPTIONAL.forEach((id, probe) -> {
            if (loader.getResource(probe.replace('.', '/') + ".class") != null) loaded.add(id);
        });
        // -Dstandin.absent=irons_spellbooks,epicfight_poise takes mods away for a run.
        for (String id : System.getProperty("standin.absent", "").split(",")) loaded.remove(id.trim());
    }

    public static synchronized ModList get() {
        if (instance == null) instance = new ModList();
        return instance;
    }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /// Null for a mod that is not loaded. The mod's own files resolve under its root; any other
    /// mod's through the class path (its stand-in), else to the bare relative path, which is absent.
    public IModFileInfo getModFileById(String modId) {
        if (!isLoaded(modId)) return null;
        return () -> parts -> {
            String name = String.join("/", parts);
            if (roots.containsKey(modId)) return roots.get(modId).resolve(name);
            URL url = ModList.class.getClassLoader().getResource(name);
            return url != null ? toPath(url) : Path.of(name);
        };
    }

    /// The mods found through META-INF/mods.toml, for the loader.
    public Map<String, Path> modRoots() { return roots; }

    /// A file: or jar: URL as a Path (a jar is opened as a zip file system once).
    static Path toPath(URL url) {
        try {
            URI uri = url.toURI();
            if ("jar".equals(uri.getScheme())) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException open) {
                    // already open
                }
            }
            return Path.of(uri);
        } catch (URISyntaxException | IOException e) {
            throw new IllegalStateException("Cannot open " + url, e);
        }
    }
}
