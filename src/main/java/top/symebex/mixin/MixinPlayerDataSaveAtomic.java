/*
 * Cancels PlayerData.save's file-writing lambda and does the write itself. An existing file is
 * first copied to a .bak file, the compound is written to a _new temp file, and the temp file is
 * moved over the real one. The move is tried atomically first and falls back to a plain replacing
 * move where that is refused. Any exception is logged, and the original write is cancelled in
 * every case.
 */
package top.symebex.mixin;

import java.io.File;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.CustomNpcs;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.shared.common.util.LogWriter;
import noppes.npcs.util.NBTJsonUtil;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replace PlayerData.save's internal write step with a backup copy followed by
 * a write-to-temp-file and rename sequence.
 */
@Mixin(value = PlayerData.class, remap = false)
public abstract class MixinPlayerDataSaveAtomic {

    @Inject(method = "lambda$save$1", at = @At("HEAD"), cancellable = true, remap = false)
    private static void symebex$atomicWrite(String filename, CompoundTag compound, CallbackInfo ci) {
        try {
            File saveDir = CustomNpcs.getLevelSaveDirectory("playerdata");
            // For a filename of abc.json the temp file is abc.json_new and the backup is
            // abc.json.bak, both in the playerdata save folder.
            File tmp = new File(saveDir, filename + "_new");
            File real = new File(saveDir, filename);

            if (real.exists()) {
                File bak = new File(saveDir, filename + ".bak");
                // The backup is taken before the temp write, so a failed write leaves the previous
                // file untouched.
                Files.copy(real.toPath(), bak.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }

            NBTJsonUtil.SaveFile(tmp, compound);

            try {
                Files.move(tmp.toPath(), real.toPath(),
                        StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp.toPath(), real.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            LogWriter.except(e);
        }
        ci.cancel();
    }
}
