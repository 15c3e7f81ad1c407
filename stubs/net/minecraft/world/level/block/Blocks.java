// Stand-in for Minecraft's Blocks: only what this project uses.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

// A plain selection of vanilla blocks, each registered in BuiltInRegistries.BLOCK.
public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable()));
    /**
     * Stone, cobblestone, obsidian and the metal blocks lack requiresCorrectToolForDrops here,
     * which Minecraft sets on them.
     */
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block GRANITE = register("granite", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6F)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().strength(2.0F, 6.0F)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().strength(2.0F, 3.0F)));
    public static final Block OAK_LOG = register("oak_log", new Block(Properties.of().strength(2.0F)));
    /**
     * Sand and gravel are plain blocks here, not Minecraft's falling blocks, so they never fall.
     */
    public static final Block SAND = register("sand", new Block(Properties.of().strength(0.5F)));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().strength(0.6F)));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3F).noOcclusion()));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0F, 3600000.0F)));
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of().strength(50.0F, 1200.0F)));
    public static final Block IRON_BLOCK = register("iron_block", new Block(Properties.of().strength(5.0F, 6.0F)));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(Properties.of().strength(3.0F, 6.0F)));
    public static final Block DIAMOND_BLOCK = register("diamond_block", new Block(Properties.of().strength(5.0F, 6.0F)));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(Properties.of().strength(2.5F)));
    public static final Block ANVIL = register("anvil", new Block(Properties.of().strength(5.0F, 1200.0F).noOcclusion()));
    public static final Block GRINDSTONE = register("grindstone", new Block(Properties.of().strength(2.0F, 6.0F).noOcclusion()));
    public static final Block SMITHING_TABLE = register("smithing_table", new Block(Properties.of().strength(2.5F)));
    public static final Block BARRIER = register("barrier", new Block(Properties.of().strength(-1.0F, 3600000.8F).noOcclusion()));
    /**
     * Magma, cactus, berry bush and wither rose are plain blocks here, lacking the contact damage
     * their Minecraft classes deal.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().strength(0.5F).lightLevel(state -> 3)));
    public static final Block CACTUS = register("cactus", new Block(Properties.of().strength(0.4F).noOcclusion()));
    public static final Block TNT = register("tnt", new Block(Properties.of().instabreak()));
    public static final Block NOTE_BLOCK = register("note_block", new Block(Properties.of().strength(0.8F)));
    public static final Block DROPPER = register("dropper", new Block(Properties.of().strength(3.5F)));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Properties.of().strength(0.2F).noOcclusion()));
    public static final Block SHORT_GRASS = register("short_grass", new Block(Properties.of().noCollission().instabreak().replaceable()));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new Block(Properties.of().noCollission()));
    public static final Block WITHER_ROSE = register("wither_rose", new Block(Properties.of().noCollission().instabreak()));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Properties.of().strength(0.25F).noCollission()));
    public static final Block TORCH = register("torch", new Block(Properties.of().noCollission().instabreak().lightLevel(state -> 14)));
    public static final Block WATER = register("water", new LiquidBlock(Properties.of().strength(100.0F)));
    public static final Block LAVA = register("lava", new LiquidBlock(Properties.of().strength(100.0F).lightLevel(state -> 15)));
    /**
     * No light here, where Minecraft's furnace gives 13 while lit.
     */
    public static final Block FURNACE = register("furnace", new FurnaceBlock(Properties.of().strength(3.5F)));
    public static final Block BREWING_STAND = register("brewing_stand", new BrewingStandBlock(Properties.of().strength(0.5F).lightLevel(state -> 1).noOcclusion()));
    /**
     * Light is 15 whatever the lit state, where Minecraft's campfire lights only while lit; the
     * soul campfire below likewise.
     */
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(true, 1, Properties.of().strength(2.0F).noOcclusion().lightLevel(state -> 15)));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new CampfireBlock(false, 2, Properties.of().strength(2.0F).noOcclusion().lightLevel(state -> 10)));

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
