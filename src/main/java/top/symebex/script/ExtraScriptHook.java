/*
 * Supplies the TICKFIX script type and the item event classes that carry it. Bytecode added to
 * EnumScriptType's static initializer by ScriptTypesPlugin builds the constant and passes it to
 * register, and tickfix() later looks it up by name. ItemTickEvent adds the world to CNPC's item
 * update event, and ItemTimerEvent adds a timer id on top of that.
 */
package top.symebex.script;

import java.util.Arrays;

import noppes.npcs.api.IWorld;
import noppes.npcs.api.entity.IPlayer;
import noppes.npcs.api.event.ItemEvent;
import noppes.npcs.api.item.IItemScripted;
import noppes.npcs.constants.EnumScriptType;

/**
 * Server-side script enum values added by CNPC+.
 *
 * <p>TICKFIX is resolved through a lazily loaded nested class. During EnumScriptType static
 * initialization the TICKFIX value is appended to the script-type sets and to values().</p>
 */
public final class ExtraScriptHook {
    /**
     * valueOf succeeds only once register's result has been stored as $VALUES, so this lookup must
     * not run during that initializer.
     */
    private static class Registered {
        private static final EnumScriptType TICKFIX = EnumScriptType.valueOf("TICKFIX");
    }

    public static EnumScriptType tickfix() { return Registered.TICKFIX; }

    /**
     * Item scripts gain TIMER before TICKFIX. The caller must store the returned array as $VALUES,
     * or valueOf and values() will not see TICKFIX.
     */
    public static EnumScriptType[] register(EnumScriptType tickfix, EnumScriptType[] values) {
        EnumScriptType.npcScripts = append(EnumScriptType.npcScripts, tickfix);
        EnumScriptType.playerScripts = append(EnumScriptType.playerScripts, tickfix);
        EnumScriptType.blockScripts = append(EnumScriptType.blockScripts, tickfix);
        EnumScriptType.doorScripts = append(EnumScriptType.doorScripts, tickfix);
        EnumScriptType.itemScripts = append(append(EnumScriptType.itemScripts, EnumScriptType.TIMER), tickfix);
        return append(values, tickfix);
    }

    /**
     * Compares by identity and returns the same array when the value is already present, so
     * repeated registration never adds duplicates. Otherwise a 5-element array becomes 6, with the
     * added value at index 5.
     */
    private static EnumScriptType[] append(EnumScriptType[] types, EnumScriptType added) {
        for (EnumScriptType type : types) if (type == added) return types;
        EnumScriptType[] result = Arrays.copyOf(types, types.length + 1);
        result[types.length] = added;
        return result;
    }

    public static class ItemTickEvent extends ItemEvent.UpdateEvent {
        public final IWorld world;

        public ItemTickEvent(IItemScripted item, IPlayer player, IWorld world) {
            super(item, player);
            this.world = world;
        }
    }

    public static final class ItemTimerEvent extends ItemTickEvent {
        public final int id;

        public ItemTimerEvent(IItemScripted item, IPlayer player, IWorld world, int id) {
            super(item, player, world);
            this.id = id;
        }
    }
}
