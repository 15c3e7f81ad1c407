/*
 * Holds shader effect definitions by id and checks that an id is registered before lifecycle calls
 * go on to ShaderRuntime. Each instance parses its fixed list of built-in JSON files from the
 * classpath when it is constructed. reloadDefinitions rebuilds the map from a fresh instance and
 * then lets matching resource-pack files win. A static per-player map, shared by every instance,
 * holds definitions received from players; forPlayer and available layer it over the SERVER
 * instance. Loading, unloading and reloading act only on the client side, through ShaderRuntime.
 */
package top.symebex.shader;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.LoggerFactory;

/**
 * 效果定义注册表。启动时载入 symebex 命名空间的内置效果；
 * reloadDefinitions 时资源包中的同名 JSON 会替换内置定义。
 */
public final class ShaderManager {

    /** 服务端实例。客户端另有独立实例。 */
    public static final ShaderManager SERVER = new ShaderManager();

    /** 按 id 保存定义，资源包定义可覆盖同名内置定义。 */
    private final Map<String, ShaderDefinition> definitions = new LinkedHashMap<>();

    /**
     * Keyed by player UUID, then by definition id. Because the map is static, SERVER and every
     * other instance share it, and entries stay until clearPack or clearPacks removes them.
     */
    private static final Map<UUID, Map<String, ShaderDefinition>> PLAYER_PACKS = new HashMap<>();

    /**
     * Every construction re-reads and re-parses all built-in files, and reloadDefinitions relies
     * on this to get a fresh copy of the built-ins.
     */
    public ShaderManager() {
        // Insertion order follows this list, and getAll returns ids in that order. Ids that fail
        // to load are logged and left out, so the map can hold fewer entries than the list.
        for (String id : new String[]{
                "symebex:post/black_hole", "symebex:post/invert", "symebex:render/tint",
                "symebex:post/blood_thorns", "symebex:post/hexagram",
                "symebex:post/strange_pattern", "symebex:post/super_strike",
                "symebex:post/wormhole", "symebex:post/time_dilation", "symebex:post/reality_fracture",
                "symebex:post/prism", "symebex:post/plasma_shield", "symebex:post/arcane_beam",
                "symebex:post/heat_haze", "symebex:post/world_collapse",
                "symebex:post/moving_singularity", "symebex:post/gravity_propagation",
                "symebex:post/surface_glitch", "symebex:post/aurora_curtain",
                "symebex:post/thunder_orb", "symebex:post/prismatic_crystal",
                "symebex:post/flame_vortex", "symebex:post/ice_lotus",
                "symebex:post/orbital_armillary", "symebex:post/eldritch_tentacles",
                "symebex:post/nebula_cube", "symebex:post/living_star", "symebex:post/runic_obelisk",
                "symebex:post/meteor_shower", "symebex:post/water_sphere",
                "symebex:post/living_flesh", "symebex:post/liquid_mirror", "symebex:post/kaleidoscope",
                "symebex:post/ink_corrosion", "symebex:post/history_ghost", "symebex:post/sonar_scan",
                "symebex:post/digital_rain", "symebex:post/chromatic_spiral", "symebex:post/dream_fog",
                "symebex:post/neural_lattice", "symebex:post/burning_dissolve",
                "symebex:post/rain_lens", "symebex:post/wave_interference", "symebex:post/warp_speed",
                "symebex:post/abyssal_eye"}) {
            ResourceLocation key = ResourceLocation.parse(id);
            // Example: "symebex:post/invert" resolves to
            // "/assets/symebex/symebex/shaders/post/invert.json". When the file is absent,
            // requireNonNull throws with the id as message, and the catch below logs it.
            try (InputStream input = ShaderManager.class.getResourceAsStream(
                    "/assets/" + key.getNamespace() + "/symebex/shaders/" + key.getPath() + ".json");
                    Reader reader = new InputStreamReader(Objects.requireNonNull(input, id),
                            StandardCharsets.UTF_8)) {
                // getAsJsonObject throws when the top-level JSON is not an object. That error, and
                // anything the ShaderDefinition constructor throws, goes to the catch, so the id
                // is simply absent.
                definitions.put(id, new ShaderDefinition(id, JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (IOException | RuntimeException e) {
                LoggerFactory.getLogger("symebex").error("[shader] definition {}", id, e);
            }
        }
    }

    /** 先恢复内置定义，再叠加资源包中的定义。 */
    public void reloadDefinitions(ResourceManager resources) {
        // Clearing first drops ids from packs that are gone. The fresh instance then restores the
        // built-ins before any pack file is applied, and a pack file that overrides a built-in
        // keeps the built-in's place in iteration order.
        definitions.clear();
        definitions.putAll(new ShaderManager().definitions);
        // Files under symebex/shaders in any namespace are picked up, and the predicate keeps only
        // .json files. A file whose derived id matches a built-in replaces it.
        for (Map.Entry<ResourceLocation, Resource> entry : resources.listResources("symebex/shaders",
                key -> key.getPath().endsWith(".json")).entrySet()) {
            String path = entry.getKey().getPath();
            // Example: the key mymod:symebex/shaders/post/foo.json has the path
            // symebex/shaders/post/foo.json. Cutting the 16-character prefix and the 5-character
            // .json suffix leaves post/foo, which gives the id mymod:post/foo.
            String id = ResourceLocation.fromNamespaceAndPath(entry.getKey().getNamespace(),
                    path.substring("symebex/shaders/".length(), path.length() - 5)).toString();
            try (Reader reader = entry.getValue().openAsReader()) {
                definitions.put(id, new ShaderDefinition(id, JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (IOException | RuntimeException e) {
                // A pack file that fails to parse is logged and skipped. Because put never ran,
                // any built-in with the same id stays in place.
                LoggerFactory.getLogger("symebex").error("[shader] definition {}", id, e);
            }
        }
    }

    public ShaderDefinition get(String id) {
        // The id goes through ShaderDefinition.resource, as it does in exists and forPlayer. An
        // unknown id throws instead of returning null, and load, unload and reload rely on that to
        // reject unregistered ids.
        ShaderDefinition definition = definitions.get(ShaderDefinition.resource(id));
        if (definition == null) throw new IllegalArgumentException("Unregistered shader: " + id);
        return definition;
    }

    /** 优先使用该玩家登记的资源包定义，否则回退到服务端定义。 */
    public static ShaderDefinition forPlayer(UUID player, String id) {
        String key = ShaderDefinition.resource(id);
        // A player with no pack gets an empty map, so the lookup falls through to SERVER. If
        // neither the pack nor SERVER has the id, SERVER.get throws IllegalArgumentException.
        ShaderDefinition packed = PLAYER_PACKS.getOrDefault(player, Map.of()).get(key);
        return packed == null ? SERVER.get(key) : packed;
    }

    public static void clearPack(UUID player) {
        PLAYER_PACKS.remove(player);
    }

    /** 服务端定义与该玩家资源包定义的 id 合集。 */
    public static String[] available(UUID player) {
        // Server ids come first, in registration order, and pack ids are appended after them. The
        // set keeps only one copy of an id present in both.
        Set<String> ids = new LinkedHashSet<>(Arrays.asList(SERVER.getAll()));
        ids.addAll(PLAYER_PACKS.getOrDefault(player, Map.of()).keySet());
        return ids.toArray(String[]::new);
    }

    /** 清空所有玩家的资源包定义。 */
    public static void clearPacks() {
        PLAYER_PACKS.clear();
    }

    /** 仅接受可远程调用、且不覆盖不可远程调用的服务端定义的效果；每名玩家最多 128 个。 */
    public static void acceptPack(UUID player, String id, JsonObject json) {
        ShaderDefinition definition = new ShaderDefinition(id, json);
        // && binds tighter than ||. The effect is rejected if it is not remote, or if SERVER
        // already holds that id as a non-remote definition. A remote effect with a new id, or one
        // over a remote server definition, passes.
        if (!definition.remote || SERVER.exists(id) && !SERVER.get(id).remote) {
            throw new IllegalArgumentException("Not remotely callable: " + id);
        }
        // The player's map is created only after the remote check passes, so a rejected first
        // effect leaves no empty entry.
        Map<String, ShaderDefinition> pack = PLAYER_PACKS.computeIfAbsent(player, key -> new LinkedHashMap<>());
        // Replacing an id already in the pack is allowed even at the limit; only a new id takes
        // one of the 128 slots.
        if (!pack.containsKey(definition.id) && pack.size() >= 128)
            throw new IllegalArgumentException("At most 128 resource-pack effects per player");
        pack.put(definition.id, definition);
    }

    /**
     * Same as get, including the exception for an unregistered id.
     */
    public ShaderDefinition getDefinition(String id) {
        return get(id);
    }

    public boolean exists(String id) {
        return definitions.containsKey(ShaderDefinition.resource(id));
    }

    public String[] getAll() {
        // Builds a new array on each call, in map insertion order.
        return definitions.keySet().toArray(String[]::new);
    }

    public boolean isLoaded(String id) {
        // Checks only the client runtime. Off the client it returns false, and the id does not
        // need to be registered.
        return ShaderRuntime.isLoaded(id);
    }

    /**
     * get runs here only so that an unregistered id throws. The boolean comes from ShaderRuntime
     * and is false whenever the call is not on the client; unload and reload follow the same
     * pattern.
     */
    public boolean load(String id) {
        get(id);
        return ShaderRuntime.load(id);
    }

    public boolean unload(String id) {
        get(id);
        return ShaderRuntime.unload(id);
    }

    public boolean reload(String id) {
        get(id);
        return ShaderRuntime.reload(id);
    }

    /**
     * Unlike load, unload and reload, this performs no registration check.
     */
    public void reloadAll() {
        ShaderRuntime.reloadAll();
    }

    public String[] getLoaded() {
        return ShaderRuntime.loaded();
    }
}
