/*
 * Keeps snapshot providers in a sorted concurrent map. snapshot asks each provider, in id order,
 * for a payload built from the saved NPC tag and world directory, and collects the non-empty
 * results under the provider's id string. A provider that throws is logged and left out, so one
 * failure does not block the others.
 */
package top.symebex.api.preview;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.LoggerFactory;

/** Contributors of opaque clone-preview payloads. */
public final class ClonePreviewApi {
    @FunctionalInterface
    public interface SnapshotProvider {
        CompoundTag snapshot(CompoundTag savedNpc, File worldDirectory)
                throws IOException;
    }

    private static final ConcurrentSkipListMap<ResourceLocation, SnapshotProvider>
            PROVIDERS = new ConcurrentSkipListMap<>();

    private ClonePreviewApi() {
    }

    public static void register(ResourceLocation id, SnapshotProvider provider) {
        // putIfAbsent keeps the first provider for an id; a second one throws, and a null id or
        // provider throws NullPointerException.
        if (PROVIDERS.putIfAbsent(
                Objects.requireNonNull(id), Objects.requireNonNull(provider)) != null) {
            throw new IllegalStateException(
                    "Duplicate clone preview provider: " + id);
        }
    }

    public static boolean hasProviders() {
        return !PROVIDERS.isEmpty();
    }

    public static CompoundTag snapshot(CompoundTag savedNpc, File worldDirectory) {
        CompoundTag out = new CompoundTag();
        PROVIDERS.forEach((id, provider) -> {
            try {
                CompoundTag data = provider.snapshot(savedNpc, worldDirectory);
                // Null or empty payloads are dropped; kept ones are copied, so later edits by the
                // provider do not change the result.
                if (data != null && !data.isEmpty()) {
                    out.put(id.toString(), data.copy());
                }
            } catch (IOException | RuntimeException | LinkageError e) {
                LoggerFactory.getLogger("symebex").warn(
                        "[preview] {} snapshot failed", id, e);
            }
        });
        return out;
    }
}
