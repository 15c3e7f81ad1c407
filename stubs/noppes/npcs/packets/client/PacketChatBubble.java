// Stand-in for the NPC mod's PacketChatBubble: only what this project uses.
package noppes.npcs.packets.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import noppes.npcs.packets.PacketBasic;
import noppes.npcs.packets.Packets;

// A line an NPC says, shown above it and, when showText is set, in the chat.
public class PacketChatBubble extends PacketBasic {
    public static final Type<PacketChatBubble> TYPE = Packets.type("chat_bubble");
    private final int id;
    private final Component text;
    private final boolean showText;

    public PacketChatBubble(int id, Component text, boolean showText) {
        this.id = id;
        this.text = text;
        this.showText = showText;
    }

    public int getId() {
        return id;
    }

    public Component getText() {
        return text;
    }

    @Override
    public Type<PacketChatBubble> type() {
        return TYPE;
    }

    @Override
    public void handle() {
        if (!showText || Minecraft.getInstance().level == null || Minecraft.getInstance().player == null) {
            return;
        }
        Entity entity = Minecraft.getInstance().level.getEntity(id);
        if (entity != null) {
            Minecraft.getInstance().player.sendSystemMessage(entity.getDisplayName().copy().append(": ").append(text));
        }
    }
}
