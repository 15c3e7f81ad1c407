// Stand-in for Minecraft's EntityDataAccessor: only what this project uses.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
