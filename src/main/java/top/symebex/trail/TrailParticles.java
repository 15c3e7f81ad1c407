/*
 * Turns a numeric trail type and a world position into a small burst of particles. spawn picks one
 * of five effect routines by type, and each routine builds velocities from the level's own
 * RandomSource and hands every particle to add. Types 9 to 13 have effects; any other value spawns
 * nothing.
 */
package top.symebex.trail;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/**
 * 粒子特效渲染工具 —— 按轨迹粒子类型在粒子位置生成效果
 */
public final class TrailParticles {

    private TrailParticles() {}

    /** 在指定世界位置生成轨迹粒子（仅客户端） */
    public static void spawn(Level level, int type, double x, double y, double z) {
        // A null level, or one where m_5776_() is false, returns before any random draw, so
        // nothing is queued there.
        if (level == null || !level.m_5776_()) return;
        RandomSource rand = level.f_46441_;
        switch (type) {
            case 9: flame(level, rand, x, y, z); break;
            case 10: soul(level, rand, x, y, z); break;
            case 11: endRod(level, rand, x, y, z); break;
            case 12: snow(level, rand, x, y, z); break;
            case 13: glow(level, rand, x, y, z); break;
            default: break;
        }
    }

    /**
     * Every particle passes through here, with position and the three velocity components
     * forwarded unchanged to m_7106_.
     */
    private static void add(Level level, ParticleOptions p,
                            double x, double y, double z, double dx, double dy, double dz) {
        level.m_7106_(p, x, y, z, dx, dy, dz);
    }

    private static void flame(Level level, RandomSource r, double x, double y, double z) {
        // Example: a draw of 0.8 gives a sideways drift of (0.8 - 0.5) * 0.05 = 0.015, and an
        // upward speed of 0.02 + 0.8 * 0.03 = 0.044.
        add(level, ParticleTypes.f_123744_, x, y, z, (r.m_188501_() - 0.5) * 0.05, 0.02 + r.m_188501_() * 0.03, (r.m_188501_() - 0.5) * 0.05);
        add(level, ParticleTypes.f_123744_, x, y, z, (r.m_188501_() - 0.5) * 0.08, 0.01, (r.m_188501_() - 0.5) * 0.08);
        if (r.m_188503_(3) == 0) {
            add(level, ParticleTypes.f_123762_, x, y, z, 0, 0.05, 0);
        }
    }

    private static void soul(Level level, RandomSource r, double x, double y, double z) {
        add(level, ParticleTypes.f_123745_, x, y, z, 0, 0.04, 0);
        add(level, ParticleTypes.f_235898_, x, y, z, (r.m_188501_() - 0.5) * 0.1, 0.05 + r.m_188501_() * 0.05, (r.m_188501_() - 0.5) * 0.1);
    }

    private static void endRod(Level level, RandomSource r, double x, double y, double z) {
        add(level, ParticleTypes.f_123810_, x, y, z, 0, 0.005, 0);
        if (r.m_188503_(2) == 0) {
            double a = r.m_188500_() * Math.PI * 2;
            double rad = 0.35;
            // The extra particle starts on a ring of radius 0.35, 0.25 above the point, and its
            // velocity is the negated ring offset, so it heads back toward the centre axis. At a =
            // 0 it starts at x + 0.35 and moves -0.12 along x.
            add(level, ParticleTypes.f_123810_, x + Math.cos(a) * rad, y + 0.25, z + Math.sin(a) * rad, -Math.cos(a) * 0.12, 0, -Math.sin(a) * 0.12);
        }
    }

    private static void snow(Level level, RandomSource r, double x, double y, double z) {
        // Negative dy makes these particles sink: a draw of 0.5 gives -0.02 - 0.015 = -0.035.
        add(level, ParticleTypes.f_175821_, x, y, z, (r.m_188501_() - 0.5) * 0.04, -0.02 - r.m_188501_() * 0.03, (r.m_188501_() - 0.5) * 0.04);
        if (r.m_188503_(2) == 0) {
            add(level, ParticleTypes.f_123790_, x, y, z, (r.m_188501_() - 0.5) * 0.06, -0.04, (r.m_188501_() - 0.5) * 0.06);
        }
    }

    private static void glow(Level level, RandomSource r, double x, double y, double z) {
        add(level, ParticleTypes.f_175827_, x, y, z, (r.m_188501_() - 0.5) * 0.15, (r.m_188501_() - 0.5) * 0.15, (r.m_188501_() - 0.5) * 0.15);
        if (r.m_188503_(2) == 0) {
            // The optional second particle scales by 0.25 instead of 0.15 on every axis, so it
            // spreads wider than the first.
            add(level, ParticleTypes.f_175827_, x, y, z, (r.m_188501_() - 0.5) * 0.25, (r.m_188501_() - 0.5) * 0.25, (r.m_188501_() - 0.5) * 0.25);
        }
    }
}
