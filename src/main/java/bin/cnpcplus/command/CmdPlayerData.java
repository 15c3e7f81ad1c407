/*
 * Adds an operator command that writes one player's CNPC data to disk, reads the stored copy back
 * by UUID and loads it into the live PlayerData. onRegisterCommands builds the symebex playerdata
 * load <player> tree and passes the resolved player to load. That method reports to the command
 * source and returns 1 on success or 0 on failure.
 */
package bin.cnpcplus.command;

import com.mojang.brigadier.CommandDispatcher;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import noppes.npcs.controllers.data.PlayerData;

/**
 * {@code /symebex playerdata load <player>} —— 手动从磁盘重载玩家的 CNPC 数据。
 *
 * <p>先 {@link PlayerData#save(boolean)} 当前数据，再用 {@link PlayerData#loadPlayerData(String)}
 * 读盘，并通过 {@code setNBT} 写入当前 PlayerData。</p>
 */
public final class CmdPlayerData {

    private CmdPlayerData() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The level 4 permission check sits on the symebex root, so the load path below inherits
        // it.
        dispatcher.register(Commands.literal("symebex")
                .requires(s -> s.hasPermission(4))
                .then(Commands.literal("playerdata")
                        .then(Commands.literal("load")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> load(ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "player")))))));
    }

    private static int load(CommandSourceStack source, ServerPlayer target) {
        UUID uuid = target.getUUID();
        try {
            PlayerData current = PlayerData.get(target);
            // 先把内存中的数据写盘
            current.save(false);

            // The read is keyed by the UUID string. An empty tag is treated as no file, and the
            // in-memory data is then left unchanged.
            CompoundTag diskNbt = PlayerData.loadPlayerData(uuid.toString());
            if (diskNbt.isEmpty()) {
                source.sendFailure(Component.literal("磁盘上没有 "
                        + target.getGameProfile().getName() + " 的 CNPC 数据文件"));
                return 0;
            }
            current.setNBT(target.registryAccess(), diskNbt);
            // This flag is set only after setNBT returns without throwing.
            current.updateClient = true;
            source.sendSuccess(() -> Component.literal("已从磁盘重载 "
                    + target.getGameProfile().getName() + " 的 CNPC 数据"), true);
            return 1;
        } catch (Exception e) {
            source.sendFailure(Component.literal("读档失败: " + e.getMessage()));
            return 0;
        }
    }
}
