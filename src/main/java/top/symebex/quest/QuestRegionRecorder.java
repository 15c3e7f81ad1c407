/*
 * Measures how much of each explore region a player has seen. Every other server tick it picks one
 * player and one of their explore quests in round-robin order. On the server thread it casts a fan
 * of rays from the player's eyes and turns the samples inside the region into cell indexes. A
 * single background thread merges those indexes into a BitSet and queues the result. finishScan
 * applies the result on a later tick, but only if the player and quest are unchanged. At most one
 * scan is in flight at a time; inFlight tracks it and a token matches its result.
 */
package top.symebex.quest;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.QuestData;

import org.slf4j.Logger;

public final class QuestRegionRecorder {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * One daemon worker thread, so tasks run in submit order and the thread does not keep the
     * process alive at shutdown.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "symebex-quest-explore");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Carries finished results from the worker back to the server thread, which drains it in
     * finishScan.
     */
    private static final ConcurrentLinkedQueue<Completion> COMPLETED = new ConcurrentLinkedQueue<>();
    /**
     * Round-robin counter used for both player and quest selection.
     */
    private static long nextScan;
    /**
     * Increases with each submitted scan, so every result can be matched to its ticket.
     */
    private static long nextToken;
    /**
     * The single outstanding scan; tick starts no new scan while this is set.
     */
    private static Ticket inFlight;

    /**
     * Holds everything finishScan must recheck before applying a result.
     */
    private record Ticket(long token, ServerPlayer player, PlayerData playerData, QuestData data,
                          QuestExplore quest, String dimension) {}

    /**
     * Exactly one of cells and failure is set.
     */
    private record Completion(long token, BitSet cells, Throwable failure) {}

    private QuestRegionRecorder() {}

    /** Scans one explore quest of one player every other tick, cycling through players and their quests. */
    public static void tick(MinecraftServer server) {
        // Results are applied first, so a scan that finished since the last tick frees inFlight
        // before a new one is considered.
        finishScan(server);
        if (inFlight != null || server.getTickCount() % 2 != 0) return;
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        if (players.isEmpty()) {
            // Resetting the counter restarts the cycle at the first player once players are online
            // again.
            nextScan = 0;
            return;
        }
        long scan = nextScan++;
        // With two players, each having two quests, scans 0, 1, 2 and 3 visit player 0 quest 0,
        // player 1 quest 0, player 0 quest 1, then player 1 quest 1.
        ServerPlayer player = players.get(Math.floorMod(scan, players.size()));
        PlayerData pdata = PlayerData.get(player);
        List<QuestData> quests = pdata.questData.activeQuests.values().stream()
                .filter(data -> data.quest.type == 7 && data.quest.questInterface instanceof QuestExplore)
                .toList();
        // The counter has already advanced, so a player without explore quests just uses up this
        // turn.
        if (quests.isEmpty()) return;
        QuestData data = quests.get(questIndex(scan, players.size(), quests.size()));
        submit(player, pdata, data, (QuestExplore)data.quest.questInterface);
    }

    private static void submit(ServerPlayer player, PlayerData pdata, QuestData data, QuestExplore quest) {
        long total = quest.cellCount(player.level().getMinBuildHeight(), player.level().getMaxBuildHeight());
        // Skips regions with no cells inside the build height, and oversized regions, which
        // cellCount reports as -1.
        if (total <= 0 || total > QuestExplore.MAX_CELLS) return;
        String dimension = player.level().dimension().location().toString();
        // Progress stays bound to the dimension recorded in the quest data.
        if (!QuestExplore.dimensionMatches(data, dimension)) return;
        int minX = Math.min(quest.x1, quest.x2);
        int maxX = Math.max(quest.x1, quest.x2);
        // Uses the same vertical clipping as cellCount, so the indexes fit the count the quest
        // checks against.
        int minY = Math.max(Math.min(quest.y1, quest.y2), player.level().getMinBuildHeight());
        int maxY = Math.min(Math.max(quest.y1, quest.y2), player.level().getMaxBuildHeight() - 1);
        int minZ = Math.min(quest.z1, quest.z2);
        int maxZ = Math.max(quest.z1, quest.z2);
        if (maxY < minY) return;
        // Grid origin and strides for cell indexes; no X size is needed because X is the outermost
        // index.
        final int baseCellX = Math.floorDiv(minX, 4);
        final int baseCellY = Math.floorDiv(minY, 4);
        final int baseCellZ = Math.floorDiv(minZ, 4);
        final int sizeY = Math.floorDiv(maxY, 4) - baseCellY + 1;
        final int sizeZ = Math.floorDiv(maxZ, 4) - baseCellZ + 1;
        List<int[]> rays = new ArrayList<>(15);
        Vec3 look = player.getViewVector(1.0f);
        double yaw = Math.toRadians(player.getYRot());
        // Horizontal vector perpendicular to the facing direction, built from the yaw; its cross
        // product with the look vector gives the fan's vertical axis.
        Vec3 right = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
        Vec3 up = right.cross(look).normalize();
        Vec3 start = player.getEyePosition();
        // 5x3 fan of rays around the view direction
        for (int yi = -1; yi <= 1; yi++) {
            for (int xi = -2; xi <= 2; xi++) {
                // Side offsets of 0, ±0.28 and ±0.56 and vertical offsets of 0 and ±0.32, followed
                // by renormalizing, spread the 15 rays around the view.
                Vec3 direction = look.add(right.scale(xi * 0.28)).add(up.scale(yi * 0.32)).normalize();
                Vec3 end = start.add(direction.scale(quest.viewDistance));
                // Rays stop at the first colliding block; fluids do not stop them.
                BlockHitResult hit = player.level().clip(new ClipContext(start, end,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                double stop = hit.getType() == HitResult.Type.MISS ? quest.viewDistance : start.distanceTo(hit.getLocation());
                var cells = new BitSet();
                // Samples every 2 blocks starting 1 block out: an unobstructed ray with view
                // distance 16 samples at 1, 3, ..., 15, which is eight points.
                for (double d = 1.0; d < stop; d += 2.0) {
                    BlockPos pos = BlockPos.containing(start.x + direction.x * d,
                            start.y + direction.y * d, start.z + direction.z * d);
                    // Samples outside the region are skipped, so every index stays within the
                    // region's grid.
                    if (pos.getX() < minX || pos.getX() > maxX || pos.getY() < minY || pos.getY() > maxY
                            || pos.getZ() < minZ || pos.getZ() > maxZ) continue;
                    cells.set(exploreCellIndex(quest, pos.getX(), pos.getY(), pos.getZ(),
                            baseCellX, baseCellY, baseCellZ, sizeY, sizeZ));
                }
                // The hit block is added separately because the samples stop short of the surface
                // that ended the ray.
                if (hit.getType() != HitResult.Type.MISS) {
                    BlockPos pos = hit.getBlockPos();
                    if (pos.getX() >= minX && pos.getX() <= maxX && pos.getY() >= minY && pos.getY() <= maxY
                            && pos.getZ() >= minZ && pos.getZ() <= maxZ) {
                        cells.set(exploreCellIndex(quest, pos.getX(), pos.getY(), pos.getZ(),
                                baseCellX, baseCellY, baseCellZ, sizeY, sizeZ));
                    }
                }
                // Each ray is reduced to plain int indexes, so the worker never touches world or
                // player objects.
                rays.add(cells.stream().toArray());
            }
        }
        final long token = ++nextToken;
        // Recording the ticket marks the scan as in flight until finishScan receives a completion
        // with this token.
        inFlight = new Ticket(token, player, pdata, data, quest, dimension);
        int[][] snapshot = rays.toArray(int[][]::new);
        WORKER.execute(() -> {
            // A failure is queued as a completion too, so inFlight is still cleared and scanning
            // resumes.
            try {
                COMPLETED.add(new Completion(token, visibleCells(snapshot), null));
            } catch (Throwable failure) {
                COMPLETED.add(new Completion(token, null, failure));
            }
        });
    }

    /**
     * Merges the ray index arrays into one set, dropping any index below 0 or at or above
     * MAX_CELLS.
     */
    public static BitSet visibleCells(int[][] rays) {
        BitSet visible = new BitSet();
        for (int[] ray : rays) {
            for (int cell : ray) {
                if (cell >= 0 && cell < QuestExplore.MAX_CELLS) visible.set(cell);
            }
        }
        return visible;
    }

    static int cellIndex(int worldX, int worldY, int worldZ, int baseCellX, int baseCellY,
            int baseCellZ, int sizeY, int sizeZ) {
        // Volume index with X outermost and Z innermost: with sizeY 2 and sizeZ 3, cell offset (1,
        // 1, 2) gives (1 * 2 + 1) * 3 + 2 = 11.
        int x = Math.floorDiv(worldX, 4) - baseCellX;
        int y = Math.floorDiv(worldY, 4) - baseCellY;
        int z = Math.floorDiv(worldZ, 4) - baseCellZ;
        return (x * sizeY + y) * sizeZ + z;
    }

    static int horizontalCellIndex(int worldX, int worldZ, int baseCellX, int baseCellZ, int sizeZ) {
        // Column index that ignores height: x offset * sizeZ + z offset.
        return (Math.floorDiv(worldX, 4) - baseCellX) * sizeZ
                + Math.floorDiv(worldZ, 4) - baseCellZ;
    }

    private static int exploreCellIndex(QuestExplore quest, int worldX, int worldY, int worldZ,
            int baseCellX, int baseCellY, int baseCellZ, int sizeY, int sizeZ) {
        // The layout chosen here must match the one recorded with the stored bits; finishScan
        // clears stored bits whose recorded mode differs.
        return quest.horizontalCoverage
                ? horizontalCellIndex(worldX, worldZ, baseCellX, baseCellZ, sizeZ)
                : cellIndex(worldX, worldY, worldZ, baseCellX, baseCellY, baseCellZ, sizeY, sizeZ);
    }

    static int questIndex(long scan, int players, int quests) {
        // Moves to the next quest once per full pass over the players.
        return Math.floorMod(Math.floorDiv(scan, players), quests);
    }

    /** Applies finished scans on the server thread, discarding them if the player or quest changed meanwhile. */
    private static void finishScan(MinecraftServer server) {
        Completion completion;
        while ((completion = COMPLETED.poll()) != null) {
            Ticket ticket = inFlight;
            // Completions whose token differs from the current ticket's are dropped.
            if (ticket == null || completion.token() != ticket.token()) continue;
            // Cleared before validation, so a failed or rejected result still lets the next scan
            // start.
            inFlight = null;
            if (completion.failure() != null) {
                LOGGER.error("Quest exploration visibility aggregation failed", completion.failure());
                continue;
            }
            ServerPlayer player = ticket.player();
            // Drops the result if the player left, was replaced by a new player object or changed
            // dimension, or if the quest entry or its interface is no longer the one scanned.
            if (player.isRemoved() || server.getPlayerList().getPlayer(player.getUUID()) != player
                    || !player.level().dimension().location().toString().equals(ticket.dimension())
                    || ticket.playerData().questData.activeQuests.get(ticket.data().quest.id) != ticket.data()
                    || ticket.data().quest.questInterface != ticket.quest()) {
                continue;
            }
            String savedDimension = ticket.data().extraData.getString("SymeBexExploreDimension");
            // Cells from another dimension are never merged into saved progress.
            if (!savedDimension.isEmpty() && !savedDimension.equals(ticket.dimension())) continue;
            BitSet explored = BitSet.valueOf(
                    ticket.data().extraData.getLongArray("SymeBexExploreCells"));
            // Bits stored under the other coverage mode use a different index layout, so they are
            // discarded.
            boolean modeChanged = !ticket.quest().progressModeMatches(ticket.data().extraData);
            if (modeChanged) explored.clear();
            BitSet fresh = completion.cells();
            // recordNewCells removes already-known cells from fresh before merging.
            boolean discovered = recordNewCells(explored, fresh);
            // Nothing is written when the mode is unchanged and no cell is new.
            if (!modeChanged && !discovered) continue;
            if (savedDimension.isEmpty()) {
                // The first write binds the quest's progress to this dimension.
                ticket.data().extraData.putString("SymeBexExploreDimension", ticket.dimension());
            }
            // Stores the mode with the bits, so progressModeMatches can later tell which layout
            // they use.
            ticket.data().extraData.putBoolean("SymeBexExploreHorizontalCoverage",
                    ticket.quest().horizontalCoverage);
            ticket.data().extraData.putLongArray("SymeBexExploreCells", explored.toLongArray());
            ticket.playerData().updateClient = true;
            // Completion is checked only when new cells were found; a mode switch on its own only
            // clears progress.
            if (discovered) ticket.playerData().questData.checkQuestCompletion(player, 7);
        }
    }

    /** Adds the visible cells to the explored set; returns whether any were new. Modifies {@code visible}. */
    public static boolean recordNewCells(BitSet explored, BitSet visible) {
        // With explored {1, 2} and visible {2, 3}, visible becomes {3}, explored becomes {1, 2, 3}
        // and the method returns true.
        visible.andNot(explored);
        if (visible.isEmpty()) return false;
        explored.or(visible);
        return true;
    }
}
