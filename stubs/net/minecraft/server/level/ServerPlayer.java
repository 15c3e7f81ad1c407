// Stand-in for Minecraft's ServerPlayer: only what this project uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.portal.DimensionTransition;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public ServerGamePacketListenerImpl connection;
    public final MinecraftServer server;
    private GameType gameType = GameType.SURVIVAL;
    private int containerCounter;
    private ClientInformation clientInformation;
    // Stand-in records for tests: chat lines sent to this player and the extra data of the last menu opened.
    public final List<Component> receivedMessages = new ArrayList<>();
    public RegistryFriendlyByteBuf lastMenuData;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
        this.clientInformation = clientInformation;
        // Each player builds its own listener here, whereas in Minecraft the player list assigns
        // the connection when the player joins.
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    public void updateOptions(ClientInformation information) {
        this.clientInformation = information;
    }

    // Game mode
    public GameType gameMode() {
        return gameType;
    }

    public boolean setGameMode(GameType mode) {
        if (mode == gameType) return false;
        // No game-event packet is sent, and switching to spectator does not dismount the player as
        // it does in Minecraft.
        gameType = mode;
        mode.updatePlayerAbilities(getAbilities());
        onUpdateAbilities();
        return true;
    }

    @Override
    public boolean isSpectator() {
        return gameType == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    // Permissions come from the server's operator list.
    @Override
    protected int getPermissionLevel() {
        return server.getProfilePermissions(getGameProfile());
    }

    @Override
    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    // Messages
    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        // The message is recorded and the overlay flag is ignored; Minecraft sends a system chat
        // packet.
        receivedMessages.add(message);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return true;
    }

    // Menus
    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, (Consumer<RegistryFriendlyByteBuf>) null);
    }

    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        return openMenu(provider, buf -> buf.writeBlockPos(pos));
    }

    // NeoForge form: the extra data is what the client menu would be built from.
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        int id = nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        // No open-screen packet is sent; the extra data is only kept in lastMenuData.
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        if (extraData != null) extraData.accept(data);
        lastMenuData = data;
        initMenu(menu);
        containerMenu = menu;
        return OptionalInt.of(id);
    }

    public void initMenu(AbstractContainerMenu menu) {
        // This only broadcasts the state; Minecraft attaches the player's slot listener and
        // synchronizer.
        menu.broadcastFullState();
    }

    @Override
    public void closeContainer() {
        // No close packet is sent, unlike Minecraft.
        doCloseContainer();
    }

    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
    }

    // Teleports
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        teleportTo(level, x, y, z, Set.of(), yRot, xRot);
    }

    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        if (isSleeping()) stopSleeping();
        if (level == level()) {
            connection.teleport(x, y, z, yRot, xRot);
            setYHeadRot(yRot);
            return true;
        }
        return super.teleportTo(level, x, y, z, relative, yRot, xRot);
    }

    @Override
    public void teleportTo(double x, double y, double z) {
        connection.teleport(x, y, z, getYRot(), getXRot());
    }

    @Override
    public Entity changeDimension(DimensionTransition transition) {
        ServerLevel from = serverLevel();
        Entity moved = super.changeDimension(transition);
        if (moved != null && from != transition.newLevel()) {
            from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
        }
        return moved;
    }

    public void disconnect() {
        stopRiding();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("playerGameType", gameType.getId());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("playerGameType")) setGameMode(GameType.byId(tag.getInt("playerGameType")));
    }
}
