/*
 * Adds long follower messages to the follower role and sends its farewell through
 * FollowerMessages. Hooks on the role's NBT load and save make the messages persist with the role.
 * The farewell call inside aiShouldExecute is replaced, so the NPC's own say method is never
 * called for it.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.controllers.data.Line;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.roles.RoleFollower;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.follower.FollowerMessages;

/**
 * Sends the follower farewell without a line-of-sight check and adds long
 * follower messages.
 * 送别台词不再依赖视线，并添加长跟随台词。
 */
@Mixin(value = RoleFollower.class, remap = false)
public abstract class MixinRoleFollowerMessages {
    /** Loads long follower dialogue. / 读取长跟随台词。 */
    @Inject(method = "load", at = @At("TAIL"), require = 1)
    private void symebex$loadMessages(CompoundTag nbt, CallbackInfo ci) {
        // Runs at TAIL, after the role's own fields have loaded from the same tag.
        FollowerMessages.load((RoleFollower) (Object) this, nbt);
    }

    /** Saves long follower dialogue. / 写入长跟随台词。 */
    @Inject(method = "save", at = @At("RETURN"), require = 1)
    private void symebex$saveMessages(CompoundTag nbt, CallbackInfoReturnable<CompoundTag> cir) {
        // Writes into the tag that save returns, so the messages end up in what the caller stores.
        FollowerMessages.get((RoleFollower) (Object) this).write(cir.getReturnValue());
    }

    /** Sends the farewell through FollowerMessages instead of the NPC's say. / 通过 FollowerMessages 发送送别台词。 */
    @Redirect(method = "aiShouldExecute", at = @At(value = "INVOKE",
            target = "Lnoppes/npcs/entity/EntityNPCInterface;say(Lnet/minecraft/world/entity/player/Player;"
                    + "Lnoppes/npcs/controllers/data/Line;)V"), require = 1)
    private void symebex$farewellWithoutLos(EntityNPCInterface npc, Player player, Line line) {
        RoleFollower self = (RoleFollower) (Object) this;
        // A player that is not a ServerPlayer gets no farewell at all, because
        // FollowerMessages.say takes a ServerPlayer.
        if (player instanceof ServerPlayer serverPlayer) {
            // An empty farewell falls back to the "follower.farewellText" key. The Line originally
            // passed to say is ignored.
            FollowerMessages.say(self, serverPlayer,
                    self.dialogFarewell.isEmpty() ? "follower.farewellText" : self.dialogFarewell);
        }
    }
}
