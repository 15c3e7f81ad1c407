/*
 * Makes the client open the wand NPC list where the remote NPC editor would have been built.
 */
package top.symebex.mixin;

import noppes.npcs.client.ClientProxy;
import noppes.npcs.client.gui.GuiNpcRemoteEditor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import top.symebex.wand.client.GuiWandNpcList;

/** Open the wand NPC list in place of the remote NPC editor. */
@Mixin(value = ClientProxy.class, remap = false)
public abstract class MixinClientProxyWandList {
    /**
     * Every construction of GuiNpcRemoteEditor inside getGui returns a GuiWandNpcList, which the
     * method's return type requires to be a subtype.
     */
    @Redirect(method = "getGui", at = @At(value = "NEW",
        target = "()Lnoppes/npcs/client/gui/GuiNpcRemoteEditor;"), require = 1)
    private static GuiNpcRemoteEditor symebex$sharedNpcList() { return new GuiWandNpcList(); }
}
