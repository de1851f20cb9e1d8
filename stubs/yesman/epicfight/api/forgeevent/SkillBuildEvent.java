// Stand-in for Epic Fight's SkillBuildEvent: the mod-bus event in which mods build their skills.
package yesman.epicfight.api.forgeevent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillBuilder;

public class SkillBuildEvent extends Event {
    private static final Map<ResourceLocation, Skill> SKILLS = new LinkedHashMap<>();

    public ModRegistryWorker createRegistryWorker(String modid) {
        return new ModRegistryWorker(modid);
    }

    /// A built skill by registry name, or null.
    public static Skill getSkill(ResourceLocation name) { return SKILLS.get(name); }

    public static class ModRegistryWorker {
        private final String modid;

        private ModRegistryWorker(String modid) {
            this.modid = modid;
        }

        /// Names the builder modid:name, constructs the skill from it and keeps it.
        public <S extends Skill, B extends SkillBuilder<S>> S build(String name, Function<B, S> constructor, B builder) {
            builder.setRegistryName(new ResourceLocation(modid, name));
            S skill = constructor.apply(builder);
            SKILLS.put(skill.getRegistryName(), skill);
            return skill;
        }
    }
}
