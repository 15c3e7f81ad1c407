package top.symebex.mixin;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import noppes.npcs.client.controllers.ClientCloneController;
import noppes.npcs.client.gui.GuiNpcMobSpawnerAdd;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = GuiNpcMobSpawnerAdd.class, remap = false)
public abstract class MixinClientCloneSaveFeedback {
    /**
     * The save counts as failed when lastLoaded is unchanged after addClone, and the player then
     * sees a red chat message. The SymeBexCloneSource key is handled on a derived tag, not on the
     * caller's nbt.
     */
    @Redirect(method = "accept", at = @At(value = "INVOKE", target = "Lnoppes/npcs/client/controllers/ClientCloneController;addClone(Lnet/minecraft/nbt/CompoundTag;Ljava/lang/String;I)Ljava/lang/String;"), require = 1)
    private String symebex$reportFailure(ClientCloneController controller, CompoundTag nbt, String name, int tab) {
        long id = controller.lastLoaded;
        CompoundTag stamped = nbt.copy();
        stamped.remove("SymeBexCloneSource");
        String tabName = controller.addClone(stamped, name, tab);
        if (controller.lastLoaded == id)
            Minecraft.getInstance().gui.getChat().addMessage(Component.translatable("symebex.clone.saveFailed").withStyle(ChatFormatting.RED));
        return tabName;
    }
}
