package com.bk.arts.vfx.effect;

/// Hit shape of a selected arc: a bowed blade of half-span bodyL/2 whose middle leads its tips by
/// bodyL/4, with a thickness radius of 0.08·bodyL. It lies across forward, level at tilt 0 and
/// turned about forward by tilt radians. The body's reference point is the middle of the chord
/// between the tips, so the front apex is bodyL/4 + radius ahead of it.
///
/// The blade is a chain of points spaced at most one radius apart along the bow; a point sweeps
/// a box grown by the radius. Example: bodyL 6.6 gives half-span 3.3, depth 1.65, radius 0.528.
public final class CrescentGeometry {
    public record V(double x, double y, double z) {}

    public record Box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {}

    private CrescentGeometry() {}

    public static double leadingEdgeOffset(double bodyL) {
        return bodyL * 0.25 + radius(bodyL);
    }

    /** Box holding the blade at start and at end, hence the whole sweep; age does not change the shape. */
    public static Box bounds(double bodyL, V forward, double tilt, V start, V end, int age) {
        double r = radius(bodyL);
        double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE,
                -Double.MAX_VALUE};
        for (double[] p : points(bodyL, forward, tilt)) for (V at : new V[]{start, end}) {
            double[] q = {at.x() + p[0], at.y() + p[1], at.z() + p[2]};
            for (int axis = 0; axis < 3; axis++) {
                b[axis] = Math.min(b[axis], q[axis] - r);
                b[axis + 3] = Math.max(b[axis + 3], q[axis] + r);
            }
        }
        return new Box(b[0], b[1], b[2], b[3], b[4], b[5]);
    }

    /// Smallest fraction of the start-to-end step at which the blade touches target: 0 when it
    /// already does at start, +∞ when it never does.
    public static double hitFraction(double bodyL, V forward, double tilt, V start, V end, int age, Box target) {
        double r = radius(bodyL), best = Double.POSITIVE_INFINITY;
        double[] lo = {target.minX() - r, target.minY() - r, target.minZ() - r};
        double[] hi = {target.maxX() + r, target.maxY() + r, target.maxZ() + r};
        double[] step = {end.x() - start.x(), end.y() - start.y(), end.z() - start.z()};
        for (double[] p : points(bodyL, forward, tilt)) {
            double[] from = {start.x() + p[0], start.y() + p[1], start.z() + p[2]};
            // Slab test of the point's path against the grown box.
            double enter = 0.0, exit = 1.0;
            for (int axis = 0; axis < 3 && enter <= exit; axis++) {
                if (Math.abs(step[axis]) < 1.0E-12) {
                    if (from[axis] < lo[axis] || from[axis] > hi[axis]) exit = -1.0;
                    continue;
                }
                double t0 = (lo[axis] - from[axis]) / step[axis], t1 = (hi[axis] - from[axis]) / step[axis];
                enter = Math.max(enter, Math.min(t0, t1));
                exit = Math.min(exit, Math.max(t0, t1));
            }
            if (enter <= exit) best = Math.min(best, enter);
        }
        return best;
    }

    private static double radius(double bodyL) {
        return 0.08 * bodyL;
    }

    /** Blade points relative to the reference, along the bow p(u) = forward·depth·(1-u²) + span·halfSpan·u. */
    private static double[][] points(double bodyL, V forward, double tilt) {
        double fl = Math.sqrt(forward.x() * forward.x() + forward.y() * forward.y() + forward.z() * forward.z());
        double fx = forward.x() / fl, fy = forward.y() / fl, fz = forward.z() / fl;
        // Level span: forward × up, or +X for a straight up or down flight.
        double sx = -fz, sz = fx, sl = Math.sqrt(sx * sx + sz * sz);
        if (sl < 1.0E-6) { sx = 1.0; sz = 0.0; sl = 1.0; }
        sx /= sl; sz /= sl;
        // Turn the span about forward by tilt: span·cos + (forward × span)·sin.
        double cx = fy * sz, cy = fz * sx - fx * sz, cz = -fy * sx;
        double ux = sx * Math.cos(tilt) + cx * Math.sin(tilt), uy = cy * Math.sin(tilt),
                uz = sz * Math.cos(tilt) + cz * Math.sin(tilt);
        double half = bodyL * 0.5, depth = bodyL * 0.25;
        int count = (int) Math.ceil(2.0 * (half + depth) / radius(bodyL)) + 1;
        double[][] points = new double[count][];
        for (int i = 0; i < count; i++) {
            double u = -1.0 + 2.0 * i / (count - 1), bow = depth * (1.0 - u * u);
            points[i] = new double[]{fx * bow + ux * half * u, fy * bow + uy * half * u, fz * bow + uz * half * u};
        }
        return points;
    }
}
