// Stand-in for Minecraft's Level (1.20.1, SRG names): a flat world (solid below y 0 and where
// setBlock placed a block) holding entities; the getter interfaces' queries live here.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level {
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    public final boolean f_46443_;
    private static final ResourceLocation AIR = new ResourceLocation("air");
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, ResourceLocation> blocks = new HashMap<>();
    private final DamageSources damageSources = new DamageSources(RegistryAccess.BUILTIN);
    private int nextId = 1;
    private long gameTime;

    protected Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    public boolean m_5776_() { return f_46443_; }

    public long m_46467_() { return gameTime; }

    public void setGameTime(long time) { gameTime = time; }

    public RegistryAccess m_9598_() { return RegistryAccess.BUILTIN; }

    public DamageSources m_269111_() { return damageSources; }

    public boolean m_46805_(BlockPos pos) { return true; }

    /// Places a block by id ("minecraft:air" clears the spot); every placed block is a full solid cube.
    public void setBlock(BlockPos pos, ResourceLocation block) {
        if (block.equals(AIR)) blocks.remove(pos);
        else blocks.put(pos, block);
    }

    public boolean isSolid(int x, int y, int z) { return y < 0 || blocks.containsKey(new BlockPos(x, y, z)); }

    // ---- entities

    /// The server numbers new entities from 1; a client mirror keeps the id its copy was given.
    public boolean m_7967_(Entity entity) {
        if (!f_46443_) entity.m_20234_(nextId++);
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    /// The live entities, in the order they were added (a copy, safe to change the level while iterating).
    public List<Entity> entities() {
        entities.values().removeIf(Entity::m_213877_);
        return new ArrayList<>(entities.values());
    }

    public Entity m_6815_(int id) {
        Entity e = entities.get(id);
        return e == null || e.m_213877_() ? null : e;
    }

    public Entity m_8791_(UUID uuid) {
        for (Entity e : entities()) if (e.m_20148_().equals(uuid)) return e;
        return null;
    }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof Player p) players.add(p);
        return players;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities())
            if (type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        return found;
    }

    // ---- blocks

    /// Walks the voxels the segment crosses (Amanatides-Woo) and stops in the first solid one.
    /// From (0.5, 2, 0.5) to (0.5, -2, 0.5) it crosses y 1 and 0 and hits the top of block y -1 at (0.5, 0, 0.5).
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 a = context.m_45702_(), b = context.m_45693_(), d = b.m_82546_(a);
        int[] cell = {floor(a.f_82479_), floor(a.f_82480_), floor(a.f_82481_)}, step = new int[3];
        double[] start = {a.f_82479_, a.f_82480_, a.f_82481_}, delta = {d.f_82479_, d.f_82480_, d.f_82481_};
        double[] next = new double[3], per = new double[3];
        for (int i = 0; i < 3; i++) {
            step[i] = delta[i] > 0 ? 1 : delta[i] < 0 ? -1 : 0;
            per[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(delta[i]);
            next[i] = step[i] > 0 ? (cell[i] + 1 - start[i]) * per[i] : step[i] < 0 ? (start[i] - cell[i]) * per[i] : per[i];
        }
        if (isSolid(cell[0], cell[1], cell[2]))
            return new BlockHitResult(a, Direction.m_122372_(-d.f_82479_, -d.f_82480_, -d.f_82481_));
        while (true) {
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            double t = next[axis];
            if (t > 1.0) break;
            cell[axis] += step[axis];
            next[axis] += per[axis];
            if (isSolid(cell[0], cell[1], cell[2])) {
                Direction face = switch (axis) {
                    case 0 -> step[0] > 0 ? Direction.WEST : Direction.EAST;
                    case 1 -> step[1] > 0 ? Direction.DOWN : Direction.UP;
                    default -> step[2] > 0 ? Direction.NORTH : Direction.SOUTH;
                };
                return new BlockHitResult(a.m_82549_(d.m_82490_(t)), face);
            }
        }
        return BlockHitResult.m_82426_(b, Direction.m_122372_(d.f_82479_, d.f_82480_, d.f_82481_));
    }

    /// The unit box of each solid block that meets the box.
    public Iterable<VoxelShape> m_186434_(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = floor(box.f_82288_); x <= floor(box.f_82291_); x++)
            for (int y = floor(box.f_82289_); y <= floor(box.f_82292_); y++)
                for (int z = floor(box.f_82290_); z <= floor(box.f_82293_); z++) {
                    AABB cube = new AABB(x, y, z, x + 1, y + 1, z + 1);
                    if (isSolid(x, y, z) && cube.m_82381_(box)) shapes.add(new VoxelShape(List.of(cube)));
                }
        return shapes;
    }

    private static int floor(double v) { return (int) Math.floor(v); }

    // ---- effects

    /// A server has no listeners to send to, so it prints the sound: "[sound] id at x y z".
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        System.out.println(String.format(Locale.ROOT, "[sound] %s at %.2f %.2f %.2f", sound.m_11660_(), x, y, z));
    }

    /// Only a client level draws particles.
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
