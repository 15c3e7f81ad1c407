/*
 * Mixin into DataDisplay that hooks the end of five setters: Markov gender, Markov generator id,
 * overlay glowing, showing layers and boss color. Each hook sets the owning NPC's updateClient
 * flag and does nothing else. The hooks share only the shadowed npc field and add no state of
 * their own.
 */
package bin.cnpcplus.mixin.entity.data;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.data.DataDisplay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Flags the NPC for a client update ({@code npc.updateClient}) after each of these
 * DataDisplay setters has run.
 */
@Mixin(value = DataDisplay.class, remap = false)
public class MixinDataDisplayDirtyFlags
{

    /**
     * Shadow of the display's owner NPC; the hooks below dereference it with no null check, so the
     * display must already be attached to an NPC.
     */
    @Shadow(remap = false)
    EntityNPCInterface npc;

    /**
     * TAIL runs the hook after the setter body completes, so the flag is raised once the new value
     * has been handled; the other four hooks follow the same pattern.
     */
    @Inject(method = "setMarkovGender", at = @At("TAIL"), remap = false)
    private void symebex$dirtyMarkovGender(CallbackInfo ci)
    {
        this.npc.updateClient = true;
    }

    @Inject(method = "setMarkovGeneratorId", at = @At("TAIL"), remap = false)
    private void symebex$dirtyMarkovGeneratorId(CallbackInfo ci)
    {
        this.npc.updateClient = true;
    }

    @Inject(method = "setOverlayGlowing", at = @At("TAIL"), remap = false)
    private void symebex$dirtyOverlayGlowing(CallbackInfo ci)
    {
        this.npc.updateClient = true;
    }

    @Inject(method = "setShowingLayers", at = @At("TAIL"), remap = false)
    private void symebex$dirtyShowingLayers(CallbackInfo ci)
    {
        this.npc.updateClient = true;
    }

    @Inject(method = "setBossColor", at = @At("TAIL"), remap = false)
    private void symebex$dirtyBossColor(CallbackInfo ci)
    {
        this.npc.updateClient = true;
    }
}
