/*
 * Builds entity searches over one server level and turns entities into plain records. from() wraps
 * a CustomNPCs world in a Query whose builder methods each append a predicate and return the same
 * Query, so calls chain. Nothing is scanned until a terminal method runs select, which walks the
 * level's entities, keeps the non-removed ones that pass every predicate, optionally sorts them by
 * distance and cuts the list to a count. A Query keeps its filters, so a later terminal call sees
 * every filter added before it.
 */
package top.symebex.script.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import noppes.npcs.api.IWorld;
import noppes.npcs.api.NpcAPI;
import noppes.npcs.api.entity.IEntity;

public final class ScriptEntities {
    /**
     * The tag list is copied with List.copyOf, so later tag changes on the entity do not show up
     * in a snapshot.
     */
    public record EntitySnapshot(String uuid, String typeId, String name, Position position,
        boolean alive, List<String> tags) {}

    public Query from(IWorld world) { return new Query(ScriptWorld.level(world)); }

    /**
     * ScriptWorld.server() is called for its checks only; its result is discarded.
     */
    public EntitySnapshot snapshot(IEntity<?> wrapper) {
        ScriptWorld.server();
        Entity entity = wrapper.getMCEntity();
        return new EntitySnapshot(entity.getUUID().toString(),
            BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString(),
            entity.getName().getString(), ScriptWorld.position(entity.position()), entity.isAlive(),
            List.copyOf(entity.getTags()));
    }

    /**
     * Filters run in the order they were added, and allMatch stops at the first failing one, so
     * cheap filters placed early spare the costlier ones such as where().
     */
    public static final class Query {
        private final ServerLevel world;
        private final List<Predicate<Entity>> filters = new ArrayList<>();
        /**
         * The origin for terminal sorting; null means results keep the level's iteration order.
         */
        private Position sort;
        private boolean descending;
        private int limit = Integer.MAX_VALUE;

        Query(ServerLevel world) { this.world = world; }

        public Query within(Position center, double radius) { return radius(center, radius, false); }
        public Query withinHorizontal(Position center, double radius) { return radius(center, radius, true); }
        /**
         * The entity and the radius are compared as squared distances, so no square root is taken;
         * horizontal mode zeroes dy, so height is ignored. For example, with center (0,0,0) and
         * radius 5, an entity at (3,10,4) passes horizontally (9+16 <= 25) but fails the spherical
         * test.
         */
        private Query radius(Position center, double radius, boolean horizontal) {
            if (!Double.isFinite(radius) || radius < 0 || !ScriptWorld.valid(center)) {
                throw new IllegalArgumentException("Invalid center or radius");
            }
            filters.add(entity -> {
                double dx = entity.getX() - center.x(), dz = entity.getZ() - center.z();
                double dy = horizontal ? 0 : entity.getY() - center.y();
                return dx * dx + dy * dy + dz * dz <= radius * radius;
            });
            return this;
        }

        /**
         * Both corners must already be ordered per axis, and the bounds are inclusive on every
         * face.
         */
        public Query withinBox(Position min, Position max) {
            if (!ScriptWorld.valid(min) || !ScriptWorld.valid(max) || min.x() > max.x()
                || min.y() > max.y() || min.z() > max.z()) throw new IllegalArgumentException("Invalid box bounds");
            filters.add(entity -> entity.getX() >= min.x() && entity.getX() <= max.x()
                && entity.getY() >= min.y() && entity.getY() <= max.y()
                && entity.getZ() >= min.z() && entity.getZ() <= max.z());
            return this;
        }

        /**
         * The id is parsed once, here, so a malformed id throws when the filter is added rather
         * than during the scan.
         */
        public Query whereType(String typeId) {
            ResourceLocation id = ResourceLocation.parse(typeId);
            filters.add(entity -> BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).equals(id));
            return this;
        }
        public Query whereName(String name) { filters.add(entity -> entity.getName().getString().equals(name)); return this; }
        public Query whereTag(String tag) { filters.add(entity -> entity.getTags().contains(tag)); return this; }
        public Query whereAlive(boolean alive) { filters.add(entity -> entity.isAlive() == alive); return this; }
        /**
         * Each tested entity is wrapped through NpcAPI before the script predicate sees it, which
         * makes this the costliest filter per entity.
         */
        public Query where(Predicate<IEntity<?>> predicate) {
            filters.add(entity -> predicate.test(NpcAPI.Instance().getIEntity(entity)));
            return this;
        }

        /**
         * The exclusion compares by reference against the underlying entity captured now, not
         * against the wrapper.
         */
        public Query excluding(IEntity<?> wrapper) {
            ScriptWorld.server(); Entity ignored = wrapper.getMCEntity();
            filters.add(entity -> entity != ignored);
            return this;
        }
        public Query excludingTypes(String[] typeIds) {
            Set<ResourceLocation> ids = Arrays.stream(typeIds).map(ResourceLocation::parse)
                .collect(Collectors.toSet());
            filters.add(entity -> !ids.contains(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())));
            return this;
        }
        /**
         * Calling either sort method again replaces the earlier origin and direction.
         */
        public Query sortByDistance(Position origin) { this.sort = origin; descending = false; return this; }
        public Query sortByDistanceDescending(Position origin) { this.sort = origin; descending = true; return this; }
        public Query limit(int count) {
            if (count < 0) throw new IllegalArgumentException("count must be nonnegative");
            limit = count; return this;
        }
        /**
         * Capping at Math.min(1, limit) keeps limit(0) returning null while letting an unsorted
         * scan stop after the first match.
         */
        public IEntity<?> findFirst() { return first(select(sort, descending, Math.min(1, limit))); }
        /**
         * This ignores any sort set on the query and always sorts ascending from the given origin.
         */
        public IEntity<?> findNearest(Position origin) { return first(select(origin, false, Math.min(1, limit))); }
        public IEntity<?>[] findAll() {
            return select(sort, descending, limit).stream().map(NpcAPI.Instance()::getIEntity)
                .toArray(IEntity[]::new);
        }
        /**
         * count and exists pass no origin, so they never sort, and count is capped by limit.
         */
        public int count() { return select(null, false, limit).size(); }
        public boolean exists() { return !select(null, false, Math.min(1, limit)).isEmpty(); }

        private IEntity<?> first(List<Entity> result) {
            return result.isEmpty() ? null : NpcAPI.Instance().getIEntity(result.get(0));
        }
        /**
         * Gathers the matching entities in a list, sorts them when an origin is given, and returns
         * at most count of them as a subList view.
         */
        private List<Entity> select(Position origin, boolean reverse, int count) {
            // A level that the server no longer returns for its dimension is treated as
            // unavailable, so a Query held across a level change throws instead of scanning a
            // stale level.
            if (ScriptWorld.server().getLevel(world.dimension()) != world) {
                throw new IllegalStateException("SYMEBEX.WORLD.UNAVAILABLE");
            }
            // Zero returns at once; without this the early break below would never fire, because
            // the size check runs only after an entity has been added.
            if (count == 0) return List.of();
            List<Entity> result = new ArrayList<>();
            for (Entity entity : world.getAllEntities()) {
                if (!entity.isRemoved() && filters.stream().allMatch(filter -> filter.test(entity))) result.add(entity);
                // Without sorting, the first matches are enough
                if (origin == null && result.size() == count) break;
            }
            if (origin != null) {
                Comparator<Entity> distance = Comparator.comparingDouble(entity ->
                    entity.distanceToSqr(origin.x(), origin.y(), origin.z()));
                // Ties in distance are broken by UUID, so equal-distance entities come back in a
                // stable order between calls.
                result.sort((reverse ? distance.reversed() : distance).thenComparing(Entity::getUUID));
            }
            return result.subList(0, Math.min(count, result.size()));
        }
    }
}
