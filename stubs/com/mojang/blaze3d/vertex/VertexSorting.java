// Stand-in for Mojang's VertexSorting: sorts primitive centroids by a distance function.
package com.mojang.blaze3d.vertex;

import java.util.Arrays;
import java.util.Comparator;

import org.joml.Vector3f;

public interface VertexSorting {
    VertexSorting DISTANCE_TO_ORIGIN = byDistance(0F, 0F, 0F);
    VertexSorting ORTHOGRAPHIC_Z = byDistance(v -> -v.z());

    static VertexSorting byDistance(float x, float y, float z) {
        return byDistance(v -> v.distanceSquared(x, y, z));
    }

    static VertexSorting byDistance(DistanceFunction function) {
        return centroids -> {
            Integer[] order = new Integer[centroids.length];
            for (int i = 0; i < order.length; i++) {
                order[i] = i;
            }
            // Farthest first, so nearer primitives draw over them.
            Arrays.sort(order, Comparator.comparingDouble((Integer i) -> function.apply(centroids[i])).reversed());
            int[] out = new int[order.length];
            for (int i = 0; i < out.length; i++) {
                out[i] = order[i];
            }
            return out;
        };
    }

    int[] sort(Vector3f[] centroids);

    interface DistanceFunction {
        float apply(Vector3f centroid);
    }
}
