// Stand-in for the NPC mod's TransportController: only what this project uses.
package noppes.npcs.controllers;

import java.util.HashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.controllers.data.TransportCategory;
import noppes.npcs.controllers.data.TransportLocation;
import noppes.npcs.entity.EntityNPCInterface;

public class TransportController {
    private static TransportController instance;

    private HashMap<Integer, TransportLocation> locations = new HashMap<>();
    public HashMap<Integer, TransportCategory> categories = new HashMap<>();
    private int lastUsedID = 0;

    public TransportController() {
        instance = this;
    }

    public static TransportController getInstance() {
        if (instance == null) {
            new TransportController();
        }
        return instance;
    }

    public void loadCategories() {
        locations.clear();
        categories.clear();
        CompoundTag compound = ControllerFiles.read("transport.dat");
        lastUsedID = compound.getInt("lastID");
        ListTag list = compound.getList("NPCTransportCategories", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            TransportCategory category = new TransportCategory();
            category.readNBT(list.getCompound(i));
            categories.put(category.id, category);
            for (TransportLocation location : category.locations.values()) {
                locations.put(location.id, location);
                lastUsedID = Math.max(lastUsedID, location.id);
            }
        }
        if (categories.isEmpty()) {
            TransportCategory category = new TransportCategory();
            category.id = 1;
            category.title = "Default";
            categories.put(category.id, category);
        }
    }

    public void saveCategories() {
        CompoundTag compound = new CompoundTag();
        compound.putInt("lastID", lastUsedID);
        ListTag list = new ListTag();
        for (TransportCategory category : categories.values()) {
            CompoundTag tag = new CompoundTag();
            category.writeNBT(tag);
            list.add(tag);
        }
        compound.put("NPCTransportCategories", list);
        ControllerFiles.write("transport.dat", compound);
    }

    public TransportLocation getTransport(int id) {
        return locations.get(id);
    }

    public TransportLocation getTransport(String name) {
        for (TransportLocation location : locations.values()) {
            if (location.name.equals(name)) {
                return location;
            }
        }
        return null;
    }

    private int getUniqueIdLocation() {
        return ++lastUsedID;
    }

    private int getUniqueIdCategory() {
        int id = 0;
        for (int existing : categories.keySet()) {
            id = Math.max(id, existing);
        }
        return id + 1;
    }

    // Puts the location under its id, moving it out of any category it was in before.
    public void setLocation(TransportLocation location) {
        if (locations.containsKey(location.id)) {
            for (TransportCategory category : categories.values()) {
                category.locations.remove(location.id);
            }
        }
        locations.put(location.id, location);
        location.category.locations.put(location.id, location);
    }

    public TransportLocation removeLocation(int id) {
        TransportLocation location = locations.remove(id);
        if (location == null) {
            return null;
        }
        if (location.category != null) {
            location.category.locations.remove(id);
        }
        saveCategories();
        return location;
    }

    public void saveCategory(String title, int id) {
        if (id < 0) {
            id = getUniqueIdCategory();
        }
        TransportCategory category = categories.get(id);
        if (category == null) {
            category = new TransportCategory();
            category.id = id;
            categories.put(id, category);
        }
        category.title = title;
        saveCategories();
    }

    public void removeCategory(int id) {
        if (categories.size() == 1) {
            return;
        }
        TransportCategory category = categories.remove(id);
        if (category == null) {
            return;
        }
        for (int location : category.locations.keySet()) {
            locations.remove(location);
        }
        saveCategories();
    }

    // Stores the location a transporter NPC stands at, in the given category.
    public TransportLocation saveLocation(int categoryId, CompoundTag compound, Player player, EntityNPCInterface npc) {
        TransportCategory category = categories.get(categoryId);
        if (category == null) {
            return null;
        }
        TransportLocation location = locations.get(compound.getInt("Id"));
        if (location != null && location.category != null) {
            location.category.locations.remove(location.id);
        }
        if (location == null) {
            location = new TransportLocation();
        }
        location.readNBT(compound);
        if (location.id < 0) {
            location.id = getUniqueIdLocation();
        }
        location.category = category;
        if (npc != null) {
            location.pos = npc.blockPosition();
            location.dimension = npc.level().dimension();
        }
        locations.put(location.id, location);
        category.locations.put(location.id, location);
        saveCategories();
        return location;
    }
}
