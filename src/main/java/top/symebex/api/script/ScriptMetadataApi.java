/*
 * Describes what scripts can see in each hosting context. It maps handler objects to context ids,
 * lists each context's hook names with the class name of their event, and builds the sorted list
 * of globals from host bindings plus globals that providers register. Provider registrations live
 * in one immutable map, and each write copies it and replaces it under the class lock. This lets
 * globals read a consistent snapshot without locking. Registration rejects any name the host
 * already uses, and any name another provider with an overlapping context has already taken.
 */
package top.symebex.api.script;

import bin.symebex.script.ApiCompletion;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import noppes.npcs.ForgeEventHandler;
import noppes.npcs.api.wrapper.ItemScriptedWrapper;
import noppes.npcs.blocks.tiles.TileScripted;
import noppes.npcs.blocks.tiles.TileScriptedDoor;
import noppes.npcs.constants.EnumScriptType;
import noppes.npcs.controllers.IScriptHandler;
import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.controllers.data.ForgeScriptData;
import noppes.npcs.controllers.data.PlayerScriptData;
import noppes.npcs.entity.data.DataScript;

import top.symebex.script.tools.ScriptApiRegistry;

public final class ScriptMetadataApi {
    public enum BindingKind {VALUE, TYPE, FUNCTION}

    public record HookDescriptor(String name, String eventTypeName) {}

    public record GlobalDescriptor(String name, String typeName, BindingKind kind) {}

    private record Globals(Set<String> contexts, List<GlobalDescriptor> values) {}

    /**
     * Always holds an immutable map that is replaced as a whole, never changed in place. Volatile
     * makes each new map visible to unlocked readers.
     */
    private static volatile Map<String, Globals> registrations = Map.of();

    private ScriptMetadataApi() {}

    /**
     * The checks run in order and the first match wins. The door check comes before the general
     * block check, so a handler that matches both is reported as symebex:block_door.
     */
    public static String contextId(IScriptHandler handler) {
        if (handler instanceof DataScript) return "symebex:npc";
        if (handler instanceof PlayerScriptData) return "symebex:player";
        if (handler instanceof TileScriptedDoor) return "symebex:block_door";
        if (handler instanceof TileScripted) return "symebex:block";
        if (handler instanceof ItemScriptedWrapper) return "symebex:item";
        if (handler instanceof ForgeScriptData) return "symebex:forge_event";
        return "symebex:unknown";
    }

    /** 补全注册表使用短上下文名。 */
    public static String legacyContext(String contextId) {
        // Ids without a short name pass through unchanged, so "symebex:unknown" stays
        // "symebex:unknown".
        return switch (contextId) {
            case "symebex:npc" -> "NpcEvent";
            case "symebex:player" -> "PlayerEvent";
            case "symebex:block" -> "BlockEvent";
            case "symebex:block_door" -> "BlockDoorEvent";
            case "symebex:item" -> "ItemEvent";
            case "symebex:forge_event" -> "ForgeEvent";
            default -> contextId;
        };
    }

    public static List<HookDescriptor> hooks(String contextId) {
        // A null context id throws NullPointerException here. The forge_event id gets the empty
        // default array, but that array is never used because of the early return below. Any other
        // unlisted id yields an empty hook list.
        EnumScriptType[] types = switch (contextId) {
            case "symebex:npc" -> EnumScriptType.npcScripts;
            case "symebex:player" -> EnumScriptType.playerScripts;
            case "symebex:block" -> EnumScriptType.blockScripts;
            case "symebex:block_door" -> EnumScriptType.doorScripts;
            case "symebex:item" -> EnumScriptType.itemScripts;
            default -> new EnumScriptType[0];
        };
        if (contextId.equals("symebex:forge_event")) return hooks(contextId, ForgeEventHandler.eventNames);
        return hooks(contextId, Arrays.stream(types).map(type -> type.function).toList());
    }

    public static List<HookDescriptor> hooks(String contextId, List<String> names) {
        return names.stream().map(name -> {
            // The event type is looked up by the short context name. A hook with no known event
            // type gets an empty string, not null.
            Class<?> type = ApiCompletion.hookEventType(legacyContext(contextId), name);
            return new HookDescriptor(name, type == null ? "" : type.getName());
        }).toList();
    }

    public static List<GlobalDescriptor> globals(String contextId) {
        // Later puts replace earlier ones, and the TreeMap returns the result sorted by name.
        // Entries go in this order: host data, registry roots (only where the name is still free),
        // dump and log, then providers in id order.
        TreeMap<String, GlobalDescriptor> globals = new TreeMap<>();
        ScriptContainer.Data.forEach((name, value) -> {
            // Null values are skipped. A Class value becomes TYPE and keeps the class's own name.
            // Any other value becomes VALUE with its runtime class name.
            if (value != null) globals.put(name, new GlobalDescriptor(name, value instanceof Class<?> type ? type.getName() : value.getClass().getName(), value instanceof Class ? BindingKind.TYPE : BindingKind.VALUE));
        });
        for (var binding : ScriptApiRegistry.roots().entrySet()) {
            // The "Math" root is always left out. Other roots never replace a same-named entry
            // from host data.
            if (!binding.getKey().equals("Math")) globals.putIfAbsent(binding.getKey(), new GlobalDescriptor(binding.getKey(), binding.getValue().getName(), BindingKind.VALUE));
        }
        globals.put("dump", new GlobalDescriptor("dump", "noppes.npcs.controllers.ScriptContainer$Dump", BindingKind.VALUE));
        globals.put("log", new GlobalDescriptor("log", "noppes.npcs.controllers.ScriptContainer$Log", BindingKind.VALUE));
        // Providers are applied in sorted id order and last, so each provider entry replaces any
        // same-named entry present when the list is built.
        for (var provider : registrations.entrySet().stream().sorted(Map.Entry.comparingByKey()).toList()) {
            if (provider.getValue().contexts.contains(contextId)) for (GlobalDescriptor value : provider.getValue().values) globals.put(value.name(), value);
        }
        return List.copyOf(globals.values());
    }

    public static synchronized void registerGlobals(String providerId, Set<String> contextIds, List<GlobalDescriptor> descriptors) {
        // Provider ids use the same lowercase namespace:path format as language ids, and the
        // context set must not be empty. A null descriptor list fails in List.copyOf below.
        if (providerId == null || !providerId.matches("[a-z0-9_.-]+:[a-z0-9_.-]+") || contextIds == null || contextIds.isEmpty()) throw new IllegalArgumentException("providerId/contextIds");
        Set<String> contexts = Set.copyOf(contextIds);
        List<GlobalDescriptor> values = List.copyOf(descriptors);
        HashSet<String> names = new HashSet<>();
        for (GlobalDescriptor value : values) {
            // Names must look like identifiers: "$helper" passes, "2x" is rejected. The names.add
            // check also rejects a name given twice in one call.
            if (value.name() == null || !value.name().matches("[a-zA-Z_$][a-zA-Z0-9_$]*") || value.typeName() == null || value.kind() == null || !names.add(value.name())) throw new IllegalArgumentException("global descriptor");
            if (ScriptContainer.Data.containsKey(value.name()) || ScriptApiRegistry.roots().containsKey(value.name()) || Set.of("dump", "log").contains(value.name())) throw new IllegalArgumentException("Global " + value.name() + " belongs to the host");
        }
        for (var current : registrations.entrySet()) {
            // The provider's own earlier entry is skipped, so re-registering replaces it.
            // Providers whose contexts do not overlap may reuse the same names.
            if (current.getKey().equals(providerId) || Collections.disjoint(contexts, current.getValue().contexts)) continue;
            if (current.getValue().values.stream().anyMatch(value -> names.contains(value.name()))) throw new IllegalArgumentException("Global conflict with " + current.getKey());
        }
        // Builds a full copy, then publishes it with one volatile write, so readers see either the
        // old registrations or the new ones.
        TreeMap<String, Globals> updated = new TreeMap<>(registrations); updated.put(providerId, new Globals(contexts, values)); registrations = Map.copyOf(updated);
    }

    public static synchronized void unregisterGlobals(String providerId) {
        // Removing an id that was never registered leaves the contents unchanged but still
        // publishes a fresh copy.
        TreeMap<String, Globals> updated = new TreeMap<>(registrations); updated.remove(providerId); registrations = Map.copyOf(updated);
    }
}
