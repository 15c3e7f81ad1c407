/*
 * Takes over mounter tool packets of type 0 and type 1 so a whole clone is spawned onto the
 * player's chosen vehicle. Type 0 uses the compound carried by the packet. Type 1 loads the saved
 * clone by name and tab. Any other type falls through to the original handler.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import noppes.npcs.controllers.ServerCloneController;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.server.SPacketToolMounter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.clone.CloneMounts;

@Mixin(value = SPacketToolMounter.class, remap = false)
public abstract class MixinMounterCloneMount extends PacketServerBasic {

    @Shadow private int type;
    @Shadow private String name;
    @Shadow private int tab;
    @Shadow private CompoundTag compound;

    @Inject(method = "handle", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$mountWholeClone(CallbackInfo ci) {
        if (this.type != 0 && this.type != 1) return;
        // Cancelling before the vehicle check keeps types 0 and 1 out of the original handler even
        // when nothing is selected.
        ci.cancel();

        Entity vehicle = PlayerData.get(this.player).mounted;
        // Without a vehicle stored in the player's data the packet does nothing and sends no
        // message.
        if (vehicle == null) return;

        CompoundTag compound = this.type == 0
            ? this.compound
            : ServerCloneController.Instance.getCloneData(this.player.createCommandSourceStack(), this.name, this.tab);
        // The rider spawns at the vehicle's position, and the vehicle is passed on to CloneMounts.
        Entity rider = CloneMounts.spawn(compound, vehicle.getX(), vehicle.getY(), vehicle.getZ(), this.player.level(), vehicle);
        // Only a null result from CloneMounts.spawn is reported to the player.
        if (rider == null) {
            this.player.sendSystemMessage(Component.translatable("symebex.clone.mountSpawnFailed"));
        }
    }
}
