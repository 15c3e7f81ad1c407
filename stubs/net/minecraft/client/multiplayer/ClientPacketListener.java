// Stand-in for Minecraft's ClientPacketListener: the client side of the connection (profile, registries, recipes, channels); nothing is sent.
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeManager;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final GameProfile localGameProfile;
    private final RegistryAccess.Frozen registryAccess;
    private final RecipeManager recipeManager;
    // Payload channels the server agreed on.
    private final Set<ResourceLocation> channels = new HashSet<>();
    private ClientLevel level;

    public ClientPacketListener(Minecraft minecraft, GameProfile localGameProfile, RegistryAccess.Frozen registryAccess,
            RecipeManager recipeManager) {
        this.minecraft = minecraft;
        this.localGameProfile = localGameProfile;
        this.registryAccess = registryAccess;
        this.recipeManager = recipeManager;
    }

    public GameProfile getLocalGameProfile() {
        return localGameProfile;
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ClientLevel getLevel() {
        return level;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return hasChannel(type.id());
    }

    public boolean hasChannel(ResourceLocation channel) {
        return channels.contains(channel);
    }

    public Set<ResourceLocation> getChannels() {
        return channels;
    }
}
