/*
 * Keeps per-thread script context, so code running inside a script, or inside a scheduled callback
 * it started, can tell which script runs and how long its work may live. run installs a context
 * for a script call and restores the outer one afterwards. callback clears that context and
 * installs the owner lifetime of a scheduled task instead. capture and current read these two
 * thread-locals, preferring the script context. owner builds lifetime checks for worlds, entities
 * and block entities.
 */
package top.symebex.script.tools;

import bin.symebex.script.ScriptPageState;

import java.lang.ref.WeakReference;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

import noppes.npcs.api.IWorld;
import noppes.npcs.api.block.IBlock;
import noppes.npcs.api.entity.IEntity;
import noppes.npcs.api.event.BlockEvent;
import noppes.npcs.api.event.ItemEvent;
import noppes.npcs.api.event.NpcEvent;
import noppes.npcs.api.event.PlayerEvent;
import noppes.npcs.controllers.IScriptHandler;
import noppes.npcs.controllers.ScriptContainer;

import top.symebex.api.script.ScriptMetadataApi;
import top.symebex.api.script.ScriptScopeApi;

/**
 * Tracks the script and hook context of the running script.
 *
 * <p>Scheduled callbacks inherit the {@link ScriptScopeApi.ScriptLifetime} of the script or owner that
 * created them. An owner can be a world, entity or scripted block, held weakly where possible;
 * once the owner is gone the callback stops.</p>
 */
public final class ScriptScope {
    /**
     * hook is empty when the run overload without one is used.
     */
    private record Context(ScriptContainer script, IScriptHandler handler, String hook, Object event) { }
    /**
     * Set only inside run; nested runs stack by saving and restoring the outer value.
     */
    private static final ThreadLocal<Context> CURRENT = new ThreadLocal<>();
    /**
     * Owner lifetime of the scheduled callback now running on this thread, used when no script
     * context is set.
     */
    private static final ThreadLocal<BooleanSupplier> INHERITED = new ThreadLocal<>();

    private ScriptScope() { }

    /** Runs an operation with script, handler, and event metadata, restoring any outer context afterward. */
    public static String run(ScriptContainer script, IScriptHandler handler, Object event,
                             Supplier<String> action) {
        return run(script, handler, "", event, action);
    }

    /** Runs an operation with script, handler, hook, and event metadata, restoring any outer context afterward. */
    public static String run(ScriptContainer script, IScriptHandler handler, String hook, Object event,
                             Supplier<String> action) {
        // The event's owner lifetime is built and handed to the script's page state before the
        // context changes, so a failure here leaves CURRENT untouched.
        ScriptPageState.of(script).begin(eventOwner(event));
        var previous = CURRENT.get();
        CURRENT.set(new Context(script, handler, hook, event));
        try {
            return action.get();
        } finally {
            // Restoring in finally keeps the outer context even when the action throws. Removing
            // instead of setting null leaves the thread-local empty outside any run.
            if (previous == null) CURRENT.remove();
            else CURRENT.set(previous);
        }
    }

    static void callback(BooleanSupplier owner, Runnable action) {
        var previous = INHERITED.get();
        var previousContext = CURRENT.get();
        // Clears the script context, so capture inside the callback returns the task's owner and
        // not the script that was running on this thread.
        CURRENT.remove();
        INHERITED.set(owner);
        try {
            action.run();
        } finally {
            if (previous == null) INHERITED.remove();
            else INHERITED.set(previous);
            // The script context is put back only if there was one, since it was removed above.
            if (previousContext != null) CURRENT.set(previousContext);
        }
    }

    /** Snapshot of the active script execution context. Empty outside a script run. */
    public static Optional<ScriptScopeApi.ScriptExecutionContext> context() {
        var current = CURRENT.get();
        return current == null ? Optional.empty()
                : Optional.of(new ScriptScopeApi.ScriptExecutionContext(current.script, current.handler, current.hook,
                ScriptPageState.of(current.script).effectiveLanguage(),
                ScriptMetadataApi.contextId(current.handler)));
    }

    /** Revalidation lifetime of the current script page or captured callback owner. */
    public static Optional<ScriptScopeApi.ScriptLifetime> capture() {
        // A running script takes precedence over an inherited callback owner; with neither, the
        // result is empty.
        var current = CURRENT.get();
        if (current != null) return Optional.of(ScriptPageState.of(current.script).lifetime());
        var inherited = INHERITED.get();
        return inherited == null ? Optional.empty() : Optional.of(inherited::getAsBoolean);
    }

    static BooleanSupplier current() {
        // With no scope at all the lifetime never ends, so such tasks stop only when cancelled or
        // at server stop.
        return capture().<BooleanSupplier>map(lifetime -> lifetime::isValid).orElse(() -> true);
    }

    /**
     * Maps each supported event to its NPC, player or block owner. Item events track the stack
     * itself, and other events never expire.
     */
    private static BooleanSupplier eventOwner(Object event) {
        if (event instanceof NpcEvent npc) return owner(npc.npc);
        if (event instanceof PlayerEvent player) return owner(player.player);
        if (event instanceof BlockEvent block) return owner(block.block);
        if (event instanceof ItemEvent item) {
            // Held weakly, so the check turns false once the stack is collected or becomes empty.
            var reference = new WeakReference<>(item.item.getMCItemStack());
            return () -> {
                var stack = reference.get();
                return stack != null && !stack.isEmpty();
            };
        }
        return () -> true;
    }

    /**
     * Builds a lifetime check for a world, an entity or a block with a block entity. Anything
     * else, including a block without one, throws IllegalArgumentException.
     */
    static BooleanSupplier owner(Object value) {
        if (value instanceof IWorld world) {
            var level = ScriptWorld.level(world);
            var dimension = level.dimension();
            var reference = new WeakReference<>(level);
            return () -> {
                var current = reference.get();
                // Valid while the server still maps the captured dimension to that same level
                // object, so a replaced level counts as gone.
                return current != null && ScriptWorld.server().getLevel(dimension) == current;
            };
        }
        if (value instanceof IEntity<?> entityWrapper) {
            var entity = entityWrapper.getMCEntity();
            var uuid = entity.getUUID();
            if (entity instanceof ServerPlayer) {
                // Players are found by UUID across the whole server, so they stay valid through
                // dimension changes.
                return () -> ScriptWorld.server().getPlayerList().getPlayer(uuid) != null;
            }
            var dimension = entity.level().dimension();
            // Other entities are searched only in the dimension they were in when captured, so
            // moving to another dimension ends the lifetime.
            return () -> {
                var level = ScriptWorld.server().getLevel(dimension);
                return level != null && level.getEntity(uuid) != null;
            };
        }
        if (value instanceof IBlock block) {
            var blockEntity = block.getMCTileEntity();
            if (blockEntity != null) {
                var reference = new WeakReference<>(blockEntity);
                return () -> {
                    var current = reference.get();
                    // Valid until the block entity is collected or marked removed.
                    return current != null && !current.isRemoved();
                };
            }
        }
        throw new IllegalArgumentException("Expected world, entity, scripted block or door");
    }
}
