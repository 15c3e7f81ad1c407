/*
 * Carries one smelting-editor action from client to server and carries it out there. The codec
 * writes the fields in a fixed order and the reader reads them back in that same order. handle
 * checks the sender first. It answers LIST and OPEN directly, but runs SELECT, REMOVE and SAVE
 * only while the player's open menu is the smelting container. A remove or save changes
 * SmeltingRecipeRegistry first, and only when that succeeds does SmeltingRecipeBootstrap.update
 * run, followed by a sync.
 */
package bin.cnpcplus.smelting.network;

import bin.cnpcplus.smelting.ContainerSmeltingRecipes;
import bin.cnpcplus.smelting.SmeltingRecipeBootstrap;
import bin.cnpcplus.smelting.SmeltingRecipeData;
import bin.cnpcplus.smelting.SmeltingRecipeRegistry;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server, operators (level 2) only: action 0 saves the recipe in the open editor (id -1
 * creates one), 1 removes id, 3 asks for the list, 4 opens the editor on id, 5 shows recipe id in
 * the open editor. The numbers are those of the older channel's messages.
 */
public record PacketSmeltingAction(int action, int id, String name, float cookTime, int experience,
                                   boolean blastAllowed, boolean smokerAllowed, boolean genericFuelAllowed,
                                   boolean nameOnly, CompoundTag availability) implements CustomPacketPayload {
    /**
     * Any action value outside these five, 2 included, matches no branch in handle and does
     * nothing.
     */
    public static final int SAVE = 0, REMOVE = 1, LIST = 3, OPEN = 4, SELECT = 5;
    public static final Type<PacketSmeltingAction> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "smelting_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketSmeltingAction> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.action);
                buf.writeVarInt(p.id);
                // A null name goes out as empty text, so the decoded packet always has a name, and
                // save can call isBlank and trim on it.
                buf.writeUtf(p.name == null ? "" : p.name, 64);
                buf.writeFloat(p.cookTime);
                buf.writeVarInt(p.experience);
                buf.writeBoolean(p.blastAllowed);
                buf.writeBoolean(p.smokerAllowed);
                buf.writeBoolean(p.genericFuelAllowed);
                buf.writeBoolean(p.nameOnly);
                buf.writeNbt(p.availability);
            },
            buf -> new PacketSmeltingAction(buf.readVarInt(), buf.readVarInt(), buf.readUtf(64), buf.readFloat(),
                    buf.readVarInt(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.readNbt()));

    /** An action that carries no availability (the list request). */
    public PacketSmeltingAction(int action, int id, String name, float cookTime, int experience, boolean blastAllowed,
                                boolean smokerAllowed, boolean genericFuelAllowed, boolean nameOnly) {
        // An empty tag rather than null, so the codec always has a compound to write.
        this(action, id, name, cookTime, experience, blastAllowed, smokerAllowed, genericFuelAllowed, nameOnly,
                new CompoundTag());
    }

    @Override
    public Type<PacketSmeltingAction> type() {
        return TYPE;
    }

    /**
     * enqueueWork moves the body onto the server thread, so the registry and the player's menu are
     * touched in step with the game tick.
     */
    public static void handle(PacketSmeltingAction packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Packets from non-players or players below permission level 2 are dropped with no
            // reply.
            if (!(ctx.player() instanceof ServerPlayer player) || !player.hasPermissions(2)) return;
            RegistryAccess registries = player.server.registryAccess();
            // The reply goes only to the sender with -1, meaning no save happened, so the screen
            // picks the recipe to show itself.
            if (packet.action == LIST) {
                SmeltingRecipeBootstrap.sync(player.server, player, -1);
            } else if (packet.action == OPEN) {
                // The client-side menu reads the id back with readInt.
                player.openMenu(new SimpleMenuProvider((containerId, inventory, p) ->
                        new ContainerSmeltingRecipes(containerId, inventory, packet.id),
                        Component.translatable("symebex.smelting.title")), buf -> buf.writeInt(packet.id));
            } else if (player.containerMenu instanceof ContainerSmeltingRecipes menu) {
                // Edits need the editor open: its slots hold the stacks a save stores.
                if (packet.action == SELECT) {
                    // get returns a copy, or null for an unknown id. broadcastChanges pushes the
                    // menu's changed slots to the client at once.
                    menu.selectedId = packet.id;
                    menu.select(SmeltingRecipeRegistry.get(registries, packet.id), player);
                    menu.broadcastChanges();
                } else if (packet.action == REMOVE && SmeltingRecipeRegistry.remove(registries, packet.id)) {
                    // This runs only when the id was actually stored. The sync carries -1, so no
                    // client treats a recipe as just saved.
                    SmeltingRecipeBootstrap.update(player.server, packet.id);
                    SmeltingRecipeBootstrap.sync(player.server, null, -1);
                } else if (packet.action == SAVE) {
                    save(packet, player, menu, registries);
                }
            }
        });
    }

    private static void save(PacketSmeltingAction packet, ServerPlayer player, ContainerSmeltingRecipes menu,
                             RegistryAccess registries) {
        // A fresh recipe is built on every save, so a replaced recipe keeps nothing but what the
        // menu and packet supply.
        SmeltingRecipeData d = new SmeltingRecipeData();
        // The stacks come from the server's menu, never from the packet; fuel may stay empty.
        d.input = menu.getInput().copy();
        d.fuel = menu.getFuel().copy();
        d.output = menu.getOutput().copy();
        // Without both stacks nothing is stored and no reply is sent.
        if (d.input.isEmpty() || d.output.isEmpty()) return;
        d.id = packet.id;
        // For example, "  Iron  " becomes "Iron", and a name of only spaces becomes "new".
        d.name = packet.name.isBlank() ? "new" : packet.name.trim();
        // A non-finite cook time becomes the vanilla 200; finite ones are floored at 0.01.
        d.cookTime = Float.isFinite(packet.cookTime) ? Math.max(0.01F, packet.cookTime) : 200.0F;
        // Experience is stored as sent, with no range check here.
        d.experience = packet.experience;
        d.blastAllowed = packet.blastAllowed;
        d.smokerAllowed = packet.smokerAllowed;
        d.genericFuelAllowed = packet.genericFuelAllowed;
        d.nameOnly = packet.nameOnly;
        // readNbt can give null, which leaves the new recipe's default availability.
        if (packet.availability != null) d.availability.load(registries, packet.availability);
        // A non-negative id that is no longer stored (for example, removed by another operator) is
        // refused, and nothing follows. For -1 the registry writes the new id into d, so the lines
        // below use the assigned id.
        if (!SmeltingRecipeRegistry.save(registries, d)) return;
        menu.selectedId = d.id;
        SmeltingRecipeBootstrap.update(player.server, d.id);
        // The saved id goes out with the list, so the editor that saved shows the stored recipe.
        SmeltingRecipeBootstrap.sync(player.server, null, d.id);
    }
}
