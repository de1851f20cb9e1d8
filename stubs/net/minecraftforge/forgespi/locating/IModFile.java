// Stand-in for Forge's IModFile.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /// The path of a file inside the mod, e.g. ("assets", "x", "a.json") → <root>/assets/x/a.json; it may not exist.
    Path findResource(String... path);
}
