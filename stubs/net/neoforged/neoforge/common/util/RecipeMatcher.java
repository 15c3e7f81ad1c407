// Stand-in for NeoForge's RecipeMatcher: only what this project uses.
package net.neoforged.neoforge.common.util;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public class RecipeMatcher {
    // Pairs every input with a different test it passes. Returns match[input] = test index, or
    // null when the counts differ or no such pairing exists (bipartite matching by augmenting paths).
    public static <T> int[] findMatches(List<T> inputs, List<? extends Predicate<T>> tests) {
        int size = inputs.size();
        if (size != tests.size()) {
            return null;
        }
        boolean[][] passes = new boolean[size][size];
        for (int i = 0; i < size; i++) {
            for (int t = 0; t < size; t++) {
                passes[i][t] = tests.get(t).test(inputs.get(i));
            }
        }
        int[] inputOfTest = new int[size];
        Arrays.fill(inputOfTest, -1);
        for (int i = 0; i < size; i++) {
            if (!augment(i, passes, inputOfTest, new boolean[size])) {
                return null;
            }
        }
        int[] match = new int[size];
        for (int t = 0; t < size; t++) {
            match[inputOfTest[t]] = t;
        }
        return match;
    }

    private static boolean augment(int input, boolean[][] passes, int[] inputOfTest, boolean[] seen) {
        for (int t = 0; t < inputOfTest.length; t++) {
            if (passes[input][t] && !seen[t]) {
                seen[t] = true;
                if (inputOfTest[t] < 0 || augment(inputOfTest[t], passes, inputOfTest, seen)) {
                    inputOfTest[t] = input;
                    return true;
                }
            }
        }
        return false;
    }
}
