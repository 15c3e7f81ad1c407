// Stand-in for Minecraft's CommandBuildContext: only what this project uses.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public interface CommandBuildContext extends HolderLookup.Provider {
    static CommandBuildContext simple(HolderLookup.Provider provider) {
        return provider::lookup;
    }
}
