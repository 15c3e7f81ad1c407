/*
 * Narrows the player list that EntityNPCInterface.reset() receives to players in the NPC's own
 * level. The redirect swaps the PlayerList.getPlayers() result for a fresh list holding only
 * players whose level is the same object as the NPC's, so players in other dimensions are left
 * out.
 */
package bin.symebex.mixin.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = EntityNPCInterface.class, remap = false)
public class MixinEntityNPCInterfaceReset {

    @Redirect(
            method = "reset()V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/players/PlayerList;getPlayers()Ljava/util/List;"),
            remap = false
    )
    private List<ServerPlayer> symebex$filterSameDimension(PlayerList playerList) {
        EntityNPCInterface self = (EntityNPCInterface) (Object) this;
        // A new list is built, so the server's own player list is never modified; when no player
        // shares the level, reset gets an empty list.
        List<ServerPlayer> filtered = new ArrayList<>();
        for (ServerPlayer p : playerList.getPlayers()) {
            // Compared by identity: only the exact same level instance counts as a match.
            if (p.level() == self.level()) {
                filtered.add(p);
            }
        }
        return filtered;
    }
}
