// Stand-in for Minecraft's GameRules: only what this project uses.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key<BooleanValue> RULE_DOFIRETICK = new Key<>("doFireTick", new BooleanValue(true));
    public static final Key<BooleanValue> RULE_MOBGRIEFING = new Key<>("mobGriefing", new BooleanValue(true));
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = new Key<>("keepInventory", new BooleanValue(false));
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = new Key<>("doMobSpawning", new BooleanValue(true));
    public static final Key<BooleanValue> RULE_DOMOBLOOT = new Key<>("doMobLoot", new BooleanValue(true));
    public static final Key<BooleanValue> RULE_DOENTITYDROPS = new Key<>("doEntityDrops", new BooleanValue(true));
    public static final Key<BooleanValue> RULE_NATURAL_REGENERATION = new Key<>("naturalRegeneration", new BooleanValue(true));
    public static final Key<BooleanValue> RULE_DAYLIGHT = new Key<>("doDaylightCycle", new BooleanValue(true));
    public static final Key<BooleanValue> RULE_SHOWDEATHMESSAGES = new Key<>("showDeathMessages", new BooleanValue(true));
    public static final Key<BooleanValue> RULE_SENDCOMMANDFEEDBACK = new Key<>("sendCommandFeedback", new BooleanValue(true));
    public static final Key<IntegerValue> RULE_RANDOMTICKING = new Key<>("randomTickSpeed", new IntegerValue(3));
    public static final Key<IntegerValue> RULE_SPAWN_RADIUS = new Key<>("spawnRadius", new IntegerValue(10));

    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> k.defaultValue.copy());
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public int getInt(Key<IntegerValue> key) {
        return getRule(key).get();
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final T defaultValue;

        public Key(String id, T defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public abstract static class Value<T extends Value<T>> {
        protected abstract T copy();

        public abstract String serialize();
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        /**
         * The server argument is ignored and the new value is simply stored, unlike Minecraft,
         * where set also runs the rule's change callback with that server.
         */
        public void set(boolean value, net.minecraft.server.MinecraftServer server) {
            this.value = value;
        }

        @Override
        protected BooleanValue copy() {
            return new BooleanValue(value);
        }

        @Override
        public String serialize() {
            return Boolean.toString(value);
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(int value) {
            this.value = value;
        }

        public int get() {
            return value;
        }

        /**
         * This also ignores the server and runs no change callback, as for booleans.
         */
        public void set(int value, net.minecraft.server.MinecraftServer server) {
            this.value = value;
        }

        @Override
        protected IntegerValue copy() {
            return new IntegerValue(value);
        }

        @Override
        public String serialize() {
            return Integer.toString(value);
        }
    }
}
