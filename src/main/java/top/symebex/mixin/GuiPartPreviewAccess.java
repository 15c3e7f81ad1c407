/*
 * Mixin setter accessor that replaces the MpmPartData in the data field of the nested GuiMpmPart
 * class, which it targets by name.
 */
package top.symebex.mixin;

import noppes.npcs.client.parts.MpmPartData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "noppes.npcs.client.gui.custom.GuiCreationNewParts$GuiMpmPart", remap = false)
public interface GuiPartPreviewAccess {
    @Accessor("data")
    void symebex$partData(MpmPartData data);
}
