package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.client.gui.script.GuiScriptForge;
import noppes.npcs.client.gui.script.GuiScriptInterface;
import noppes.npcs.client.gui.script.GuiScriptPlayers;
import noppes.npcs.shared.client.gui.components.GuiLabel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The player and forge global script pages accept exactly one payload: the
 * first one that carries a "Scripts" list and the matching
 * {@code SymeBexScriptType} (4 for players, 3 for forge). Until it has
 * arrived, saving is blocked, the NPC buttons are disabled, the top buttons
 * are hidden and a loading label is shown.
 */
@Mixin(value = {GuiScriptPlayers.class, GuiScriptForge.class}, remap = false)
public abstract class MixinGlobalScriptLoad extends GuiScriptInterface {

    @Unique
    private boolean symebex$loaded;

    @Inject(method = "setGuiData", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$receiveScripts(CompoundTag data, CallbackInfo ci) {
        // 4 marks the players page and 3 the forge page. Any other page type never matches.
        int type = (Object) this instanceof GuiScriptPlayers ? 4 : 3;
        // After the first accepted payload, every later one is dropped. A payload without a list
        // ("9" is the NBT list type) under "Scripts" is dropped too.
        if (symebex$loaded || data.getInt("SymeBexScriptType") != type
                || !data.contains("Scripts", 9)) {
            ci.cancel();
            return;
        }
        // The flag is set only after every check has passed.
        symebex$loaded = true;
    }

    @Inject(method = "save", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$saveLoadedOnly(CallbackInfo ci) {
        // Saving is blocked until a payload has been accepted.
        if (!symebex$loaded) ci.cancel();
    }

    @Override
    public void init() {
        super.init();
        // init can run again, for example on resize. Once loaded, the buttons and label are left
        // as the parent built them.
        if (symebex$loaded) return;
        wrapper.npcbuttons.values().forEach(button -> button.setEnabled(false));
        wrapper.topbuttons.values().forEach(button -> button.visible = false);
        addLabel(new GuiLabel(420, "symebex.script.loading", guiLeft + 8, guiTop - 12));
    }
}
