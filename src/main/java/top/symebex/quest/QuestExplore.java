/*
 * Tracks an explore quest: a box given by two corners is split into 4-block cells (4x4x4 cubes, or
 * 4x4 columns when horizontal coverage is on), and the quest is done once enough cells are marked
 * in the player's quest extra data. QuestRegionRecorder writes those cell bits. This class counts
 * them, compares the count with cellCount for the current build height, and shows the result as
 * one 0 to 100 objective. Saved settings pass through normalize on both read and write. Progress
 * only counts in the dimension recorded with it and under the coverage mode recorded with it.
 */
package top.symebex.quest;

import java.util.BitSet;
import java.util.Locale;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.api.CustomNPCsException;
import noppes.npcs.api.handler.data.IQuestObjective;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.QuestData;
import noppes.npcs.quests.QuestInterface;

public final class QuestExplore extends QuestInterface {
    public static final String DEFAULT_PROGRESS_TEXT = "\u63a2\u7d22\u533a\u57df....\u5427\uff01";
    /**
     * Extra-data key that records which coverage mode the stored cell bits were built under; the
     * save and mode-check code uses the same literal directly.
     */
    public static final String COVERAGE_MODE_KEY = "SymeBexExploreHorizontalCoverage";

    /**
     * Two opposite corners of the region in inclusive block coordinates; either corner may be the
     * larger until normalize sorts them.
     */
    public int x1, y1, z1, x2, y2, z2;
    /**
     * Share of cells needed to complete, in whole percent; normalize clamps it to 1..80.
     */
    public int requiredPercent = 50;
    /**
     * Length in blocks of each scan ray; normalize clamps it to 1..128.
     */
    public int viewDistance = 16;
    public String progressText = DEFAULT_PROGRESS_TEXT;
    /** When set, progress counts 4x4 columns instead of 4x4x4 cells. */
    public boolean horizontalCoverage;
    /**
     * Upper bound on cells per region; cellCount reports anything larger as -1, and submit skips
     * such regions, so cell indexes stay well inside int range.
     */
    public static final int MAX_CELLS = 1000000;

    public static boolean coordinateInputAllowed(String text) {
        // Accepts an optional leading minus followed by any digits, so the empty string and a lone
        // "-" pass as well as "-12"; the value range is not checked here.
        return text.matches("-?[0-9]*");
    }

    public String getProgressText() {
        // Null or blank text falls back to the default label.
        return progressText == null || progressText.isBlank() ? DEFAULT_PROGRESS_TEXT : progressText;
    }

    public void setProgressText(String text) {
        progressText = text == null || text.isBlank() ? DEFAULT_PROGRESS_TEXT : text;
    }

    public String coverageModeKey() {
        // Returns a translation key that names the current coverage mode.
        return horizontalCoverage ? "symebex.quest.explore.coverage.horizontal"
                : "symebex.quest.explore.coverage.volume";
    }

    public static String formatProgressLabel(String text, double percent) {
        String label = text == null || text.isBlank() ? DEFAULT_PROGRESS_TEXT : text;
        // Locale.ROOT keeps a dot as the decimal separator whatever the server locale, so 40.5
        // becomes "label: 40.50%".
        return label + ": " + String.format(Locale.ROOT, "%.2f%%", percent);
    }

    public void normalize() {
        // Orders each corner pair so that x1<=x2, y1<=y2 and z1<=z2, then clamps percent and view
        // distance.
        int lowX = Math.min(x1, x2);
        x2 = Math.max(x1, x2);
        x1 = lowX;
        int lowY = Math.min(y1, y2);
        y2 = Math.max(y1, y2);
        y1 = lowY;
        int lowZ = Math.min(z1, z2);
        z2 = Math.max(z1, z2);
        z1 = lowZ;
        requiredPercent = Math.clamp(requiredPercent, 1, 80);
        viewDistance = Math.clamp(viewDistance, 1, 128);
    }

    /** Number of 4-block cells in the region, 0 if it lies outside the build height, -1 if too large. */
    public long cellCount(int minBuildY, int maxBuildY) {
        // The vertical range is clipped to the build height, whose top bound is exclusive, hence
        // maxBuildY - 1.
        int minY = Math.max(Math.min(y1, y2), minBuildY);
        int maxY = Math.min(Math.max(y1, y2), maxBuildY - 1);
        // A region entirely above or below the build height has no cells.
        if (maxY < minY) return 0;
        // Each end is mapped to the 4-block grid cell it falls in, so partial edge cells count as
        // whole cells: x from -3 to 5 gives 1 - (-1) + 1 = 3 cells.
        long cellsX = Math.floorDiv(Math.max(x1, x2), 4) - Math.floorDiv(Math.min(x1, x2), 4) + 1L;
        long cellsY = Math.floorDiv(maxY, 4) - Math.floorDiv(minY, 4) + 1L;
        long cellsZ = Math.floorDiv(Math.max(z1, z2), 4) - Math.floorDiv(Math.min(z1, z2), 4) + 1L;
        if (horizontalCoverage) {
            // Dividing before multiplying lets the check run without forming an oversized product;
            // height plays no part in the horizontal count.
            if (cellsX > MAX_CELLS / cellsZ) return -1L;
            return cellsX * cellsZ;
        }
        // The same guard is applied in two steps to the three-factor volume product.
        if (cellsX > MAX_CELLS / cellsY || cellsX * cellsY > MAX_CELLS / cellsZ) return -1L;
        return cellsX * cellsY * cellsZ;
    }

    public void readAdditionalSaveData(HolderLookup.Provider registries, CompoundTag tag) {
        // A missing coordinate key reads as 0, a missing percent or distance falls back to 50 or
        // 16, and blank text becomes the default through setProgressText.
        x1 = tag.getInt("CNPCPlusExploreX1");
        y1 = tag.getInt("CNPCPlusExploreY1");
        z1 = tag.getInt("CNPCPlusExploreZ1");
        x2 = tag.getInt("CNPCPlusExploreX2");
        y2 = tag.getInt("CNPCPlusExploreY2");
        z2 = tag.getInt("CNPCPlusExploreZ2");
        requiredPercent = tag.contains("SymeBexExplorePercent") ? tag.getInt("SymeBexExplorePercent") : 50;
        viewDistance = tag.contains("SymeBexExploreDistance") ? tag.getInt("SymeBexExploreDistance") : 16;
        horizontalCoverage = tag.getBoolean("SymeBexExploreHorizontalCoverage");
        setProgressText(tag.getString("SymeBexExploreProgressText"));
        // Normalizing after the read repairs swapped corners and out-of-range numbers in saved
        // data.
        normalize();
    }

    public void addAdditionalSaveData(HolderLookup.Provider registries, CompoundTag tag) {
        // Normalizes first, so the saved tag always holds ordered corners and clamped values.
        normalize();
        tag.putInt("CNPCPlusExploreX1", x1);
        tag.putInt("CNPCPlusExploreY1", y1);
        tag.putInt("CNPCPlusExploreZ1", z1);
        tag.putInt("CNPCPlusExploreX2", x2);
        tag.putInt("CNPCPlusExploreY2", y2);
        tag.putInt("CNPCPlusExploreZ2", z2);
        tag.putInt("SymeBexExplorePercent", requiredPercent);
        tag.putInt("SymeBexExploreDistance", viewDistance);
        tag.putBoolean("SymeBexExploreHorizontalCoverage", horizontalCoverage);
        // Writes the effective text, so the default is stored when none was set.
        tag.putString("SymeBexExploreProgressText", getProgressText());
    }

    public boolean isCompleted(Player player) {
        // Uses this player's active entry for this quest; if there is no entry, or progress was
        // recorded in another dimension, the quest is not completed.
        QuestData data = PlayerData.get(player).questData.activeQuests.get(questId);
        if (data == null || !dimensionMatches(data, player.level().dimension().location().toString())) return false;
        long total = cellCount(player.level().getMinBuildHeight(), player.level().getMaxBuildHeight());
        // Integer comparison avoids rounding: with 200 cells at 50 percent, 100 explored cells
        // complete the quest and 99 do not.
        return total > 0 && explored(data, total) * 100L >= total * requiredPercent;
    }

    private static int explored(QuestData data, long total) {
        // Progress recorded under the other coverage mode does not count
        if (data.quest.questInterface instanceof QuestExplore explore && !explore.progressModeMatches(data.extraData)) {
            return 0;
        }
        // Counts the set bits in the stored cell array, capped at total (and at
        // Integer.MAX_VALUE), so stored bits never count for more than the region's cells.
        return Math.min((int)Math.min(Integer.MAX_VALUE, total),
                BitSet.valueOf(data.extraData.getLongArray("SymeBexExploreCells")).cardinality());
    }

    public boolean progressModeMatches(CompoundTag data) {
        // A tag with no recorded mode counts as volume progress, so it matches only while
        // horizontal coverage is off.
        return data.contains("SymeBexExploreHorizontalCoverage")
                ? data.getBoolean("SymeBexExploreHorizontalCoverage") == horizontalCoverage : !horizontalCoverage;
    }

    public void handleComplete(Player player) {}

    @Override public IQuestObjective[] getObjectives(Player player) {
        // Each call builds a fresh view bound to the player, and that view reads live quest data.
        return new IQuestObjective[] { new ExploreObjective(player) };
    }

    /**
     * Recomputes progress from the player's quest data on every call and caches nothing.
     */
    private final class ExploreObjective implements IQuestObjective {
        private final Player player;

        private ExploreObjective(Player player) {
            this.player = player;
        }

        /**
         * Progress is measured toward the target, not the whole region: explored * 10000 / (total
         * * requiredPercent), capped at 100. With 200 cells at 50 percent, 40 explored cells give
         * 400000 / 10000 = 40.
         */
        private double precisePercent() {
            QuestData data = PlayerData.get(player).questData.activeQuests.get(questId);
            if (data == null || !dimensionMatches(data, player.level().dimension().location().toString())) return 0;
            long total = cellCount(player.level().getMinBuildHeight(), player.level().getMaxBuildHeight());
            return total <= 0 ? 0
                    : Math.min(100D, explored(data, total) * 10_000D / (total * requiredPercent));
        }

        private int percent() {
            // Truncates, so 99.99 reports 99.
            return (int)precisePercent();
        }

        public int getProgress() {
            return percent();
        }

        public void setProgress(int value) {
            if (value < 0 || value > 100) throw new CustomNPCsException("Progress has to be between 0 and 100");
        }

        public int getMaxProgress() {
            return 100;
        }

        public boolean isCompleted() {
            // Uses the unrounded value, so the objective completes only when progress actually
            // reaches 100.
            return precisePercent() >= 100.0;
        }

        public String getText() {
            return getMCText().getString();
        }

        @Override public Component getMCText() {
            // The label shows the unrounded percent with two decimals, such as "...: 40.00%".
            return Component.literal(
                    formatProgressLabel(getProgressText(), precisePercent()));
        }
    }

    static boolean dimensionMatches(QuestData data, String dimension) {
        // An empty recorded dimension means nothing has been recorded yet, so any dimension
        // matches; once one is set, only that dimension matches.
        String recorded = data.extraData.getString("SymeBexExploreDimension");
        return recorded.isEmpty() || recorded.equals(dimension);
    }
}
