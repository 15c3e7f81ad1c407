/*
 * Replaces Entity.makeBoundingBox for NPCs, so their box comes from NpcHitboxStore using the
 * current pose and position. Other entities, NPCs whose display is null, and custom NPCs without
 * model data keep the vanilla box.
 */
package top.symebex.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.data.NpcHitboxStore;

@Mixin(value = Entity.class, remap = false)
public abstract class MixinEntityNPCHitboxPose {
    @Inject(method = "makeBoundingBox", at = @At("HEAD"), require = 1, cancellable = true)
    private void symebex$rectangularBox(CallbackInfoReturnable<AABB> cir) {
        // While display is null the vanilla box is used, so NpcHitboxStore never receives an NPC
        // without display data.
        if (!((Object) this instanceof EntityNPCInterface npc) || npc.display == null) return;
        if (npc instanceof EntityCustomNpc custom && custom.modelData == null) return;
        cir.setReturnValue(NpcHitboxStore.makeBoundingBox(npc, npc.getPose(), npc.getX(), npc.getY(), npc.getZ()));
    }
}
