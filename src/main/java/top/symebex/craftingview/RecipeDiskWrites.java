package top.symebex.craftingview;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.nbt.CompoundTag;

import org.slf4j.LoggerFactory;

import top.symebex.trader.MerchantExternalStore;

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
                MerchantExternalStore.writeCompressed(target.toFile(), root);
            } catch (IOException e) {
                throw new CompletionException(e);
            }
        };
        return CompletableFuture.runAsync(write, sync ? Runnable::run : DISK);
    }

    /**
     * Keeps a copy of a recipe file that could not be read beside it, since the next save replaces
     * the file. A failed copy is logged.
     */
    public static void keepUnreadable(Path file) {
        try {
            Files.copy(file, file.resolveSibling(file.getFileName() + ".unreadable-" + System.currentTimeMillis()));
        } catch (IOException e) {
            LoggerFactory.getLogger("symebex").error("Keeping a copy of {} failed", file, e);
        }
    }
}
