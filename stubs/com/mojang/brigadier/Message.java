// Stand-in for brigadier's Message: only what this project uses.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
