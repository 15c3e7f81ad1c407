package top.symebex.accessor;

/**
 * Exposes the owner UUID of a follower role via the {@code symebex$}
 * accessor pattern.
 */
public interface RoleFollowerOwnerAccess {
    /**
     * Owner UUID is handed out as a String, not a UUID object.
     */
    String symebex$getOwnerUUID();
}
