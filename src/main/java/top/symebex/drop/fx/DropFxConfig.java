/*
 * Holds one particle id and its ordered list of shape presets, and moves them to and from NBT
 * under the keys "ParticleId" and "Shapes". copy() builds a new list from each preset's own
 * copy(), so editing the copy's shapes leaves the source untouched. fromNBT runs withDefaults on
 * every loaded preset, so a stored duration or density of zero or less comes back as 60 or 1.0.
 */
package top.symebex.drop.fx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * 单个粒子的全部形状配置。
 *
 * <p>结构：{@code particleId + List<ShapePreset>}。每个 ShapePreset 独立 duration。
 */
public final class DropFxConfig {

	/** 粒子 ID，如 {@code minecraft:flame}。 */
	public String particleId = "";
	/** 该粒子下的全部形状（上限 {@link DropFxCaps#MAX_SHAPES_PER_CONFIG}）。 */
	public final List<ShapePreset> shapes = new ArrayList<>();

	public DropFxConfig() { }

	public DropFxConfig(String particleId) {
		this.particleId = particleId;
	}

	public DropFxConfig copy() {
		DropFxConfig c = new DropFxConfig(particleId);
		for (ShapePreset p : shapes) c.shapes.add(p.copy());
		return c;
	}

	public String summary() {
		StringBuilder sb = new StringBuilder(particleId).append(":[");
		for (int i = 0; i < shapes.size(); i++) {
			if (i > 0) sb.append(',');
			// Type names are joined in list order, for example "minecraft:flame:[CIRCLE,HEART]".
			sb.append(shapes.get(i).type.name());
		}
		return sb.append(']').toString();
	}

	public CompoundTag toNBT() {
		CompoundTag t = new CompoundTag();
		// A null particleId is written as an empty string.
		t.putString("ParticleId", particleId == null ? "" : particleId);
		ListTag list = new ListTag();
		for (ShapePreset p : shapes) list.add(p.toNBT());
		t.put("Shapes", list);
		return t;
	}

	public static DropFxConfig fromNBT(CompoundTag t) {
		DropFxConfig c = new DropFxConfig(t.getString("ParticleId"));
		// Only compound entries are read; a missing "Shapes" key yields an empty list and so a
		// config with no shapes.
		ListTag list = t.getList("Shapes", Tag.TAG_COMPOUND);
		for (int i = 0; i < list.size(); i++) {
			c.shapes.add(ShapePreset.fromNBT(list.getCompound(i)).withDefaults());
		}
		return c;
	}
}
