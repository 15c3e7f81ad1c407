/*
 * Keeps sparse per-NPC hitbox settings in weak maps, persists them under one NBT key, and turns
 * them into the entity dimensions the game queries. resolve wraps the native dimension lookup: it
 * derives a base size from the settings and the display's model size, passes it through registered
 * modifiers in priority order, and caches the final shape per NPC. Per-NPC State counters catch
 * re-entry, so nested lookups, base-size queries and queries made during modifier dispatch get
 * unmodified sizes instead of recursing. A revision counter rises whenever the current pose's
 * resolved box changes.
 */
package top.symebex.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.AABB;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.data.DataDisplay;

import top.symebex.api.hitbox.NpcFinalDimensionsModifier;
import top.symebex.api.hitbox.NpcHitboxApi;
import top.symebex.api.hitbox.NpcHitboxShape;
import top.symebex.api.hitbox.NpcHitboxSize;

/** Sparse NPC-scoped hitbox state, registered dimension modifiers, and vanilla-facing dimensions. */
public final class NpcHitboxStore {
    public static final String KEY = "SymeBexHitbox";
    /**
     * Upper bound for each stored axis; clean clamps lengths into 0..MAX and maps NaN or infinite
     * values to 0.
     */
    public static final float MAX = 100;
    /**
     * All-zero axes mean automatic sizing; with shadow scale 1 this value is kept out of VALUES
     * and out of NBT.
     */
    public static final Settings AUTO = new Settings(0, 0, 0);
    private static final Map<DataDisplay, Settings> VALUES = new WeakHashMap<>();
    private static final Map<EntityNPCInterface, State> STATES = new WeakHashMap<>();
    // Immutable snapshot ordered by priority, then id; replaced on every registration change.
    private static volatile List<Modifier> modifiers = List.of();

    private NpcHitboxStore() {
    }

    public record Settings(float length, float width, float height, float shadowScale) {
        public Settings(float length, float width, float height) {
            this(length, width, height, 1);
        }

        /**
         * Clamps on construction, so every instance, whether read from NBT or built by callers,
         * holds axes in 0..100 and a shadow scale in 0..1, with a non-finite shadow scale becoming
         * 1.
         */
        public Settings {
            length = clean(length);
            width = clean(width);
            height = clean(height);
            shadowScale = Float.isFinite(shadowScale) ? Math.max(0, Math.min(1, shadowScale)) : 1;
        }

        /**
         * A missing hitbox compound or axis reads as 0, so untagged data yields AUTO; ShadowScale
         * falls back to 1 when the contains check fails.
         */
        public static Settings read(CompoundTag tag) {
            CompoundTag box = tag.getCompound(KEY);
            return new Settings(
                    box.getFloat("Length"),
                    box.getFloat("Width"),
                    box.getFloat("Height"),
                    box.contains("ShadowScale", 99) ? box.getFloat("ShadowScale") : 1);
        }

        public void write(CompoundTag tag) {
            // Removing the key for AUTO leaves default NPCs untagged; zero axes with a shadow
            // scale other than 1 are not AUTO and are still written.
            if (this.equals(AUTO)) {
                tag.remove(KEY);
                return;
            }
            CompoundTag box = new CompoundTag();
            box.putFloat("Length", this.length);
            box.putFloat("Width", this.width);
            box.putFloat("Height", this.height);
            box.putFloat("ShadowScale", this.shadowScale);
            tag.put(KEY, box);
        }
    }

    private static float clean(float value) {
        return Float.isFinite(value) ? Math.max(0, Math.min(MAX, value)) : 0;
    }

    public static synchronized Settings get(DataDisplay display) {
        return VALUES.getOrDefault(display, AUTO);
    }

    public static synchronized void put(DataDisplay display, Settings settings) {
        // Null and AUTO remove the entry to keep VALUES sparse, and get then answers AUTO for that
        // display.
        if (settings == null || settings.equals(AUTO)) {
            VALUES.remove(display);
        } else {
            VALUES.put(display, settings);
        }
    }

    public static void read(DataDisplay display, CompoundTag tag) {
        put(display, Settings.read(tag));
    }

    public static void write(DataDisplay display, CompoundTag tag) {
        get(display).write(tag);
    }

    private record Modifier(ResourceLocation id, int priority,
                            NpcFinalDimensionsModifier callback) {
    }

    private record Base(NpcHitboxSize size, NpcHitboxShape shape) {
    }

    /**
     * Per-NPC re-entry bookkeeping and cached results: depth counts native lookups in progress,
     * baseQueries counts queryBase calls in progress, active holds the base during modifier
     * dispatch, and the revision fields record the last current-pose result.
     */
    private static final class State {
        int depth;
        int baseQueries;
        Base queried;
        Base active;
        Pose activePose;
        NpcHitboxShape resolved;
        NpcHitboxSize revisionSize;
        AABB revisionBox;
        float revisionWidth;
        float revisionHeight;
        long revision;
    }

    private static synchronized State state(EntityNPCInterface npc) {
        return STATES.computeIfAbsent(npc, ignored -> new State());
    }

    public static synchronized NpcHitboxApi.Registration registerModifier(ResourceLocation id,
                                                                          int priority,
                                                                          NpcFinalDimensionsModifier callback) {
        // Ids must be unique across live registrations; a duplicate throws before the list
        // changes.
        if (modifiers.stream().anyMatch(value -> value.id.equals(id))) {
            throw new IllegalArgumentException("Duplicate hitbox modifier: " + id);
        }
        Modifier entry = new Modifier(id, priority, callback);
        ArrayList<Modifier> updated = new ArrayList<>(modifiers);
        updated.add(entry);
        // Ascending priority with ties broken by the id string; because the last non-null shape
        // wins, the highest priority value has the final say.
        updated.sort(Comparator.comparingInt(Modifier::priority).thenComparing(value -> value.id.toString()));
        modifiers = List.copyOf(updated);
        // The handle removes this exact entry by identity, so calling it twice leaves the list
        // unchanged the second time.
        return () -> {
            synchronized (NpcHitboxStore.class) {
                modifiers = modifiers.stream().filter(value -> value != entry).toList();
            }
        };
    }

    public static EntityDimensions resolve(EntityNPCInterface npc, Pose pose,
                                           Supplier<EntityDimensions> original) {
        State state = state(npc);
        // Raised around the native lookup so any resolve it triggers for the same NPC sees depth
        // above zero.
        state.depth++;
        EntityDimensions nativeSize;
        try {
            nativeSize = original.get();
        } finally {
            state.depth--;
        }
        // Nested queries return native dimensions before base-size derivation and modifier dispatch can re-enter.
        if (state.depth != 0) {
            return nativeSize;
        }
        Base base = base(npc, nativeSize);
        // Inside queryBase the base is stored for that caller and its dimensions returned without
        // running modifiers.
        if (state.baseQueries > 0) {
            state.queried = base;
            return base.shape.dimensions();
        }
        // A dimension query made from inside a modifier gets the base dimensions instead of
        // dispatching again.
        if (state.active != null) {
            return base.shape.dimensions();
        }
        NpcHitboxShape result = base.shape;
        state.active = base;
        state.activePose = pose;
        try {
            for (Modifier modifier : modifiers) {
                // Every modifier receives the same base size and base dimensions, not the previous
                // modifier's output.
                NpcHitboxShape next = modifier.callback.modify(npc, pose, base.size, base.shape.dimensions());
                // A null result keeps the shape from the previous modifier.
                if (next != null) {
                    result = next;
                }
            }
        } finally {
            // Cleared in finally so a throwing modifier cannot leave later queries stuck on the
            // base-only path.
            state.active = null;
            state.activePose = null;
        }
        state.resolved = result;
        // Only the current pose feeds the revision, and the first recorded result sets a baseline
        // without incrementing; changing settings from AUTO to a custom width then bumps it by one
        // on the next current-pose resolve.
        if (pose == npc.getPose()) {
            float width = result.dimensions().width();
            float height = result.dimensions().height();
            if (state.revisionSize != null && (!base.size.equals(state.revisionSize)
                    || !result.localBounds().equals(state.revisionBox)
                    || width != state.revisionWidth || height != state.revisionHeight)) {
                state.revision++;
            }
            state.revisionSize = base.size;
            state.revisionBox = result.localBounds();
            state.revisionWidth = width;
            state.revisionHeight = height;
        }
        return result.dimensions();
    }

    private static Base base(EntityNPCInterface npc, EntityDimensions nativeSize) {
        Settings settings = get(npc.display);
        // Disabled or degenerate native collision, or all-auto settings, keep the native size.
        // A single zero axis still falls back to the native value inside a custom size.
        if (npc.display == null || npc.display.getHitboxState() == 1 || nativeSize.width() <= 1e-5F ||
                settings.length == 0 && settings.width == 0 && settings.height == 0) {
            return new Base(
                    new NpcHitboxSize(nativeSize.width(), nativeSize.height(), nativeSize.width()),
                    new NpcHitboxShape(nativeSize, nativeSize.makeBoundingBox(0, 0, 0)));
        }
        float modelSize = npc.display.getSize();
        // Model size 5 gives scale 1, and size 10 doubles the settings: width 2, length 1 and
        // height 3 become x=4, z=2, height 6; with a 0.6 by 1.8 native size the width is
        // max(4,2)=4 and the vertical factor 6/1.8 ≈ 3.33 scales eye height and attachments.
        // Non-finite or non-positive model sizes use scale 1.
        float scale = Float.isFinite(modelSize) && modelSize > 0 ? modelSize / 5f : 1f;
        float x = settings.width == 0 ? nativeSize.width() : settings.width * scale;
        float z = settings.length == 0 ? nativeSize.width() : settings.length * scale;
        float height = settings.height == 0 ? nativeSize.height() : settings.height * scale;
        // Entity dimensions have one horizontal width, so the larger axis is used there while the
        // AABB below keeps separate x and z extents centred on the origin.
        float width = Math.max(x, z);
        float vertical = nativeSize.height() > 0 ? height / nativeSize.height() : 1f;
        EntityDimensions dimensions = new EntityDimensions(
                width,
                height,
                nativeSize.eyeHeight() * vertical,
                nativeSize.attachments().scale(width / nativeSize.width(),
                        vertical, width / nativeSize.width()),
                nativeSize.fixed());
        return new Base(new NpcHitboxSize(x, height, z),
                new NpcHitboxShape(dimensions,
                        new AABB(-x / 2, 0, -z / 2, x / 2, height, z / 2)));
    }

    private static Base queryBase(EntityNPCInterface npc, Pose pose) {
        State state = state(npc);
        // During dispatch for the same pose the active base is returned directly, avoiding another
        // lookup.
        if (state.active != null && state.activePose == pose) {
            return state.active;
        }
        state.baseQueries++;
        try {
            // Called for its side effect: the resolve it reaches stores state.queried while
            // baseQueries is positive.
            npc.getDimensions(pose);
            return state.queried;
        } finally {
            state.baseQueries--;
        }
    }

    public static NpcHitboxSize effectiveSize(EntityNPCInterface npc, Pose pose) {
        return queryBase(npc, pose).size;
    }

    public static long revision(EntityNPCInterface npc) {
        // Resolve the current pose first so the revision reflects the latest dimensions.
        npc.getDimensions(npc.getPose());
        return state(npc).revision;
    }

    public static AABB makeBoundingBox(EntityNPCInterface npc, Pose pose, double x, double y,
                                       double z) {
        State state = state(npc);
        // While modifiers run, the base shape is used so a modifier building boxes cannot start
        // its own dispatch.
        if (state.active != null) {
            return queryBase(npc, pose).shape.makeBoundingBox(x, y, z);
        }
        // Resolves this pose first so state.resolved holds its final shape before being offset to
        // x, y, z.
        npc.getDimensions(pose);
        return state.resolved.makeBoundingBox(x, y, z);
    }
}
