/*
 * Replaces the plain File.renameTo call inside ServerCloneController.saveClone with a staged
 * attempt, so a clone file can still reach its target when a bare rename fails. The redirect
 * returns true as soon as one stage succeeds: the rename itself, then Files.move replacing any
 * existing target, then a replacing copy followed by removal of the source. Only a failed copy is
 * logged, and it returns false to saveClone.
 */
package bin.symebex.mixin.clone;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import noppes.npcs.controllers.ServerCloneController;
import noppes.npcs.shared.common.util.LogWriter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ServerCloneController.class, remap = false)
public class MixinServerCloneControllerSaveClone {

    @Redirect(
            method = "saveClone",
            at = @At(value = "INVOKE", target = "Ljava/io/File;renameTo(Ljava/io/File;)Z", remap = false)
    )
    private boolean symebex$robustRename(File from, File to) {
        if (from.renameTo(to)) return true;
        // Retry by moving over an existing target, then fall back to copying
        try {
            Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            // Fall through to the copy below
        }
        try {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The delete result is not checked, so a source file that stays behind does not turn a
            // successful copy into a failure.
            from.delete();
            return true;
        } catch (Exception e) {
            LogWriter.error("Clone save fallback copy failed: " + to.getAbsolutePath(), e);
            return false;
        }
    }
}
