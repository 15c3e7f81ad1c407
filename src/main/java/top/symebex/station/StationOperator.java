/*
 * Lets a block entity carry the UUID of the player operating it; player casts the block entity to
 * this interface and looks that UUID up among the server's online players.
 */
package top.symebex.station;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface StationOperator {
    UUID symebex$getOperator();
    void symebex$setOperator(UUID operator);

    /** Resolves the online player stored as this station's operator, or null. */
    static Player player(BlockEntity block) {
        UUID id = ((StationOperator) block).symebex$getOperator();
        return id == null || block.getLevel().getServer() == null ? null
            : block.getLevel().getServer().getPlayerList().getPlayer(id);
    }
}
