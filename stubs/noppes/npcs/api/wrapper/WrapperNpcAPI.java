// Stand-in for the NPC mod's WrapperNpcAPI: only what this project uses.
package noppes.npcs.api.wrapper;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import noppes.npcs.api.IPos;
import noppes.npcs.api.IWorld;
import noppes.npcs.api.NpcAPI;
import noppes.npcs.api.block.IBlock;
import noppes.npcs.api.entity.IEntity;
import noppes.npcs.api.entity.IPlayer;
import noppes.npcs.api.item.IItemStack;
import noppes.npcs.entity.EntityNPCInterface;

public class WrapperNpcAPI extends NpcAPI {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
    // Wrappers are kept per object so a script sees the same wrapper each time.
    private final Map<Entity, IEntity<?>> entities = new WeakHashMap<>();
    private final Map<ServerLevel, IWorld> worlds = new WeakHashMap<>();

    @Override
    public IEntity<?> getIEntity(Entity entity) {
        if (entity == null) {
            return null;
        }
        return entities.computeIfAbsent(entity, WrapperNpcAPI::wrap);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static IEntity<?> wrap(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            return new PlayerWrapper(player);
        }
        if (entity instanceof EntityNPCInterface npc) {
            return new NPCWrapper(npc);
        }
        if (entity instanceof LivingEntity living) {
            return new EntityLivingBaseWrapper(living);
        }
        return new EntityWrapper(entity);
    }

    @Override
    public IPlayer<?> getIPlayer(String name) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer player = server == null ? null : server.getPlayerList().getPlayerByName(name);
        return player == null ? null : (IPlayer<?>) getIEntity(player);
    }

    @Override
    public IWorld getIWorld(ServerLevel level) {
        return worlds.computeIfAbsent(level, WorldWrapper::new);
    }

    @Override
    public IWorld getIWorld(String dimension) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return null;
        }
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().location().equals(ResourceLocation.parse(dimension))) {
                return getIWorld(level);
            }
        }
        return null;
    }

    @Override
    public IBlock getIBlock(Level level, BlockPos pos) {
        return new BlockWrapper(level, pos);
    }

    @Override
    public IPos getIPos(double x, double y, double z) {
        return new BlockPosWrapper(BlockPos.containing(x, y, z));
    }

    /**
     * This stub builds a new plain ItemStackWrapper on every call, whatever the item. The NPC mod
     * reuses the wrapper kept with the stack and gives scripted items an ItemScriptedWrapper.
     */
    @Override
    public IItemStack getIItemStack(ItemStack stack) {
        return new ItemStackWrapper(stack);
    }

    @Override
    public IEventBus events() {
        return EVENT_BUS;
    }
}
