/*
 * Checks that saving an NPC moves its inventory, model, resistance, line and script data out of
 * the entity tag into per-NPC world files, and that loading the stripped tag restores them.
 * makeAllPortable must pull stored data back into a tag and drop the reference key. It must return
 * false when the file is gone or the reference names an unknown kind. An addon root registered
 * through NbtSeparationApi is tested the same way.
 */
package top.symebex.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import noppes.npcs.CustomNpcs;
import noppes.npcs.entity.EntityCustomNpc;
import org.junit.jupiter.api.Test;
import top.symebex.api.NbtSeparationApi;
import top.symebex.testhost.TestHost;

class NpcDataExternalStoreTest {
    @Test
    void savingMovesStoredKindsToWorldFilesAndLoadingRestoresThem() {
        MinecraftServer server = TestHost.startServer();
        EntityCustomNpc npc = TestHost.npc(server.overworld(), 0, 64, 0);
        npc.inventory.setWeapon(0, new ItemStack(Items.STONE, 3));
        npc.modelData.setEntity("minecraft:pig");
        npc.stats.resistances.melee = 0.25F;
        npc.script.setEnabled(true);

        CompoundTag tag = npc.saveWithoutId(new CompoundTag());
        for (String key : new String[]{"Weapons", "NpcInv", "NpcModelData", "Resistances", "NpcLines", "Scripts"})
            assertFalse(tag.contains(key), key);
        // Inventory data goes under data/symebex/npcdata/inventory in the save directory, in a
        // file named by the NPC's UUID. Deleting this file later is what makes the reference
        // unreadable.
        File file = new File(CustomNpcs.getLevelSaveDirectory(), "data/symebex/npcdata/inventory/" + npc.getUUID() + ".dat");
        assertTrue(file.isFile());

        EntityCustomNpc loaded = TestHost.npc(server.overworld(), 0, 64, 0);
        // Copies are loaded so that the original tag stays untouched for the portable and broken
        // checks below.
        loaded.load(tag.copy());
        assertEquals(3, loaded.inventory.getWeapon(0).getCount());
        assertEquals("minecraft:pig", loaded.modelData.getEntityName());
        assertEquals(0.25F, loaded.stats.resistances.melee);
        assertTrue(loaded.script.getEnabled());

        // A clone carries the data itself; an unreadable file leaves the tag as it was.
        CompoundTag portable = tag.copy();
        assertTrue(NpcDataExternalStore.makeAllPortable(portable));
        assertFalse(portable.contains(NpcDataExternalStore.KEY));
        EntityCustomNpc copy = TestHost.npc(server.overworld(), 0, 64, 0);
        copy.load(portable);
        assertEquals(3, copy.inventory.getWeapon(0).getCount());
        assertTrue(file.delete());
        CompoundTag broken = tag.copy();
        assertFalse(NpcDataExternalStore.makeAllPortable(broken));
        assertFalse(broken.contains("Weapons"));
        // A kind no store knows is never resolved to a path.
        CompoundTag unknown = new CompoundTag();
        unknown.put(NpcDataExternalStore.KEY, new CompoundTag());
        // The value is a real UUID, so only the unknown kind can cause the false result.
        unknown.getCompound(NpcDataExternalStore.KEY).putString("../model", npc.getUUID().toString());
        assertFalse(NpcDataExternalStore.makeAllPortable(unknown));
    }

    @Test
    void addonRootsRegisteredThroughTheApiAreKeptTheSameWay() {
        MinecraftServer server = TestHost.startServer();
        EntityCustomNpc npc = TestHost.npc(server.overworld(), 0, 64, 0);
        // Registers the AddonQuests root key under addon:quests so it is stored apart like the
        // built-in kinds.
        NbtSeparationApi api = NbtSeparationApi.register(ResourceLocation.parse("addon:quests"), "AddonQuests");
        CompoundTag tag = new CompoundTag();
        tag.putString("AddonQuests", "q1");
        api.saveNpc(npc, tag);
        assertFalse(tag.contains("AddonQuests"));
        assertTrue(api.makePortable(tag.copy()));
        // makePortable ran on a copy, so tag still holds only the reference, which prepareLoad
        // must turn back into AddonQuests.
        assertTrue(api.prepareLoad(npc, tag));
        assertEquals("q1", tag.getString("AddonQuests"));
    }
}
