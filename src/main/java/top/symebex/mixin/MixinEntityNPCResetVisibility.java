package top.symebex.mixin;

import java.util.HashSet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.CustomNpcs;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.data.DataDisplay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Widens the visibility check in EntityNPCInterface.reset(): with invisible NPCs enabled and
 * invisibility algorithm 1, a server player in the NPC's tracking set also counts as able to see it.
 */
@Mixin(value = EntityNPCInterface.class, remap = false)
public abstract class MixinEntityNPCResetVisibility {

    @Shadow(remap = false)
    public HashSet<Integer> tracking;

    /**
     * Wraps every isVisibleTo call in reset(). The display's own answer decides first, so this can
     * only turn false into true, never the reverse.
     */
    @Redirect(method = "reset",
        at = @At(value = "INVOKE",
            target = "Lnoppes/npcs/entity/data/DataDisplay;isVisibleTo(Lnet/minecraft/world/entity/player/Player;)Z"))
    private boolean symebex$expandResetVisibility(DataDisplay display, Player player) {
        if (display.isVisibleTo(player)) {
            return true;
        }
        // A null tracking set counts as containing no player.
        if (CustomNpcs.EnableInvisibleNpcs && CustomNpcs.InvisibilityAlgorithm == 1
            && player instanceof ServerPlayer sp
            && tracking != null && tracking.contains(sp.getId()))
        {
            return true;
        }
        return false;
    }
}
