package top.symebex.drop.fx;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.symebex.drop.DropRecipeData;

/**
 * 掉落 FX 的所有性能上限与清洗逻辑。
 *
 * <ul>
 *   <li><b>单配方</b>：{@value #MAX_CONFIGS_PER_RECIPE} 个粒子配置；每配置
 *       {@value #MAX_SHAPES_PER_CONFIG} 个形状；每形状 {@value #MAX_DURATION_TICKS} tick。</li>
 *   <li><b>单形状点数</b>：{@value #MAX_POINTS_PER_SHAPE}。</li>
 *   <li><b>世界级（每 tick）</b>：{@value #MAX_INSTANCES_PER_LEVEL} 个活跃掉落，
 *       每个 {@value #POINT_BUDGET_PER_INSTANCE_TICK} 点 / 全 {@value #POINT_BUDGET_PER_LEVEL_TICK} 点。</li>
 * </ul>
 *
 * <p>工具集中在此，避免各处散落魔法数字。
 */
public final class DropFxCaps {

	private static final Logger LOGGER = LoggerFactory.getLogger("symebex");

	/** 每配方最多配置几种粒子。 */
	public static final int MAX_CONFIGS_PER_RECIPE = 16;
	/** 每粒子最多几个形状。 */
	public static final int MAX_SHAPES_PER_CONFIG = 32;
	/** 单形状最大 tick 数（60s @ 20TPS）。 */
	public static final int MAX_DURATION_TICKS = 1200;
	/** 单个形状的最多采样点数。 */
	public static final int MAX_POINTS_PER_SHAPE = 256;
	/** 世界级：同时最多几个活跃掉落。 */
	public static final int MAX_INSTANCES_PER_LEVEL = 32;
	/** 每 tick：核心点每个实例的预算。 */
	public static final int POINT_BUDGET_PER_INSTANCE_TICK = 256;
	/** 每 tick：核心点全世界的预算。 */
	public static final int POINT_BUDGET_PER_LEVEL_TICK = 1024;
	/** 形状点数缓存上限（条）。 */
	public static final int POINT_CACHE_MAX = 512;

	private DropFxCaps() { }

	/**
	 * 把 density 映射到实际采样点数：每单位密度 16 点，限制在 [1, {@link #MAX_POINTS_PER_SHAPE}]。
	 */
	public static int pointsFor(double density) {
		// Density 1.0 gives 16 points and 2.5 gives 40. 0.01 rounds to 0, and zero or negative
		// density also gives 1. 20 gives 320, capped to 256.
		int n = (int) Math.round(density * 16.0);
		return Math.max(1, Math.min(MAX_POINTS_PER_SHAPE, n));
	}

	/**
	 * 清洗：
	 * <ul>
	 *   <li>同名（{@code particleId}）粒子配置合并到首份，shapes <b>全部保留</b>。</li>
	 *   <li>截断至 {@link #MAX_CONFIGS_PER_RECIPE} 个粒子。</li>
	 *   <li>每形状补默认值，duration ≤ {@link #MAX_DURATION_TICKS}.</li>
	 *   <li>同 {@link ShapeType} 只保留<b>首份</b>。</li>
	 *   <li>每粒子至多 {@link #MAX_SHAPES_PER_CONFIG} 形状。</li>
	 *   <li>移除没有任何形状的配置。</li>
	 * </ul>
	 */
	public static void sanitize(DropRecipeData recipe) {
		sanitize(recipe.fxs, "配方 id=" + recipe.id);
	}

	/** 通用版本，source 仅用于日志。 */
	public static void sanitize(List<DropFxConfig> fxs, String source) {
		// 合并同名粒子配置：保留首份，把后续同名的 shapes 拼到首份末尾后删除重复项；null 项直接移除
		for (int i = fxs.size() - 1; i >= 0; i--) {
			DropFxConfig c = fxs.get(i);
			if (c == null) {
				fxs.remove(i);
				continue;
			}
			// i walks backwards, so later duplicates merge in reverse order. For example, A, B,
			// A2, A3 leaves A holding the shapes of A, then A3, then A2. After type dedup, A3's
			// shape of a given type wins over A2's.
			for (int j = 0; j < i; j++) {
				DropFxConfig first = fxs.get(j);
				if (first == null) continue;
				if (first.particleId.equals(c.particleId)) {
					LOGGER.debug("[drop-fx] {} 合并重复粒子配置 {}（{} 个形状并入首份，236 拍板防影子执行）",
						source, c.particleId, c.shapes.size());
					first.shapes.addAll(c.shapes);
					fxs.remove(i);
					break;
				}
			}
		}

		// This runs after merging, so duplicates don't use up slots, and it keeps list order, so
		// the first 16 distinct particle ids survive.
		if (fxs.size() > MAX_CONFIGS_PER_RECIPE) {
			LOGGER.debug("[drop-fx] {} 粒子配置数 {} 超上限，截断至 {}",
				source, fxs.size(), MAX_CONFIGS_PER_RECIPE);
			while (fxs.size() > MAX_CONFIGS_PER_RECIPE) fxs.remove(fxs.size() - 1);
		}

		for (DropFxConfig c : fxs) {
			// 1. duration 封顶 + 补默认
			for (ShapePreset p : c.shapes) {
				// Defaults are applied first, so a non-positive duration becomes 60 before the cap
				// check.
				p.withDefaults();
				if (p.durationTicks > MAX_DURATION_TICKS) {
					LOGGER.debug("[drop-fx] {} 形状时长 {} 超上限，截断至 {}",
						source, p.durationTicks, MAX_DURATION_TICKS);
					p.durationTicks = MAX_DURATION_TICKS;
				}
			}
			// 2. 同形状类型（ShapeType）首份保留，后续全部 remove
			for (int i = c.shapes.size() - 1; i > 0; i--) {
				ShapeType t = c.shapes.get(i).type;
				boolean dup = false;
				for (int j = 0; j < i; j++) {
					if (c.shapes.get(j).type == t) { dup = true; break; }
				}
				if (dup) {
					LOGGER.debug("[drop-fx] {} 粒子 {} 去除同类型重复形状 {} (236 拍板，type 级)",
						source, c.particleId, t.name());
					c.shapes.remove(i);
				}
			}
			// 3. 形状数量封顶
			if (c.shapes.size() > MAX_SHAPES_PER_CONFIG) {
				LOGGER.debug("[drop-fx] {} 粒子 {} 形状数 {} 超上限，截断至 {}",
					source, c.particleId, c.shapes.size(), MAX_SHAPES_PER_CONFIG);
				while (c.shapes.size() > MAX_SHAPES_PER_CONFIG) c.shapes.remove(c.shapes.size() - 1);
			}
		}

		// 4. 清洗后空的配置（粒子无任何形状）直接从列表移除
		for (int i = fxs.size() - 1; i >= 0; i--) {
			if (fxs.get(i).shapes.isEmpty()) fxs.remove(i);
		}
	}

	public static List<DropFxConfig> newList() {
		return new ArrayList<>();
	}
}
