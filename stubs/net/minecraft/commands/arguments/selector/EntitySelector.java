// Stand-in for Minecraft's EntitySelector: only what this project uses.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

// A parsed target: a player name, or @s (the source) / @p (the first online player).
public class EntitySelector {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private final String playerName;
    private final char selector;

    public EntitySelector(String playerName, char selector) {
        this.playerName = playerName;
        this.selector = selector;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        if (playerName != null) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(playerName);
            if (player == null) {
                throw NO_PLAYERS_FOUND.create();
            }
            return player;
        }
        if (selector == 's') {
            ServerPlayer player = source.getPlayer();
            if (player == null) {
                throw NO_PLAYERS_FOUND.create();
            }
            return player;
        }
        List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
        if (players.isEmpty()) {
            throw NO_PLAYERS_FOUND.create();
        }
        // The game's @p picks the player nearest the source's position; this stub just takes the
        // first entry of the player list.
        return players.get(0);
    }
}
