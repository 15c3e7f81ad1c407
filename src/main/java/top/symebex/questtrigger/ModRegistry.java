package top.symebex.questtrigger;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import top.symebex.debug.DebugToolItem;

/**
 * The mod's items (ids symebex:quest_trigger, symebex:quest_wand, symebex:faction_wand) and the
 * quest trigger's game-bus handler.
 */
public final class ModRegistry {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "symebex");

    public static final DeferredHolder<Item, Item> QUEST_TRIGGER_ITEM = ITEMS.register("quest_trigger", QuestTriggerItem::new);
    public static final DeferredHolder<Item, Item> QUEST_WAND = ITEMS.register("quest_wand", () -> new DebugToolItem(true));
    public static final DeferredHolder<Item, Item> FACTION_WAND = ITEMS.register("faction_wand", () -> new DebugToolItem(false));

    private ModRegistry() {}

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        // Players entering a trigger's area are checked on their server ticks.
        NeoForge.EVENT_BUS.register(QuestTriggers.class);
    }
}
