package top.symebex.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.client.PacketNpcUpdate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.sync.client.PendingNpcUpdateStore;

/**
 * When the NPC entity doesn't exist on the client yet as PacketNpcUpdate
 * arrives, the packet payload is cached in PendingNpcUpdateStore instead of
 * being handled.
 */
@Mixin(value = PacketNpcUpdate.class, remap = false)
public abstract class MixinPacketNpcUpdateRetry {

    @Shadow(remap = false)
    private int id;

    @Shadow(remap = false)
    private CompoundTag data;

    @Inject(method = "handle", at = @At("HEAD"), cancellable = true, remap = false)
    private void symebex$cacheIfEntityMissing(CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // With no level there is nothing to look up; the packet then goes to the original handler
        // and is not cached.
        if (level == null) return;

        Entity entity = level.getEntity(this.id);
        // An entity under this id that isn't an NPC is treated like a missing one, so its data is
        // cached as well.
        if (!(entity instanceof EntityNPCInterface)) {
            // Entity not here yet: cache the data and cancel the original handler.
            PendingNpcUpdateStore.store(this.id, this.data);
            ci.cancel();
        }
    }
}
