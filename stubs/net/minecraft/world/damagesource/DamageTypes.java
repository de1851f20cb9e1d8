// Stand-in for Minecraft's DamageTypes (1.20.1, SRG names): the vanilla types the mod names, and the
// data loader that reads data/<ns>/damage_type/<path>.json from the class path for the others.
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<DamageType> f_268684_ = Bootstrap.vanilla("fireball", "fireball");
    ResourceKey<DamageType> PLAYER_ATTACK = Bootstrap.vanilla("player_attack", "player");
    ResourceKey<DamageType> MOB_ATTACK = Bootstrap.vanilla("mob_attack", "mob");
    ResourceKey<DamageType> INDIRECT_MAGIC = Bootstrap.vanilla("indirect_magic", "indirectMagic");

    final class Bootstrap {
        static {
            Registry.byKey(Registries.f_268580_).loader = Bootstrap::load;
        }

        private static ResourceKey<DamageType> vanilla(String path, String msgId) {
            ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(path));
            Registry.byKey(Registries.f_268580_).register(key.m_135782_(), new DamageType(msgId));
            return key;
        }

        private static DamageType load(ResourceLocation id) {
            String file = "/data/" + id.m_135827_() + "/damage_type/" + id.m_135815_() + ".json";
            try (InputStream in = DamageTypes.class.getResourceAsStream(file)) {
                if (in == null) return null;
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                // Only message_id is read. The exhaustion, scaling and other fields that a vanilla
                // damage type file carries are ignored, since the record holds nothing more.
                return new DamageType(json.get("message_id").getAsString());
            } catch (IOException e) {
                throw new UncheckedIOException(file, e);
            }
        }
    }
}
