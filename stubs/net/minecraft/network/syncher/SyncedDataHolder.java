// Stand-in for Minecraft's SyncedDataHolder: only what this project uses.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
