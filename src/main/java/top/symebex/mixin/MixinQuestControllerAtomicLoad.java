package top.symebex.mixin;

import noppes.npcs.controllers.QuestController;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * QuestController.instance is no longer assigned in the constructor but only
 * when load() returns, so a load that throws never publishes the controller.
 */
@Mixin(value = QuestController.class, remap = false)
public abstract class MixinQuestControllerAtomicLoad {

    /**
     * Drops the constructor's write to instance; until load() returns, instance keeps its previous
     * value.
     */
    @Redirect(method = "<init>", at = @At(value = "FIELD",
            target = "Lnoppes/npcs/controllers/QuestController;instance:Lnoppes/npcs/controllers/QuestController;",
            opcode = Opcodes.PUTSTATIC), remap = false)
    private void symebex$deferInstanceAssign(QuestController value) {
        // no-op: instance is set at end of load() instead
    }

    /**
     * RETURN injections don't run when load throws, so a failed load leaves the previous instance
     * in place.
     */
    @Inject(method = "load", at = @At("RETURN"), remap = false)
    private void symebex$commitInstance(CallbackInfo ci) {
        QuestController.instance = (QuestController) (Object) this;
    }
}
