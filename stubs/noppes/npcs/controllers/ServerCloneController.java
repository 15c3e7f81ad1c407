// Stand-in for the NPC mod's ServerCloneController: only what this project uses.
package noppes.npcs.controllers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import noppes.npcs.CustomNpcs;
import noppes.npcs.util.NBTJsonUtil;

public class ServerCloneController {
    public static ServerCloneController Instance;

    // Changes on every successful save, so cached clone data can tell it is stale.
    public long lastLoaded = System.currentTimeMillis();

    public ServerCloneController() {
        Instance = this;
    }

    // <world>/clones, with one folder per tab holding <name>.json files of SNBT text;
    // without a world (a client's own clones) the mod folder is used.
    public File getDir() {
        File world = CustomNpcs.getLevelSaveDirectory();
        File dir = new File(world == null ? CustomNpcs.Dir : world, "clones");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public CompoundTag getCloneData(CommandSourceStack source, String name, int tab) {
        File file = new File(new File(getDir(), String.valueOf(tab)), name + ".json");
        if (!file.exists()) {
            if (source != null) {
                source.sendFailure(Component.literal("Could not find clone file"));
            }
            return null;
        }
        try {
            return NBTJsonUtil.LoadFile(file);
        } catch (Exception e) {
            if (source != null) {
                source.sendFailure(Component.literal("Error loading: " + file.getName()));
            }
            return null;
        }
    }

    public void saveClone(int tab, String name, CompoundTag compound) {
        try {
            File dir = new File(getDir(), String.valueOf(tab));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, name + ".json_new");
            File target = new File(dir, name + ".json");
            NBTJsonUtil.SaveFile(file, compound);
            if (target.exists()) {
                target.delete();
            }
            if (file.renameTo(target)) {
                lastLoaded = Math.max(lastLoaded + 1, System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String addClone(CompoundTag compound, String name, int tab) {
        cleanTags(compound);
        saveClone(tab, name, compound);
        return name;
    }

    public List<String> getClones(int tab) {
        List<String> names = new ArrayList<>();
        File[] files = new File(getDir(), String.valueOf(tab)).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".json")) {
                    names.add(file.getName().substring(0, file.getName().length() - 5));
                }
            }
        }
        names.sort(null);
        return names;
    }

    public boolean removeClone(String name, int tab) {
        File file = new File(new File(getDir(), String.valueOf(tab)), name + ".json");
        if (!file.exists()) {
            return false;
        }
        boolean removed = file.delete();
        if (removed) {
            lastLoaded = Math.max(lastLoaded + 1, System.currentTimeMillis());
        }
        return removed;
    }

    // Removes what ties a saved entity to the one it was taken from.
    public void cleanTags(CompoundTag compound) {
        compound.remove("UUID");
        compound.remove("Motion");
        compound.remove("FallDistance");
        compound.remove("Fire");
        compound.remove("PortalCooldown");
        compound.remove("Leash");
    }
}
