/*
 * Holds one running effect as a snapshot: each config is copied, defaults are applied to the
 * copy's shapes, and the longest shape duration is recorded so the engine can decide when the
 * effect expires. center() and shapeAge() give drive its position and the time for each shape.
 */
package top.symebex.drop.fx.runtime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import top.symebex.drop.fx.DropFxConfig;
import top.symebex.drop.fx.ShapePreset;

/**
 * 一个活跃的掉落物特效实例。
 *
 * <p>描述列表(fxs)在构造时逐项拷贝并套用默认值，冻结为不可变快照，之后配置变化不影响实例。</p>
 */
public final class DropFxInstance {

    public final double cx, cy, cz;
    /** 不可变快照（unmodifiableList）：配置变化后实例仍指向构造时的内容。 */
    public final List<DropFxConfig> fxs;
    public final long startTick;
    /** 本实例最长展型 {@code durationTicks}（至少 1）；未绑定实体时用于判定寿命。 */
    public final int maxDuration;
    /**
     * 非空则特效跟随该实体（实体离开维度/被移除即销毁，不受 maxDuration 限制）。
     */
    public final Entity anchor;

    public DropFxInstance(double cx, double cy, double cz, List<DropFxConfig> sourceFxs, long startTick) {
        this(cx, cy, cz, sourceFxs, startTick, null);
    }

    public DropFxInstance(
        double cx, double cy, double cz, List<DropFxConfig> sourceFxs, long startTick,
        Entity anchor
    ) {
        this.cx = cx;
        this.cy = cy;
        this.cz = cz;
        this.anchor = anchor;
        // 逐项拷贝并套用默认值，同时求出最长展型时长。
        List<DropFxConfig> snap = new ArrayList<>(sourceFxs.size());
        int maxDur = 0;
        for (DropFxConfig c : sourceFxs) {
            // withDefaults is called on the shapes reached through the copy, not through the
            // caller's list.
            DropFxConfig cc = c.copy();
            for (ShapePreset p : cc.shapes) {
                p.withDefaults();
                maxDur = Math.max(maxDur, p.durationTicks);
            }
            snap.add(cc);
        }
        // 外层 unmodifiableList 防止之后误改。
        this.fxs = Collections.unmodifiableList(snap);
        this.startTick = startTick;
        // The floor of 1 means an empty list, or shapes whose durations are all zero, still get
        // one tick of life.
        this.maxDuration = Math.max(1, maxDur);
    }

    /** 展型中心：锚定实体则跟随其当前位置，否则为 spawn 时的固定坐标。 */
    public Vec3 center() {
        return anchor == null ? new Vec3(cx, cy, cz) : anchor.position();
    }

    /** 展型年龄：绑定实体时按 {@code durationTicks} 循环。 */
    public long shapeAge(long age, ShapePreset shape) {
        // Anchored effects loop: with a duration of 40, age 95 becomes 15. The floor of 1 prevents
        // division by zero when the duration is 0.
        return anchor == null ? age : age % Math.max(1, shape.durationTicks);
    }
}
