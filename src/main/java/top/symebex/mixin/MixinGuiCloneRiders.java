/*
 * Adds a copy-riders toggle and a copy-and-edit button to the mob spawner add screen. Toggling
 * sends a request to the server, stamped with System.nanoTime. While the request is pending, the
 * save button, the toggle and copy-and-edit are disabled, and a confirming accept is dropped.
 * setGuiData takes the reply whose stamp matches, replaces compound on success and enables the
 * buttons again. A failed reply keeps save blocked until a later toggle succeeds.
 */
package top.symebex.mixin;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import noppes.npcs.client.gui.GuiNpcMobSpawnerAdd;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.clone.CloneMounts;
import top.symebex.clone.client.CloneEditorClient;
import top.symebex.wand.network.WandNpcPacket;

@Mixin(value = GuiNpcMobSpawnerAdd.class, remap = false)
public abstract class MixinGuiCloneRiders extends GuiNPCInterface {
    @Shadow private CompoundTag compound;
    @Shadow private static boolean serverSide;
    @Shadow private static int tab;

    /**
     * Zero means no request is pending; any other value is the stamp of the request still awaited.
     */
    @Unique private long symebex$request;
    /**
     * Set when a reply lacks clone data and cleared at the next toggle.
     */
    @Unique private boolean symebex$copyFailed;

    @Inject(method = "init", at = @At("TAIL"), require = 1)
    private void symebex$riders(CallbackInfo ci) {
        CompoundTag source = compound.getCompound("SymeBexCloneSource");
        addLabel(new GuiLabel(90, "symebex.clone.copyRiders", guiLeft + 4, guiTop + 124));
        addButton(new GuiButtonNop(this, 90, guiLeft + 100, guiTop + 119, 66, 20,
                new String[] { "gui.no", "gui.yes" }, source.getBoolean("Riders") ? 1 : 0));
        // The toggle works only when the source has a UUID and no request is pending. Because init
        // can run again, all button states are rebuilt here from these fields.
        getButton(90).setEnabled(source.hasUUID("UUID") && symebex$request == 0L);
        getButton(0).setEnabled(symebex$request == 0L && !symebex$copyFailed);
        addButton(new GuiButtonNop(this, 91, guiLeft + 4, guiTop + 185, 162, 20,
                "symebex.clone.copyAndEdit"));
        getButton(91).setEnabled(symebex$request == 0L && !symebex$copyFailed
                && !CloneEditorClient.isPending(this));
    }

    @Inject(method = "buttonEvent", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$toggleRiders(GuiButtonNop button, CallbackInfo ci) {
        if (button.id == 91) {
            ci.cancel();
            // Copy-and-edit is ignored while a copy is pending or has failed, and it stays
            // disabled while the editor request is pending.
            if (symebex$request == 0L && !symebex$copyFailed) {
                CloneEditorClient.begin(this, serverSide, true, tab,
                        getTextField(0).getValue(), compound);
                getButton(91).setEnabled(!CloneEditorClient.isPending(this));
            }
            return;
        }
        // Save is swallowed until the copy settles successfully.
        if (button.id == 0 && (symebex$request != 0L || symebex$copyFailed)) {
            ci.cancel();
            return;
        }
        if (button.id != 90) return;
        // A fresh stamp replaces any earlier one, so a late reply to an older request is ignored
        // in setGuiData.
        symebex$request = System.nanoTime();
        symebex$copyFailed = false;
        boolean enabled = button.getValue() == 1;
        // The choice is stored on the held item locally and also sent to the server with the
        // stamp.
        CloneMounts.setCopyRiders(player.getMainHandItem(), enabled);
        getButton(0).setEnabled(false);
        getButton(90).setEnabled(false);
        getButton(91).setEnabled(false);
        WandNpcPacket.setCopyRiders(enabled, symebex$request);
        ci.cancel();
    }

    @Inject(method = "accept", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$waitForCopy(boolean confirm, CallbackInfo ci) {
        if (confirm && (symebex$request != 0L || symebex$copyFailed)) ci.cancel();
    }

    @Inject(method = "setGuiData", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$receiveCopy(CompoundTag reply, CallbackInfo ci) {
        // Replies without the key go through normal handling, while replies with it are always
        // consumed, even stale ones.
        if (!reply.contains("SymeBexCopyRequest")) return;
        ci.cancel();
        if (symebex$request == 0L || reply.getLong("SymeBexCopyRequest") != symebex$request)
            return;
        symebex$request = 0L;
        // A reply without SymeBexClone counts as failure, and the previous compound is kept.
        symebex$copyFailed = !reply.contains("SymeBexClone");
        if (!symebex$copyFailed) compound = reply.getCompound("SymeBexClone").copy();
        getButton(0).setEnabled(!symebex$copyFailed);
        // The toggle comes back even after a failure, so the user can retry.
        getButton(90).setEnabled(true);
        getButton(91).setEnabled(!symebex$copyFailed);
    }

    @Override
    public void render(GuiGraphics g, int x, int y, float partial) {
        super.render(g, x, y, partial);
        // No help text is drawn while a sub-GUI is open.
        if (hasSubGui()) return;
        // Help text shows when idle, and a status line shows while copying or after a failure, red
        // on failure.
        if (symebex$request == 0L && !symebex$copyFailed) {
            g.drawWordWrap(font, Component.translatable("symebex.clone.riderHelp"),
                    guiLeft + 4, guiTop + 145, imageWidth - 8, 0xFF202020);
        } else {
            g.drawWordWrap(font, Component.translatable(symebex$copyFailed
                            ? "symebex.clone.recaptureFailed" : "symebex.clone.recapturing"),
                    guiLeft + 4, guiTop + 145, imageWidth - 8,
                    symebex$copyFailed ? 0xFFAA0000 : 0xFF202020);
        }
    }
}
