/*
 * Helpers for Availability conditions. One makes a deep copy by saving to NBT and loading it back.
 * The other treats an Availability with no options as open to everyone.
 */
package top.symebex.craftingview;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.controllers.data.Availability;

public final class RecipeAvailability {
    private RecipeAvailability() {
    }
    public static Availability copy(Availability source) {
        // Save and load use registries built from the built-in registry of registries, so no
        // server or level is needed.
        var registries = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        Availability copy = new Availability();
        copy.load(registries, source.save(registries, new CompoundTag()));
        return copy;
    }
    public static boolean allows(Availability availability, Player player) {
        // With options set, a null player is refused rather than checked.
        return !availability.hasOptions()
                || (player != null && availability.isAvailable(player));
    }
}
