/*
 * Turns a ShapePreset into a flat xyz array. compute asks the shape type for unit x,z pairs,
 * pushes each pair along its horizontal direction by the inset amount, and scales it by the
 * absolute radius. points() serves from a cache or computes on a miss. prefetch() fills the same
 * cache using a seed derived from the shape's hash. The cache relies on ShapePreset equality and
 * hashing, and put() evicts from the head of the LRU deque.
 */
package top.symebex.drop.fx.runtime;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.RandomSource;

import top.symebex.drop.fx.DropFxCaps;
import top.symebex.drop.fx.ShapePreset;

/**
 * 展型采样器：按展型生成点列（xyz 交错的 double 数组），结果缓存避免每 tick 重算。
 *
 * <p>缓存为 HashMap + ArrayDeque 实现的 LRU，上限 512 条目；满即淘汰最久未用。每次缓存命中 touch。
 */
public final class DropFxSampler {

    private static final Map<ShapePreset, double[]> CACHE = new HashMap<>();
    private static final Deque<ShapePreset> LRU = new ArrayDeque<>();

    /** points() 未命中缓存时使用的固定种子随机源。 */
    private static final RandomSource PREVIEW_RND =
        RandomSource.create(42L);

    private DropFxSampler() {}

    /**
     * 返回该展型的点列（已按 {@code abs(radius)} 缩放并施加 inset 偏移，y 恒为 0）。
     * 旋转与偏移由调用方施加。命中缓存时直接返回缓存的数组。
     */
    public static double[] points(ShapePreset s) {
        double[] hit = CACHE.get(s);
        if (hit != null) {
            touch(s);
            return hit;
        }
        // PREVIEW_RND is shared and advances with each miss, so the result of a miss depends on
        // earlier misses. A prefetched entry depends only on the shape's hash.
        double[] pts = compute(s, PREVIEW_RND);
        put(s, pts);
        return pts;
    }

    /**
     * 预计算展型并放入缓存，以展型哈希作随机种子，使同一展型结果稳定。
     * 失败静默忽略，之后 points() 仍会即时计算。
     */
    public static void prefetch(ShapePreset s) {
        try {
            double[] pts = compute(s, RandomSource.create(s.hashCode()));
            put(s, pts);
        } catch (Throwable ignored) {
        }
    }

    private static double[] compute(ShapePreset p, RandomSource rnd) {
        int n = DropFxCaps.pointsFor(p.density);
        // 形态先采出单位轮廓，再按 radius 缩放。
        List<double[]> unit = new ArrayList<>(n);
        // At least one point is requested. The output array is sized from what the type actually
        // added, not from n.
        p.type.sample(Math.max(1, n), rnd, unit);
        // inset 沿水平径向内缩（inset）或外扩。
        double r = Math.abs(p.radius);
        // For example, with inset true and insetAmount 2, the shift is -0.2. A unit point (1, 0)
        // becomes (0.8, 0), and with radius 3 the result is (2.4, 0, 0).
        double unitShift = (p.inset ? -1.0 : 1.0) * p.insetAmount * 0.1;
        double[] out = new double[unit.size() * 3];
        for (int i = 0; i < unit.size(); i++) {
            double ux = unit.get(i)[0];
            double uz = unit.get(i)[1];
            double len = Math.sqrt(ux * ux + uz * uz);
            double mx = ux, mz = uz;
            // A point at the origin has no direction, so it is left unshifted.
            if (len > 1e-6) {
                mx = ux + (ux / len) * unitShift;
                mz = uz + (uz / len) * unitShift;
            }
            out[i * 3]     = mx * r;
            out[i * 3 + 1] = 0;          // 轮廓位于水平面，y 恒为 0
            out[i * 3 + 2] = mz * r;
        }
        return out;
    }

    private static void touch(ShapePreset k) {
        // Moving the key to the tail keeps the head as the least recently used entry, which put()
        // evicts first. remove() scans the deque linearly.
        LRU.remove(k);
        LRU.addLast(k);
    }

    private static synchronized void put(ShapePreset k, double[] v) {
        // Only new keys are appended. Replacing an existing key keeps its current place in the LRU
        // order.
        if (CACHE.put(k, v) == null) LRU.addLast(k);
        while (CACHE.size() > DropFxCaps.POINT_CACHE_MAX) {
            ShapePreset old = LRU.pollFirst();
            if (old == null) break;
            CACHE.remove(old);
        }
    }
}
