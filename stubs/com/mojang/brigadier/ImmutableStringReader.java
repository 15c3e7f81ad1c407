// Stand-in for brigadier's ImmutableStringReader: only what this project uses.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();

    boolean canRead();

    boolean canRead(int length);

    char peek();

    String getRemaining();
}
