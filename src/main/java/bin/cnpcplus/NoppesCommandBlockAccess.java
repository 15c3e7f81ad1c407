package bin.cnpcplus;

import com.mojang.brigadier.ParseResults;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.CommandEvent;

// Handles a command block running the NPC mod's /noppes command: the NPC mod lets only the players it
// permits and the server console use it, and a command block is neither, so a /noppes line that its
// source may not use is parsed again as the console, at the block's position.
public final class NoppesCommandBlockAccess {

    private NoppesCommandBlockAccess() {
    }

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        ParseResults<CommandSourceStack> parse = event.getParseResults();
        CommandSourceStack source = parse.getContext().getSource();
        String line = parse.getReader().getString();
        // A command block has no entity and permission level 2; no node matched means the source may
        // not use the command at all.
        if (!line.startsWith("noppes") || source.getEntity() != null || !source.hasPermission(2)
                || !parse.getContext().getNodes().isEmpty()) { return; }
        CommandSourceStack console = source.getServer().createCommandSourceStack()
                .withLevel(source.getLevel()).withPosition(source.getPosition());
        event.setParseResults(source.getServer().getCommands().getDispatcher().parse(line, console));
    }
}
