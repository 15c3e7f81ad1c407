package top.symebex.craftingview;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/**
 * Gzip NBT writes of recipe files, on one daemon thread so writes land in the order they were
 * asked for.
 */
public final class RecipeDiskWrites {
    private static final ExecutorService DISK = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "symebex-recipe-disk");
        t.setDaemon(true);
        return t;
    });

    private RecipeDiskWrites() {}

    /**
     * Writes root to target through a temporary file moved into place, so a failed write keeps the
     * old file. With sync the write runs on the calling thread. The future fails with the I/O
     * error.
     */
    public static CompletableFuture<Void> save(Path target, CompoundTag root, boolean sync) {
        Runnable write = () -> {
            try {
                Files.createDirectories(target.getParent());
                Path tmp = target.resolveSibling(target.getFileName() + ".tmp");
                try (OutputStream out = Files.newOutputStream(tmp)) {
                    NbtIo.writeCompressed(root, out);
                }
                Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                throw new CompletionException(e);
            }
        };
        return CompletableFuture.runAsync(write, sync ? Runnable::run : DISK);
    }
}
