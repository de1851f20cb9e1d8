// Stand-in for Minecraft's BlockHitResult (1.20.1, SRG names).
package net.minecraft.world.phys;

import net.minecraft.core.Direction;

/**
 * Holds no block position or inside flag, unlike Minecraft's BlockHitResult.
 */
public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final boolean miss;

    public BlockHitResult(Vec3 location, Direction direction) {
        this(false, location, direction);
    }

    private BlockHitResult(boolean miss, Vec3 location, Direction direction) {
        super(location);
        this.miss = miss;
        this.direction = direction;
    }

    public static BlockHitResult m_82426_(Vec3 location, Direction direction) {
        return new BlockHitResult(true, location, direction);
    }

    public Direction m_82434_() { return direction; }

    @Override public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }
}
