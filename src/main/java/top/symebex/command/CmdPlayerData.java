/*
 * Registers a server command, symebex playerdata load with a player argument, that reloads that
 * player's Custom NPCs player data from storage. load saves the live data first and then reads the
 * stored tag using a string id of the target. If the tag passes the branch check, it replaces the
 * live data and is flagged for the client. The command returns 1 on success and 0 when no stored
 * data is found or any exception occurs. Each outcome also sends a translated message to the
 * command source.
 */
package top.symebex.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import noppes.npcs.controllers.data.PlayerData;

public final class CmdPlayerData
{
    /**
     * The constructor is private because the class only holds static command code.
     */
    private CmdPlayerData()
    {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher)
    {
        dispatcher.register(Commands.m_82127_("symebex")
                .requires(source -> source.m_6761_(4))
                .then(Commands.m_82127_("playerdata")
                        .then(Commands.m_82127_("load")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> load(context.getSource(),
                                                EntityArgument.m_91474_(context, "player")))))));
    }

    private static int load(CommandSourceStack source, ServerPlayer target)
    {
        try
        {
            PlayerData current = PlayerData.get(target);
            // The save runs before the read, so the reload reflects whatever save(false) has just
            // written.
            current.save(false);
            CompoundTag nbt = PlayerData.loadPlayerData(target.m_20148_().toString());
            // In this branch nothing is applied to the live data, and the source gets the missing
            // message with the player's name.
            if (nbt.m_128456_())
            {
                source.m_81352_(Component.m_237110_("symebex.command.playerdata.missing",
                        target.m_36316_().getName()));
                return 0;
            }
            current.setNBT(nbt);
            current.updateClient = true;
            source.m_288197_(
                    () -> Component.m_237110_("symebex.command.playerdata.reloaded",
                            target.m_36316_().getName()),
                    true);
            return 1;
        }
        catch (Exception e)
        {
            source.m_81352_(Component.m_237110_("symebex.command.playerdata.readFailed",
                    String.valueOf(e.getMessage())));
            return 0;
        }
    }
}
