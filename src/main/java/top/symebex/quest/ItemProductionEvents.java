/*
 * Static helpers that build and post ItemProductionEvent, either from an explicit level and
 * position or from a menu's ContainerLevelAccess. Every overload ends in the eight-argument post,
 * which alone decides whether the event reaches the NeoForge bus, so the firing rules live in one
 * place.
 */
package top.symebex.quest;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;

public final class ItemProductionEvents {
    private ItemProductionEvents() {}

    public static void post(Player player, ItemStack stack, ItemProductionEvent.Source source, Level level, BlockPos pos, int count) {
        post(player, stack, source, level, pos, count, "", "");
    }

    public static void post(Player player, ItemStack stack, ItemProductionEvent.Source source, Level level,
                             BlockPos pos, int count, String station, String recipeId) {
        // Fires only when the player's level and the given level are both server-side, the stack
        // is non-empty, count is positive, and both station and recipe id are non-null and
        // non-blank; any other input is dropped silently.
        if (player != null && !player.level().isClientSide && level != null && !level.isClientSide && !stack.isEmpty() && count > 0
                && station != null && !station.isBlank() && recipeId != null && !recipeId.isBlank()) {
            NeoForge.EVENT_BUS.post(new ItemProductionEvent(player, stack, source, level, pos, count, station, recipeId));
        }
    }

    /**
     * The player must be non-null here, unlike in the eight-argument form.
     * ContainerLevelAccess.execute runs the lambda only when the access holds a level and
     * position, so a menu without one posts nothing; the count reported is the stack's own size.
     */
    public static void post(Player player, ItemStack stack, ItemProductionEvent.Source source, ContainerLevelAccess access) {
        if (!player.level().isClientSide && !stack.isEmpty()) {
            access.execute((level, pos) -> post(player, stack, source, level, pos, stack.getCount()));
        }
    }

    public static void post(Player player, ItemStack stack, ItemProductionEvent.Source source, ContainerLevelAccess access,
                             String station, String recipeId) {
        post(player, stack, source, access, stack.getCount(), station, recipeId);
    }

    /**
     * outputCount lets a caller report a total that differs from the stack size, for example three
     * crafts of a recipe yielding 4 items each reported as 12.
     */
    public static void post(Player player, ItemStack stack, ItemProductionEvent.Source source, ContainerLevelAccess access,
                             int outputCount, String station, String recipeId) {
        if (!player.level().isClientSide && !stack.isEmpty()) {
            access.execute((level, pos) -> post(player, stack, source, level, pos, outputCount, station, recipeId));
        }
    }
}
