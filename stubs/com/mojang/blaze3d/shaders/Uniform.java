// Stand-in for Mojang's Uniform: holds its int or float values in arrays; uploading does nothing.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class Uniform extends AbstractUniform implements AutoCloseable {
    public static final int UT_INT1 = 0;
    public static final int UT_INT2 = 1;
    public static final int UT_INT3 = 2;
    public static final int UT_INT4 = 3;
    public static final int UT_FLOAT1 = 4;
    public static final int UT_FLOAT2 = 5;
    public static final int UT_FLOAT3 = 6;
    public static final int UT_FLOAT4 = 7;
    public static final int UT_MAT2 = 8;
    public static final int UT_MAT3 = 9;
    public static final int UT_MAT4 = 10;
    private int location;
    private final int count;
    private final int type;
    private final int[] intValues;
    private final float[] floatValues;
    private final String name;
    private final Shader parent;
    private boolean dirty;

    public Uniform(String name, int type, int count, Shader parent) {
        this.name = name;
        this.count = count;
        this.type = type;
        this.parent = parent;
        this.intValues = type <= UT_INT4 ? new int[count] : null;
        this.floatValues = type <= UT_INT4 ? null : new float[count];
        this.location = -1;
        markDirty();
    }

    public static int getTypeFromString(String type) {
        int result = -1;
        if ("int".equals(type)) {
            result = UT_INT1;
        } else if ("float".equals(type)) {
            result = UT_FLOAT1;
        } else if (type.startsWith("matrix")) {
            if (type.endsWith("2x2")) {
                result = UT_MAT2;
            } else if (type.endsWith("3x3")) {
                result = UT_MAT3;
            } else if (type.endsWith("4x4")) {
                result = UT_MAT4;
            }
        }
        return result;
    }

    private void markDirty() {
        dirty = true;
        if (parent != null) {
            parent.markDirty();
        }
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public int[] getIntBuffer() {
        return intValues;
    }

    public float[] getFloatBuffer() {
        return floatValues;
    }

    private void putFloats(float... values) {
        // Calls of the wrong kind (float values on an int uniform, or int values on a float
        // uniform) do nothing here, and values past count are dropped; Minecraft's Uniform checks
        // neither and writes straight into its buffer.
        if (floatValues == null) {
            return;
        }
        System.arraycopy(values, 0, floatValues, 0, Math.min(values.length, floatValues.length));
        markDirty();
    }

    private void putInts(int... values) {
        if (intValues == null) {
            return;
        }
        System.arraycopy(values, 0, intValues, 0, Math.min(values.length, intValues.length));
        markDirty();
    }

    @Override
    public void set(float x) {
        putFloats(x);
    }

    @Override
    public void set(float x, float y) {
        putFloats(x, y);
    }

    public void set(int index, float value) {
        // Out-of-range indices are ignored here; Minecraft's Uniform writes at the index without
        // checking it.
        if (floatValues != null && index >= 0 && index < floatValues.length) {
            floatValues[index] = value;
            markDirty();
        }
    }

    @Override
    public void set(float x, float y, float z) {
        putFloats(x, y, z);
    }

    @Override
    public void set(float x, float y, float z, float w) {
        putFloats(x, y, z, w);
    }

    @Override
    public void setSafe(float x, float y, float z, float w) {
        putFloats(x, y, z, w);
    }

    @Override
    public void setSafe(int x, int y, int z, int w) {
        putInts(x, y, z, w);
    }

    @Override
    public void set(int x) {
        putInts(x);
    }

    @Override
    public void set(int x, int y) {
        putInts(x, y);
    }

    @Override
    public void set(int x, int y, int z) {
        putInts(x, y, z);
    }

    @Override
    public void set(int x, int y, int z, int w) {
        putInts(x, y, z, w);
    }

    @Override
    public void set(float[] values) {
        // A short array is skipped silently; Minecraft's Uniform skips it too but logs a warning.
        if (values.length < count) {
            return;
        }
        putFloats(values);
    }

    @Override
    public void setMat2x2(float m00, float m01, float m10, float m11) {
        putFloats(m00, m01, m10, m11);
    }

    @Override
    public void set(Matrix4f matrix) {
        putFloats(matrix.get(new float[16]));
    }

    @Override
    public void set(Matrix3f matrix) {
        putFloats(matrix.get(new float[9]));
    }

    public void upload() {
        dirty = false;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Frees nothing, as the values live in Java arrays; Minecraft's Uniform frees its off-heap
     * value buffer here.
     */
    @Override
    public void close() {
    }
}
