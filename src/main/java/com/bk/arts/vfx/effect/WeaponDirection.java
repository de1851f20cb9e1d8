/*
 * Computes a unit world-space weapon direction from a living entity's server-side Epic Fight pose
 * and a weapon tip offset, and lets one sampled Frame be pinned per thread so nested effect code
 * reuses it. The tip is looked up in order: the packaged mesh-tip table (main hand only), then the
 * held item's serialized collider, then the item skin's trail file, and each candidate must be
 * finite and non-zero. Any sampling failure is logged once per item and message and rethrown as
 * the stackless Unavailable exception, which available and run turn into false. Inside a with
 * body, resolve returns the pinned frame for the same owner, and otherwise samples and pins the
 * result.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.BKWeaponArts;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.registries.ForgeRegistries;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

/**
 * Weapon direction sampled from the caster's server-side Epic Fight pose.
 * <p>The weapon tip comes from packaged mesh tips, the held item's collider or the
 * item skin's authored trail. If no direction can be verified, the directional
 * effect is omitted instead of falling back to the camera.</p>
 */
public final class WeaponDirection {
    private WeaponDirection() {
    }

    /**
     * Pairs the UUID of the entity a direction was sampled for with that direction; sample always
     * stores a normalized vector here.
     */
    public record Frame(UUID owner, Vec3 direction) {
        /**
         * Returns atan2(-f_82479_, f_82481_) in degrees, in -180..180; for example (0,0,1) gives 0
         * and (1,0,0) gives -90.
         */
        public float yaw() {
            return (float) Math.toDegrees(Math.atan2(-direction.f_82479_, direction.f_82481_));
        }

        public float pitch() {
            // The component is clamped to [-1,1] before asin so rounding just past 1 on a unit
            // vector cannot give NaN; a component of 1 yields -90.
            return (float) Math.toDegrees(-Math.asin(Math.max(-1D, Math.min(1D, direction.f_82480_))));
        }
    }

    /**
     * Frame pinned for the current thread by with, read by current and resolve.
     */
    private static final ThreadLocal<Frame> CURRENT = new ThreadLocal<>();
    /**
     * Set to true only inside with; while it is true, resolve pins each freshly sampled frame into
     * CURRENT.
     */
    private static final ThreadLocal<Boolean> RELEASE = new ThreadLocal<>();
    /**
     * Filled once at class initialization from the bundled JSON; it stays empty when the resource
     * is missing or unreadable.
     */
    private static final Map<ResourceLocation, Vec3> MESH_TIPS = meshTips();
    /**
     * Per-item cache of trail lookups that also stores null results, so a missing or broken skin
     * file is read only once.
     */
    private static final Map<ResourceLocation, Vec3> TRAIL_TIPS = new HashMap<>();
    /**
     * Keys of warnings already logged, so each distinct item and reason is reported once.
     */
    private static final Set<String> WARNED = new HashSet<>();

    public static Frame current() {
        return CURRENT.get();
    }

    public static Frame frame(LivingEntity caster) {
        return resolve(caster.m_20148_(), () -> sample(caster));
    }

    /**
     * A pinned frame is reused only when its owner matches; a frame pinned for another entity is
     * ignored and a new one is sampled. Under with, the new sample replaces CURRENT, so a second
     * call for the same owner in that body skips sampling; with restores the previous frame
     * afterwards.
     */
    static Frame resolve(UUID owner, Supplier<Frame> source) {
        Frame pinned = CURRENT.get();
        if (pinned != null && pinned.owner().equals(owner)) {
            return pinned;
        }

        Frame sampled = source.get();
        if (Boolean.TRUE.equals(RELEASE.get())) {
            CURRENT.set(sampled);
        }
        return sampled;
    }

    public static Frame sample(LivingEntity caster) {
        LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
        // Falls back to the main hand when the entity has no patch or the patch reports no
        // attacking hand.
        InteractionHand hand = patch == null ? InteractionHand.MAIN_HAND : patch.getAttackingHand();
        return sample(caster, hand == null ? InteractionHand.MAIN_HAND : hand);
    }

    public static Frame sample(LivingEntity caster, InteractionHand hand) {
        // The item key is read before the try so the warning can name the item even when sampling
        // fails.
        ResourceLocation item = itemKey(caster, hand);
        try {
            // Throws when the level flag f_46443_ is set, because only the server animator's pose
            // is accepted.
            if (caster.m_9236_().f_46443_) {
                throw new IllegalStateException("server pose required");
            }
            LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
            if (patch == null || patch.getArmature() == null || patch.getServerAnimator() == null) {
                throw new IllegalStateException("Epic Fight server pose unavailable");
            }
            Armature arm = patch.getArmature();
            Joint joint = patch.getParentJointOfHand(hand);
            // The hand's parent joint is unusable when it is missing, empty or the root, so the
            // joint named Tool_L or Tool_R is used instead.
            if (joint == null || joint == Joint.EMPTY || joint == arm.rootJoint) {
                joint = arm.searchJointByName(hand == InteractionHand.OFF_HAND ? "Tool_L" : "Tool_R");
            }
            if (joint == null || joint == Joint.EMPTY) {
                throw new IllegalStateException("weapon attachment unavailable");
            }
            Vec3 tip = verifiedTip(patch, hand);
            // Both the model matrix and the pose use 1F, the current tick's pose, and the world
            // matrix is the model matrix with a 180-degree turn about Y.
            OpenMatrix4f world = new OpenMatrix4f().rotateDeg(180F, Vec3f.Y_AXIS).mulBack(patch.getModelMatrix(1F));
            OpenMatrix4f transform = arm.getBoundTransformFor(patch.getServerAnimator().getPose(1F), joint).mulFront(world);
            return new Frame(caster.m_20148_(), axis(transform, tip));
        } catch (RuntimeException | LinkageError error) {
            // Every runtime or linkage error becomes Unavailable, so callers only need to catch
            // that one type.
            throw unavailable(item, error);
        }
    }

    static ResourceLocation itemKey(LivingEntity caster, InteractionHand hand) {
        return ForgeRegistries.ITEMS.getKey(caster.m_21120_(hand).m_41720_());
    }

    static Vec3 verifiedTip(LivingEntityPatch<?> patch, InteractionHand hand) {
        ResourceLocation item = itemKey(patch.getOriginal(), hand);
        // The suppliers are lazy: the collider is serialized and the skin file read only when the
        // earlier sources give no valid tip.
        return verifiedTip(item, hand, () -> {
            CapabilityItem capability = patch.getHoldingItemCapability(hand);
            Collider collider = capability == null ? null : capability.getWeaponCollider();
            return collider == null ? null : collider.serialize(new CompoundTag());
        }, () -> trailTip(item));
    }

    static Vec3 verifiedTip(ResourceLocation item, InteractionHand hand,
                            Supplier<CompoundTag> collider, Supplier<Vec3> authoredTrail) {
        Vec3 tip = hand == InteractionHand.MAIN_HAND ? MESH_TIPS.get(item) : null;
        if (tip == null) {
            CompoundTag shape = collider.get();
            if (shape != null) {
                // For example, center (0,0,-0.5) with size (0.2,0.2,0.6) gives the tip (0,0,-1.1);
                // a z size within 1E-6 of zero skips the collider.
                ListTag center = shape.m_128437_("center", 6);
                ListTag size = shape.m_128437_("size", 6);
                // Tip sits at the collider's far end along its local -Z axis.
                if (center.size() == 3 && size.size() == 3 && Math.abs(size.m_128772_(2)) > 1E-6) {
                    tip = new Vec3(center.m_128772_(0), center.m_128772_(1),
                            center.m_128772_(2) - Math.abs(size.m_128772_(2)));
                }
            }
        }
        // A mesh or collider tip that fails validTip is replaced by the authored trail tip.
        if (!validTip(tip)) {
            tip = authoredTrail.get();
        }
        if (!validTip(tip)) {
            throw new IllegalStateException("no verified mesh, collider or authored trail tip");
        }
        return tip;
    }

    private static boolean validTip(Vec3 tip) {
        // Rejects null, non-finite vectors and squared lengths below 1E-10, which is lengths below
        // 1E-5.
        return tip != null && Double.isFinite(tip.m_82556_()) && tip.m_82556_() >= 1E-10;
    }

    /**
     * Returns the exception rather than throwing it so callers can write throw unavailable(...).
     * The warning key pairs item and message, so one item failing for two reasons logs twice, and
     * a null item gives the key "null:message".
     */
    static Unavailable unavailable(ResourceLocation item, Throwable error) {
        String key = item + ":" + error.getMessage();
        if (WARNED.add(key)) {
            BKWeaponArts.LOGGER.warn("Weapon direction unavailable for {}: {}; directional effect omitted (no camera fallback)",
                    item, error.toString());
        }
        return new Unavailable();
    }

    public static Vec3 axis(OpenMatrix4f transform, Vec3 tip) {
        // Subtracting the transformed origin cancels the translation, so only the joint's rotation
        // and scale shape the result.
        Vec3 direction = OpenMatrix4f.transform(transform, tip)
                .m_82546_(OpenMatrix4f.transform(transform, Vec3.f_82478_));
        if (!Double.isFinite(direction.m_82556_()) || direction.m_82556_() < 1E-10) {
            throw new IllegalArgumentException("degenerate weapon axis");
        }
        return direction.m_82541_();
    }

    /**
     * Always samples afresh, ignoring any pinned frame, and discards the frame it gets.
     */
    public static boolean available(LivingEntity caster) {
        try {
            sample(caster);
            return true;
        } catch (Unavailable unavailable) {
            return false;
        }
    }

    public static void with(Frame frame, Runnable body) {
        Frame old = CURRENT.get();
        Boolean release = RELEASE.get();
        // Both thread-locals are saved first and restored in finally, and a value that was unset
        // before is removed rather than set to null.
        CURRENT.set(frame);
        RELEASE.set(true);
        try {
            body.run();
        } finally {
            if (old == null) {
                CURRENT.remove();
            } else {
                CURRENT.set(old);
            }
            if (release == null) {
                RELEASE.remove();
            } else {
                RELEASE.set(release);
            }
        }
    }

    /** Runs the body, returning false if the weapon direction was unavailable. */
    public static boolean run(LivingEntity caster, Runnable body) {
        // Only Unavailable is turned into false; any other exception thrown by the body
        // propagates.
        try {
            body.run();
            return true;
        } catch (Unavailable unavailable) {
            return false;
        }
    }

    /**
     * The stack trace and suppression are disabled, so throwing it is cheap and carries no cause;
     * the details are in the warning that unavailable logs. Its private constructor leaves
     * unavailable as the only place that creates it.
     */
    public static final class Unavailable extends RuntimeException {
        private Unavailable() {
            super("Weapon direction unavailable", null, false, false);
        }
    }

    private static JsonObject json(String resource) {
        try (InputStream in = WeaponDirection.class.getResourceAsStream(resource)) {
            // Yields null for a missing resource and, through the catch, for any read or parse
            // error or a non-object top level.
            return in == null ? null : JsonParser
                    .parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception ignored) {
            return null;
        }
    }

    private static Map<ResourceLocation, Vec3> meshTips() {
        Map<ResourceLocation, Vec3> result = new HashMap<>();
        JsonObject json = json("/assets/bks_weapon_arts/weapon_direction_tips.json");
        if (json != null) {
            // Each key is parsed as a ResourceLocation and the first three numbers of its array
            // form the tip; a value that is not such an array throws here during class
            // initialization.
            json.entrySet().forEach(entry -> {
                JsonArray values = entry.getValue().getAsJsonArray();
                result.put(new ResourceLocation(entry.getKey()), new Vec3(values.get(0).getAsDouble(),
                        values.get(1).getAsDouble(), values.get(2).getAsDouble()));
            });
        }
        return result;
    }

    private static Vec3 trailTip(ResourceLocation item) {
        if (item == null) {
            return null;
        }
        // containsKey is used instead of a null check so that cached null results count as hits.
        if (TRAIL_TIPS.containsKey(item)) {
            return TRAIL_TIPS.get(item);
        }
        Vec3 tip = null;
        try {
            // Looks in the mod file whose id is item.m_135827_() for the item_skins JSON named
            // item.m_135815_() plus .json.
            IModFileInfo owner = ModList.get().getModFileById(item.m_135827_());
            if (owner != null) {
                tip = trailTip(owner.getFile().findResource("assets", item.m_135827_(),
                        "item_skins", item.m_135815_() + ".json"));
            }
        } catch (RuntimeException | LinkageError error) {
            // Keyed by exception class, so repeated failures of one kind for one item log once;
            // the null result is still cached below.
            String key = item + ":trail metadata:" + error.getClass().getName();
            if (WARNED.add(key)) {
                BKWeaponArts.LOGGER.warn("Cannot read packaged weapon trail for {}: {}", item, error.toString());
            }
        }
        TRAIL_TIPS.put(item, tip);
        return tip;
    }

    /**
     * Needs trail.end_pos to be an array of exactly three numbers forming a valid tip; anything
     * else, including a missing file or a read or parse error, gives null.
     */
    static Vec3 trailTip(Path path) {
        if (!Files.isRegularFile(path)) {
            return null;
        }
        try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonObject skin = JsonParser.parseReader(reader).getAsJsonObject();
            if (!skin.has("trail") || !skin.getAsJsonObject("trail").has("end_pos")) {
                return null;
            }
            JsonArray endPos = skin.getAsJsonObject("trail").getAsJsonArray("end_pos");
            if (endPos.size() != 3) {
                return null;
            }
            Vec3 tip = new Vec3(endPos.get(0).getAsDouble(), endPos.get(1).getAsDouble(), endPos.get(2).getAsDouble());
            return validTip(tip) ? tip : null;
        } catch (IOException | RuntimeException error) {
            return null;
        }
    }
}
