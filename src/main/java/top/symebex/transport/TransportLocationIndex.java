package top.symebex.transport;

import java.util.Map;

import noppes.npcs.controllers.data.TransportCategory;
import noppes.npcs.controllers.data.TransportLocation;

/** Keeps the controller's id map and the category maps in step for each location. */
public final class TransportLocationIndex {
    private TransportLocationIndex() {
    }

    /** Puts the location under its id and into its own category, and takes it out of every other one. */
    public static void put(Map<Integer, TransportLocation> locations, Map<Integer, TransportCategory> categories,
            TransportLocation location) {
        for (TransportCategory category : categories.values()) {
            if (category != location.category) {
                category.locations.remove(location.id);
            }
        }
        locations.put(location.id, location);
        if (location.category != null) {
            location.category.locations.put(location.id, location);
        }
    }

    /** Removes the id from the id map and from every category; returns the location held under it, or null. */
    public static TransportLocation remove(Map<Integer, TransportLocation> locations,
            Map<Integer, TransportCategory> categories, int id) {
        TransportLocation removed = locations.remove(id);
        for (TransportCategory category : categories.values()) {
            TransportLocation listed = category.locations.remove(id);
            if (removed == null) {
                removed = listed;
            }
        }
        return removed;
    }
}
