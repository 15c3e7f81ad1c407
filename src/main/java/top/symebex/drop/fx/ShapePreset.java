/*
 * Keeps one shape's settings as public mutable fields: type, radius, spin speed and angle on three
 * axes, inset, duration in ticks, offset and sampling density. copy, toNBT, fromNBT, equals and
 * hashCode each list the same fifteen fields, so a new field has to be added in all five places or
 * copies, saves and comparisons will drop it. fromNBT stores values as read and does not apply
 * defaults; withDefaults is what repairs a non-positive duration or density.
 */
package top.symebex.drop.fx;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;

/**
 * 一份独立的形状配置：形状类型 + 该形状自己的参数 + 独立持续时间。
 *
 * <p>一个粒子可以携带多个 ShapePreset。
 */
public final class ShapePreset {

	/**
	 * A new preset is a circle of radius 1 that lasts 60 ticks, sits 0.5 up on Y and uses density
	 * 1, which pointsFor turns into 16 points.
	 */
	public ShapeType type = ShapeType.CIRCLE;
	public double radius = 1.0;
	public double rotSpeed = 0.0;
	public double rotation = 0.0;
	public double rotSpeedX = 0.0;
	public double rotationX = 0.0;
	public double rotSpeedZ = 0.0;
	public double rotationZ = 0.0;
	public boolean inset = false;
	public double insetAmount = 0.0;
	public int durationTicks = 60;
	public double offsetX = 0.0;
	public double offsetY = 0.5;
	public double offsetZ = 0.0;
	/** 采样密度，由 {@link DropFxCaps#pointsFor} 转点数。 */
	public double density = 1.0;

	public ShapePreset copy() {
		ShapePreset p = new ShapePreset();
		p.type = type;
		p.radius = radius;
		p.rotSpeed = rotSpeed;
		p.rotation = rotation;
		p.rotSpeedX = rotSpeedX;
		p.rotationX = rotationX;
		p.rotSpeedZ = rotSpeedZ;
		p.rotationZ = rotationZ;
		p.inset = inset;
		p.insetAmount = insetAmount;
		p.durationTicks = durationTicks;
		p.offsetX = offsetX;
		p.offsetY = offsetY;
		p.offsetZ = offsetZ;
		p.density = density;
		return p;
	}

	public CompoundTag toNBT() {
		CompoundTag t = new CompoundTag();
		t.putString("Type", type.name());
		t.putDouble("Radius", radius);
		t.putDouble("RotSpeed", rotSpeed);
		t.putDouble("Rotation", rotation);
		t.putDouble("RotSpeedX", rotSpeedX);
		t.putDouble("RotationX", rotationX);
		t.putDouble("RotSpeedZ", rotSpeedZ);
		t.putDouble("RotationZ", rotationZ);
		t.putBoolean("Inset", inset);
		t.putDouble("InsetAmt", insetAmount);
		t.putInt("Duration", durationTicks);
		t.putDouble("Ox", offsetX);
		t.putDouble("Oy", offsetY);
		t.putDouble("Oz", offsetZ);
		t.putDouble("Density", density);
		return t;
	}

	public static ShapePreset fromNBT(CompoundTag t) {
		ShapePreset p = new ShapePreset();
		try {
			// A missing "Type" key reads as an empty string, and that or any unknown name makes
			// valueOf throw, which loads the preset as a CIRCLE instead of failing.
			p.type = ShapeType.valueOf(t.getString("Type"));
		} catch (IllegalArgumentException ex) {
			p.type = ShapeType.CIRCLE;
		}
		// Missing numeric keys read as 0, so an incomplete tag gives offsetY 0 rather than the
		// field default of 0.5, and duration and density 0 until withDefaults replaces them.
		p.radius = t.getDouble("Radius");
		p.rotSpeed = t.getDouble("RotSpeed");
		p.rotation = t.getDouble("Rotation");
		p.rotSpeedX = t.getDouble("RotSpeedX");
		p.rotationX = t.getDouble("RotationX");
		p.rotSpeedZ = t.getDouble("RotSpeedZ");
		p.rotationZ = t.getDouble("RotationZ");
		p.inset = t.getBoolean("Inset");
		p.insetAmount = t.getDouble("InsetAmt");
		p.durationTicks = t.getInt("Duration");
		p.offsetX = t.getDouble("Ox");
		p.offsetY = t.getDouble("Oy");
		p.offsetZ = t.getDouble("Oz");
		p.density = t.getDouble("Density");
		return p;
	}

	/** 参数保底：duration / density 非正时恢复默认值 */
	public ShapePreset withDefaults() {
		// A tag with no "Duration" gives 0, which becomes 60 here; a density of -2 becomes 1.0.
		// Returning this lets callers chain the call after fromNBT.
		if (durationTicks <= 0) durationTicks = 60;
		if (density <= 0) density = 1.0;
		return this;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ShapePreset)) return false;
		ShapePreset p = (ShapePreset) o;
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, the same rule
		// the boxed Doubles in hashCode follow, so equal presets hash alike.
		return type == p.type
			&& Double.compare(radius, p.radius) == 0
			&& Double.compare(rotSpeed, p.rotSpeed) == 0
			&& Double.compare(rotation, p.rotation) == 0
			&& Double.compare(rotSpeedX, p.rotSpeedX) == 0
			&& Double.compare(rotationX, p.rotationX) == 0
			&& Double.compare(rotSpeedZ, p.rotSpeedZ) == 0
			&& Double.compare(rotationZ, p.rotationZ) == 0
			&& inset == p.inset
			&& Double.compare(insetAmount, p.insetAmount) == 0
			&& durationTicks == p.durationTicks
			&& Double.compare(offsetX, p.offsetX) == 0
			&& Double.compare(offsetY, p.offsetY) == 0
			&& Double.compare(offsetZ, p.offsetZ) == 0
			&& Double.compare(density, p.density) == 0;
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields that equals compares.
		return Objects.hash(type, radius, rotSpeed, rotation, rotSpeedX, rotationX,
			rotSpeedZ, rotationZ, inset, insetAmount, durationTicks,
			offsetX, offsetY, offsetZ, density);
	}
}
