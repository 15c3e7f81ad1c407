// Stand-in for the NPC mod's NpcAPI: only what this project uses.
package noppes.npcs.api;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import noppes.npcs.api.block.IBlock;
import noppes.npcs.api.entity.IEntity;
import noppes.npcs.api.entity.IPlayer;
import noppes.npcs.api.item.IItemStack;

public abstract class NpcAPI {
    private static NpcAPI instance;

    public abstract IEntity<?> getIEntity(Entity entity);

    public abstract IPlayer<?> getIPlayer(String name);

    public abstract IWorld getIWorld(ServerLevel level);

    public abstract IWorld getIWorld(String dimension);

    public abstract IBlock getIBlock(Level level, BlockPos pos);

    public abstract IPos getIPos(double x, double y, double z);

    public abstract IItemStack getIItemStack(ItemStack stack);

    public abstract IEventBus events();

    public static boolean IsAvailable() {
        // In this stub, availability means the wrapper class could be loaded and built. A failed
        // attempt is retried on every call. The mod itself answers by checking whether it is
        // loaded.
        return Instance() != null;
    }

    // The one API object; the wrapper implementation is created on first use.
    public static NpcAPI Instance() {
        if (instance == null) {
            try {
                instance = (NpcAPI) Class.forName("noppes.npcs.api.wrapper.WrapperNpcAPI")
                    .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                return null;
            }
        }
        return instance;
    }
}
