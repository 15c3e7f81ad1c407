// Stand-in helper for the NPC mod's controllers: gzip NBT files in the world folder and the registries to save with.
package noppes.npcs.controllers;

import java.io.File;
import java.io.IOException;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import noppes.npcs.CustomNpcs;

final class ControllerFiles {
    private ControllerFiles() {
    }

    static HolderLookup.Provider registries() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? RegistryAccess.EMPTY : server.registryAccess();
    }

    // Null while no world is loaded.
    static File file(String name) {
        File dir = CustomNpcs.getLevelSaveDirectory();
        if (dir == null) {
            return null;
        }
        dir.mkdirs();
        return new File(dir, name);
    }

    // An empty compound when the file is missing or unreadable.
    static CompoundTag read(String name) {
        File file = file(name);
        if (file == null || !file.exists()) {
            return new CompoundTag();
        }
        try {
            return NbtIo.readCompressed(file.toPath(), NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            e.printStackTrace();
            return new CompoundTag();
        }
    }

    // Writes to a temporary file first so a failed write keeps the old file.
    static void write(String name, CompoundTag compound) {
        File file = file(name);
        if (file == null) {
            return;
        }
        File temp = new File(file.getParentFile(), name + "_new");
        try {
            NbtIo.writeCompressed(compound, temp.toPath());
            if (file.exists()) {
                file.delete();
            }
            temp.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
