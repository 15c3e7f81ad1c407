/*
 * Keeps BossBarData in step with vanilla boss event membership and visibility. After a player is
 * added, it syncs them with the hide flag set when the bar is invisible. After a player is
 * removed, it syncs them with hide set. Before a visibility change, it syncs every current viewer
 * with the new state.
 */
package top.symebex.mixin;

import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.bossbar.BossBarData;

@Mixin(value = ServerBossEvent.class, remap = false)
public abstract class MixinServerBossEventRgb {
    @Inject(method = "addPlayer", at = @At("TAIL"), require = 1)
    private void symebex$addColor(final ServerPlayer player, final CallbackInfo callback) {
        final ServerBossEvent bossEvent = (ServerBossEvent) (Object) this;
        // The third argument is the hide flag; a newly added player on an invisible bar gets true.
        BossBarData.sync(bossEvent, player, !bossEvent.isVisible());
    }

    @Inject(method = "removePlayer", at = @At("TAIL"), require = 1)
    private void symebex$removeColor(final ServerPlayer player, final CallbackInfo callback) {
        BossBarData.sync((ServerBossEvent) (Object) this, player, true);
    }

    /**
     * HEAD, so isVisible still returns the old value. Only a real change triggers syncs, and each
     * player gets !visible: setVisible(false) on a shown bar sends true to every viewer.
     */
    @Inject(method = "setVisible", at = @At("HEAD"), require = 1)
    private void symebex$changeVisibility(final boolean visible, final CallbackInfo callback) {
        final ServerBossEvent bossEvent = (ServerBossEvent) (Object) this;
        if (visible != bossEvent.isVisible()) {
            for (final ServerPlayer player : bossEvent.getPlayers()) {
                BossBarData.sync(bossEvent, player, !visible);
            }
        }
    }
}
