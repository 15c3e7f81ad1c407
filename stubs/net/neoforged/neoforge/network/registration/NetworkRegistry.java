// Stand-in for NeoForge's NetworkRegistry: only what this project uses.
package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;

// The payload types registered through PayloadRegistrar, by id. A test host may reset() it.
public class NetworkRegistry {
    private static final Map<ResourceLocation, PayloadRegistration<?>> PAYLOADS = new LinkedHashMap<>();

    static void register(PayloadRegistration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (PAYLOADS.containsKey(id)) {
            throw new IllegalArgumentException("Payload " + id + " is already registered");
        }
        PAYLOADS.put(id, registration);
    }

    public static PayloadRegistration<?> getRegistration(ResourceLocation id) {
        return PAYLOADS.get(id);
    }

    public static Map<ResourceLocation, PayloadRegistration<?>> getRegistrations() {
        return Collections.unmodifiableMap(PAYLOADS);
    }

    public static void reset() {
        PAYLOADS.clear();
    }

    // True when the payload is registered here and the connection's other side has the channel.
    public static boolean hasChannel(ICommonPacketListener listener, ResourceLocation payloadId) {
        return PAYLOADS.containsKey(payloadId) && listener.hasChannel(payloadId);
    }
}
