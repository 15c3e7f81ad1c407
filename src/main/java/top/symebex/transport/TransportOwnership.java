package top.symebex.transport;

import java.util.UUID;

import noppes.npcs.controllers.data.TransportLocation;

/** Which NPC a transport location belongs to: the one that saved it. */
public final class TransportOwnership {
    private TransportOwnership() {
    }

    public static UUID owner(TransportLocation location) {
        return location == null ? null : ((TransportVisualMeta) location).symebex$getOwner();
    }

    /** A location without an owner belongs to no NPC. */
    public static boolean owns(UUID owner, UUID npc) {
        return owner != null && owner.equals(npc);
    }
}
