/*
 * Checks that each of the four recipe registries, when its file holds bytes it cannot read, keeps
 * those bytes in a copy beside the file and still stores a newly created recipe. The saves are
 * waited on, with flush for smelting and awaitDiskPending for the rest. The caches are then
 * cleared so that list reads the files as written.
 */
package top.symebex.craftingview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import bin.cnpcplus.smelting.SmeltingRecipeData;
import bin.cnpcplus.smelting.SmeltingRecipeRegistry;

import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import top.symebex.anvil.AnvilRecipeData;
import top.symebex.anvil.AnvilRecipeRegistry;
import top.symebex.drop.DropRecipeData;
import top.symebex.drop.DropRecipeRegistry;
import top.symebex.smithing.SmithingRecipeData;
import top.symebex.smithing.SmithingRecipeRegistry;

class RecipeFilesTest {
    /**
     * Three bytes the registries cannot read as recipes; assertKept compares each kept copy
     * against them.
     */
    private static final byte[] UNREADABLE = {1, 2, 3};

    // The copy kept beside the file holds what the file held before the save replaced it.
    private static void assertKept(Path file) throws IOException {
        try (Stream<Path> beside = Files.list(file.getParent())) {
            // Copies are matched by the file name followed by ".unreadable-", and exactly one must
            // exist for each file.
            List<Path> copies = beside.filter(p -> p.getFileName().toString().startsWith(file.getFileName() + ".unreadable-")).toList();
            assertEquals(1, copies.size(), file.toString());
            assertArrayEquals(UNREADABLE, Files.readAllBytes(copies.getFirst()));
        }
    }

    @Test
    void anUnreadableRecipeFileIsCopiedAsideAndTheNewRecipeIsStored() throws IOException {
        ServerPlayer op = RecipePayloads.operator();
        HolderLookup.Provider registries = op.registryAccess();
        SmeltingRecipeRegistry.flush();
        // The smelting registry returns a Path and the others a File, hence the toPath calls.
        List<Path> files = List.of(SmeltingRecipeRegistry.file(), DropRecipeRegistry.file().toPath(),
                SmithingRecipeRegistry.file().toPath(), AnvilRecipeRegistry.file().toPath());
        Files.createDirectories(files.getFirst().getParent());
        // Every recipe file starts out holding the unreadable bytes before any recipe is saved.
        for (Path file : files) Files.write(file, UNREADABLE);

        SmeltingRecipeRegistry.save(registries, new SmeltingRecipeData());
        DropRecipeRegistry.create(registries, new DropRecipeData());
        SmithingRecipeRegistry.create(registries, new SmithingRecipeData());
        AnvilRecipeData anvil = new AnvilRecipeData();
        anvil.inputA = new ItemStack(Items.IRON_SWORD);
        anvil.inputB = new ItemStack(Items.IRON_INGOT);
        anvil.result = new ItemStack(Items.DIAMOND_SWORD);
        // The anvil recipe gets both inputs and a result, while the other three are created from
        // default data.
        AnvilRecipeRegistry.create(registries, anvil);
        SmeltingRecipeRegistry.flush();
        DropRecipeRegistry.awaitDiskPending();
        SmithingRecipeRegistry.awaitDiskPending();
        AnvilRecipeRegistry.awaitDiskPending();
        // The stored files are read again.
        DropRecipeRegistry.clearCache();
        SmithingRecipeRegistry.clearCache();
        AnvilRecipeRegistry.clearCache();

        // One recipe in each registry shows that nothing came from the unreadable bytes and that
        // the new recipe reached the file.
        assertEquals(1, SmeltingRecipeRegistry.list(registries).size());
        assertEquals(1, DropRecipeRegistry.list().size());
        assertEquals(1, SmithingRecipeRegistry.list().size());
        assertEquals(1, AnvilRecipeRegistry.list(registries).size());
        for (Path file : files) assertKept(file);
    }
}
