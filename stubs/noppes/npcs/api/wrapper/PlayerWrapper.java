// Stand-in for the NPC mod's PlayerWrapper: only what this project uses.
package noppes.npcs.api.wrapper;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import noppes.npcs.api.entity.IPlayer;

public class PlayerWrapper<T extends ServerPlayer> extends EntityLivingBaseWrapper<T> implements IPlayer<T> {
    public PlayerWrapper(T player) {
        super(player);
    }

    @Override
    public String getDisplayName() {
        return entity.getDisplayName().getString();
    }

    @Override
    public void message(String message) {
        entity.sendSystemMessage(Component.literal(message));
    }
}
