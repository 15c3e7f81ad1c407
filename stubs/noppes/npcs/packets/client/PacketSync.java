// Stand-in for the NPC mod's PacketSync: only what this project uses.
package noppes.npcs.packets.client;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.core.RegistryAccess;
import noppes.npcs.controllers.DialogController;
import noppes.npcs.controllers.FactionController;
import noppes.npcs.controllers.QuestController;
import noppes.npcs.controllers.RecipeController;
import noppes.npcs.controllers.data.DialogCategory;
import noppes.npcs.controllers.data.Faction;
import noppes.npcs.controllers.data.QuestCategory;
import noppes.npcs.controllers.data.RecipeCarpentry;
import noppes.npcs.packets.PacketBasic;
import noppes.npcs.packets.Packets;

// Sends controller data to the client; large lists come in chunks, the last one with syncEnd.
public class PacketSync extends PacketBasic {
    public static final Type<PacketSync> TYPE = Packets.type("sync");
    // 1 factions, 2 quest categories, 3 dialog categories, 6 global recipes, 7 carpentry recipes.
    private final int type;
    private final CompoundTag data;
    private final boolean syncEnd;

    public PacketSync(int type, CompoundTag data, boolean syncEnd) {
        this.type = type;
        this.data = data;
        this.syncEnd = syncEnd;
    }

    @Override
    public Type<PacketSync> type() {
        return TYPE;
    }

    @Override
    public void handle() {
        ListTag list = data.getList("Data", Tag.TAG_COMPOUND);
        // Each chunk is written straight into the live maps and syncEnd is never read, so entries
        // already held stay and none are cleared. The mod instead gathers chunks in separate sync
        // maps and swaps them in when the chunk marked syncEnd arrives.
        switch (type) {
            case 1 -> {
                for (int i = 0; i < list.size(); i++) {
                    Faction faction = new Faction();
                    faction.readNBT(list.getCompound(i));
                    FactionController.instance.factions.put(faction.id, faction);
                }
            }
            case 2 -> {
                for (int i = 0; i < list.size(); i++) {
                    QuestCategory category = new QuestCategory();
                    category.readNBT(RegistryAccess.EMPTY, list.getCompound(i));
                    QuestController.instance.categories.put(category.id, category);
                    QuestController.instance.quests.putAll(category.quests);
                }
            }
            case 3 -> {
                for (int i = 0; i < list.size(); i++) {
                    DialogCategory category = new DialogCategory();
                    category.readNBT(RegistryAccess.EMPTY, list.getCompound(i));
                    DialogController.instance.categories.put(category.id, category);
                    DialogController.instance.dialogs.putAll(category.dialogs);
                }
            }
            case 6, 7 -> {
                if (RecipeController.instance == null) {
                    new RecipeController();
                }
                for (int i = 0; i < list.size(); i++) {
                    RecipeCarpentry recipe = RecipeCarpentry.load(list.getCompound(i), RegistryAccess.EMPTY);
                    (type == 6 ? RecipeController.instance.globalRecipes : RecipeController.instance.anvilRecipes)
                        .put(RecipeController.key(recipe), recipe);
                }
            }
            default -> {
            }
        }
    }
}
