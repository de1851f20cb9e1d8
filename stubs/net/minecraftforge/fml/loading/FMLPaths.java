// Stand-in for Forge's FMLPaths: CONFIGDIR is run/config under the working folder, or -Dstandin.configdir.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    /// Made on first use, as Forge makes it at start.
    public Path get() {
        Path dir = Path.of(System.getProperty("standin.configdir", "run/config")).toAbsolutePath();
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
