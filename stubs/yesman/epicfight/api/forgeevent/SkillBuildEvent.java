// Stand-in for Epic Fight's SkillBuildEvent: the mod-bus event in which mods build their skills.
package yesman.epicfight.api.forgeevent;

import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillBuilder;

public class SkillBuildEvent extends Event {
    public ModRegistryWorker createRegistryWorker(String modid) {
        return new ModRegistryWorker(modid);
    }

    public static class ModRegistryWorker {
        private final String modid;

        private ModRegistryWorker(String modid) {
            this.modid = modid;
        }

        /// Names the builder modid:name and constructs the skill from it.
        public <S extends Skill, B extends SkillBuilder<S>> S build(String name, Function<B, S> constructor, B builder) {
            builder.setRegistryName(new ResourceLocation(modid, name));
            return constructor.apply(builder);
        }
    }
}
