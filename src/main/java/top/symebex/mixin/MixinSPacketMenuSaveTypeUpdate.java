package top.symebex.mixin;

import noppes.npcs.constants.EnumMenuType;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.server.SPacketMenuSave;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Filters the npc.updateClient = true write in SPacketMenuSave.handle by menu
 * type: only DISPLAY / STATS / INVENTORY / AI / ADVANCED / MODEL menu saves
 * mark the NPC for a client update; other menus skip it.
 */
@Mixin(value = SPacketMenuSave.class, remap = false)
public abstract class MixinSPacketMenuSaveTypeUpdate {

    @Shadow(remap = false)
    private EnumMenuType type;

    /**
     * Replaces the field write itself; for any other menu type updateClient keeps whatever value
     * it had before.
     */
    @Redirect(method = "handle",
            at = @At(value = "FIELD",
                     target = "Lnoppes/npcs/entity/EntityNPCInterface;updateClient:Z",
                     opcode = org.objectweb.asm.Opcodes.PUTFIELD),
            remap = false)
    private void symebex$conditionalUpdateClient(EntityNPCInterface npc, boolean value) {
        if (this.type == EnumMenuType.DISPLAY || this.type == EnumMenuType.STATS
                || this.type == EnumMenuType.INVENTORY || this.type == EnumMenuType.AI
                || this.type == EnumMenuType.ADVANCED || this.type == EnumMenuType.MODEL) {
            // Sets true regardless of the value the original write carried.
            npc.updateClient = true;
        }
    }
}
