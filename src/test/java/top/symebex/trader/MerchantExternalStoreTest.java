/*
 * Checks that a trader NPC's goods are kept in files under the level save folder instead of in its
 * NBT. The saved role holds only an id, and a reloaded copy gets both pages back from the files.
 * Files that can't be read load as an empty shop, and they aren't overwritten on the next save.
 */
package top.symebex.trader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import bin.cnpcplus.trader.TraderPager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import noppes.npcs.CustomEntities;
import noppes.npcs.CustomNpcs;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.roles.RoleTrader;

import org.junit.jupiter.api.Test;

import top.symebex.testhost.TestHost;

class MerchantExternalStoreTest {
    @Test
    void savedTraderKeepsOnlyItsIdAndLoadsItsGoodsBackFromItsFiles() throws IOException {
        MinecraftServer server = TestHost.startServer();
        EntityCustomNpc npc = TestHost.npc(server.overworld(), 0, 64, 0);
        // Role 1 makes the NPC a trader, which the cast below relies on.
        npc.advanced.setRole(1);
        RoleTrader role = (RoleTrader) npc.role;
        role.inventorySold.setItem(0, new ItemStack(Items.DIAMOND));
        role.inventoryCurrency.setItem(0, new ItemStack(Items.EMERALD, 3));
        // The diamond and three emeralds sit on the first page; the apple goes to slot 4 of the
        // added second page, index 1.
        TraderPager.addPage(role);
        TraderPager.switchPage(role, 1);
        role.inventorySold.setItem(4, new ItemStack(Items.APPLE));

        // None of the inventory or page keys may appear in the role's own tag.
        CompoundTag roleData = role.save(new CompoundTag());
        for (String key : new String[] {"TraderSold", "TraderCurrency", "TraderPages", "PageTitles"})
            assertFalse(roleData.contains(key), key);
        // The folder is named after the id the tag keeps, and holds a manifest and one file per
        // page.
        File dir = new File(CustomNpcs.getLevelSaveDirectory(), "data/symebex/merchants/" + roleData.getString(MerchantExternalStore.ID_KEY));
        assertTrue(new File(dir, "manifest.dat").isFile() && new File(dir, "page_1.dat").isFile());

        CompoundTag saved = npc.saveWithoutId(new CompoundTag());
        EntityCustomNpc copy = new EntityCustomNpc(CustomEntities.entityCustomNpc, server.overworld());
        // Loading reads the goods back from the files; the apple is visible before any switch, so
        // the copy opens on page 1, the page shown when it was saved.
        copy.load(saved);
        RoleTrader loaded = (RoleTrader) copy.role;
        assertEquals(2, TraderPager.getPageCount(loaded));
        assertTrue(loaded.inventorySold.getItem(4).is(Items.APPLE));
        TraderPager.switchPage(loaded, 0);
        assertTrue(loaded.inventorySold.getItem(0).is(Items.DIAMOND));
        assertEquals(3, loaded.inventoryCurrency.getItem(0).getCount());

        // Stored files that can't be read load as an empty shop, and saving that shop leaves them as they are.
        CompoundTag externalized = npc.saveWithoutId(new CompoundTag());
        // The NPC's tag is taken while the files are intact, and page 0's bytes are kept for
        // comparison before the manifest is overwritten with three bytes that can't be parsed.
        byte[] page = Files.readAllBytes(new File(dir, "page_0.dat").toPath());
        Files.write(new File(dir, "manifest.dat").toPath(), new byte[] {1, 2, 3});
        EntityCustomNpc unreadable = new EntityCustomNpc(CustomEntities.entityCustomNpc, server.overworld());
        unreadable.load(externalized);
        // Saving the shop that loaded empty must neither rewrite page 0 nor remove page 1.
        unreadable.saveWithoutId(new CompoundTag());
        assertArrayEquals(page, Files.readAllBytes(new File(dir, "page_0.dat").toPath()));
        assertTrue(new File(dir, "page_1.dat").isFile());
    }
}
