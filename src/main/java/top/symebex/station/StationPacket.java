/*
 * Carries client requests about station recipe catalogues to the server and sends catalogue
 * snapshots back. handle checks permission level 2, a kind of 0–2 and the data size, then
 * dispatches on operation: 0 opens a StationMenu, 5 only resyncs, 2 loads a template into the open
 * menu, 3 saves and 4 deletes. Saves and deletes build an updated copy of the catalogue and
 * persist it asynchronously while a per-kind saving flag refuses further writes. Only on success
 * is the copy swapped into the live catalogue and every player resynced. Sync carries one kind's
 * full recipe list plus an optional result tag to the client screen.
 */
package top.symebex.station;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

@EventBusSubscriber(modid = "symebex")
public record StationPacket(int operation, int kind, CompoundTag data) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<StationPacket> TYPE = new Type<>(ResourceLocation.parse("symebex:stations"));
    /**
     * Fields are written in order: operation, kind, then the NBT data; a null tag read back is
     * rejected by handle.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StationPacket> STREAM_CODEC = StreamCodec.of(
        (buffer, packet) -> {
            buffer.writeVarInt(packet.operation);
            buffer.writeVarInt(packet.kind);
            buffer.writeNbt(packet.data);
        },
        buffer -> new StationPacket(buffer.readVarInt(), buffer.readVarInt(), buffer.readNbt()));

    @Override
    public Type<StationPacket> type() {
        return TYPE;
    }

    public static void handle(StationPacket packet, IPayloadContext context) {
        // The request body runs as queued work on the main thread, where menus and the catalogue
        // are changed.
        context.enqueueWork(() -> {
            // Rejected requests are dropped with no reply; the 30,000-byte cap bounds how much
            // metadata a client can send.
            if (!(context.player() instanceof ServerPlayer player) || !player.hasPermissions(2)
                || packet.kind < 0 || packet.kind >= 3 || packet.data == null
                || packet.data.sizeInBytes() > 30_000) return;
            int kind = packet.kind;
            int operation = packet.operation;
            CompoundTag data = packet.data;
            if (operation == 0) {
                // The buffer writer sends the kind so the client's StationMenu constructor builds
                // the same slot layout; the catalogue sync follows so the screen has entries to
                // list.
                player.openMenu(new SimpleMenuProvider((id, inventory, menuPlayer) ->
                    new StationMenu(id, inventory, kind), Component.translatable("symebex.station." + StationRecipes.KINDS[kind])),
                    buffer -> buffer.writeVarInt(kind));
                sync(player, kind);
                return;
            }
            if (operation == 5) {
                sync(player, kind);
                return;
            }
            AbstractContainerMenu containerMenu = player.containerMenu;
            // Every later operation acts on the menu the player has open; a request for another
            // kind is ignored.
            if (!(containerMenu instanceof StationMenu menu) || menu.kind != kind) {
                return;
            }
            if (operation == 2) {
                // Selection only copies the stored template into the menu. No edited state is
                // written to the persistent catalogue until a save request arrives.
                menu.select(data.getInt("Id"), player);
                return;
            }
            if (operation == 3 || operation == 4) {
                // edited is the requested id; for a new recipe it is -1 and stays -1 even after an
                // id is assigned below.
                int edited = data.getInt("Id");
                // While an earlier write for this kind is pending, the request is refused with the
                // saving notice and Result -1, and nothing changes.
                if (StationRecipes.saving[kind]) {
                    sync(player, kind, edited, menu.selected, "symebex.station.saving", -1);
                    return;
                }
                Map<Integer, StationRecipe> catalogue = StationRecipes.catalogue(kind);
                // LinkedHashMap keeps the catalogue's order for persisting; the live map is not
                // touched here.
                LinkedHashMap<Integer, StationRecipe> updated = new LinkedHashMap<>(catalogue);
                int selected = -1;
                if (operation == 4) {
                    updated.remove(edited);
                } else {
                    // Only the metadata is trusted; item templates come from menu slots below.
                    StationRecipe recipe = StationRecipe.readMetadata(data, player.registryAccess());
                    // A save must target the template loaded in the menu (both -1 for a new
                    // recipe); any other id is silently ignored.
                    if (recipe.id != menu.selected) return;
                    if (kind == 2) recipe.shapeless = false;
                    recipe.name = recipe.name.trim();
                    if (recipe.name.isEmpty()) recipe.name = "new";
                    // Items are read by container index, so slots a kind doesn't show stay empty
                    // and are checked below.
                    for (int slot = 0; slot < 4; ++slot) recipe.inputs[slot] = menu.recipe.getItem(slot).copy();
                    for (int slot = 0; slot < 3; ++slot) recipe.outputs[slot] = menu.recipe.getItem(4 + slot).copy();
                    // A template needs at least one input and one output.
                    boolean invalid = Arrays.stream(recipe.inputs).allMatch(ItemStack::isEmpty)
                        || Arrays.stream(recipe.outputs).allMatch(ItemStack::isEmpty);
                    // Kind 0 only allows inputs 0–1 and output 0, matching its slot layout.
                    if (kind == 0) invalid |= !recipe.inputs[2].isEmpty() || !recipe.inputs[3].isEmpty()
                        || !recipe.outputs[1].isEmpty() || !recipe.outputs[2].isEmpty();
                    // Kind 2 allows a single input of exactly one item and a single output.
                    if (kind == 2) invalid |= !recipe.inputs[1].isEmpty() || !recipe.inputs[2].isEmpty()
                        || !recipe.inputs[3].isEmpty() || !recipe.outputs[1].isEmpty()
                        || !recipe.outputs[2].isEmpty() || recipe.inputs[0].getCount() != 1;
                    if (kind == 1) {
                        // The ingredient slot must be filled and each bottle slot holds at most one item.
                        invalid |= recipe.inputs[3].isEmpty();
                        for (int slot = 0; slot < 3; ++slot) invalid |= recipe.inputs[slot].getCount() > 1;
                    }
                    // Invalid templates get a kind-specific notice with Result -1; nothing is
                    // persisted.
                    if (invalid) {
                        sync(player, kind, edited, menu.selected, "symebex.station.invalid." + StationRecipes.KINDS[kind], -1);
                        return;
                    }
                    // A new recipe gets an id one above the largest existing id, or 1 for an empty
                    // catalogue, e.g. ids {2, 7} give 8.
                    if (recipe.id < 0) recipe.id = catalogue.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
                    updated.put(recipe.id, recipe);
                    selected = recipe.id;
                }
                // selected is reassigned above, so the callback needs this final copy; it is -1
                // after a delete and the recipe's id after a save.
                int savedSelected = selected;
                // Result 1 marks a save and 2 a delete; refusals use -1 and a plain refresh uses
                // 0.
                int result = operation == 3 ? 1 : 2;
                String notice = operation == 3 ? "symebex.station.saved" : "symebex.station.deleted";
                // The live catalogue stays unchanged until the save completes; further edits are refused meanwhile.
                StationRecipes.saving[kind] = true;
                // The completion callback may run off the main thread, so its work is handed back
                // to the server with execute.
                StationRecipes.persist(kind, updated.values()).whenComplete((ignored, error) ->
                    player.server.execute(() -> {
                        // The flag is cleared on success and failure alike, so a failed write does
                        // not block later saves.
                        StationRecipes.saving[kind] = false;
                        // The player may have closed or switched menus while the write ran; then
                        // they only get a chat message or a plain refresh.
                        boolean sameMenu = player.containerMenu == menu;
                        if (error != null) {
                            // On failure the in-memory catalogue stays as it was.
                            if (sameMenu) sync(player, kind, edited, menu.selected,
                                "symebex.station.save_failed", -1);
                            else player.sendSystemMessage(Component.translatable("symebex.station.save_failed"));
                            return;
                        }
                        // The map returned by catalogue(kind) is refilled in place, so later
                        // lookups through it see the new entries.
                        catalogue.clear();
                        catalogue.putAll(updated);
                        // Only if the menu still shows the edited template: a delete empties the
                        // slots and returns hand-placed items, and a save records the new id, e.g.
                        // a new recipe selected as -1 becomes its assigned id.
                        if (sameMenu && menu.selected == edited) {
                            if (operation == 4) menu.select(-1, player);
                            else menu.selected = savedSelected;
                        }
                        // Every online player gets the new list; only the requester, still in the
                        // same menu, also gets the result tag.
                        for (ServerPlayer recipient : player.server.getPlayerList().getPlayers()) {
                            if (recipient == player && sameMenu) {
                                sync(recipient, kind, edited, savedSelected, notice, result);
                            } else {
                                sync(recipient, kind);
                            }
                        }
                    }));
                return;
            }
            // Any other operation number, including 1, only resyncs.
            sync(player, kind);
        });
    }

    /**
     * Plain refresh: Result 0 means the tag carries no result fields.
     */
    private static void sync(ServerPlayer player, int kind) {
        sync(player, kind, -1, -1, "", 0);
    }

    private static void sync(ServerPlayer player, int kind, int edited, int selected, String notice, int result) {
        // Clients that did not negotiate the sync channel are skipped, so they are never sent this
        // payload.
        if (!NetworkRegistry.hasChannel(player.connection, Sync.TYPE.id())) return;
        CompoundTag tag = new CompoundTag();
        if (result != 0) {
            tag.putInt("EditedId", edited);
            tag.putInt("SelectedId", selected);
            tag.putString("Notice", notice);
            tag.putInt("Result", result);
        }
        // List.copyOf snapshots the value list; the recipe objects inside are shared with the
        // catalogue.
        PacketDistributor.sendToPlayer(player, new Sync(kind, List.copyOf(StationRecipes.catalogue(kind).values()), tag));
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Sends all three kinds so the client has every catalogue from login on.
            for (int kind = 0; kind < 3; ++kind) sync(player, kind);
        }
    }

    /**
     * Server-to-client snapshot of one kind's catalogue, with an optional tag describing the
     * result of a save or delete.
     */
    public record Sync(int kind, List<StationRecipe> recipes, CompoundTag data) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Sync> TYPE = new Type<>(ResourceLocation.parse("symebex:stations_sync"));
        /**
         * Each recipe is written as metadata NBT followed by its four input and three output
         * stacks; the decoder reads them back in the same order, sized by a fresh recipe's arrays.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Sync> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                buffer.writeVarInt(packet.kind);
                buffer.writeVarInt(packet.recipes.size());
                for (StationRecipe recipe : packet.recipes) {
                    buffer.writeNbt(recipe.saveMetadata(buffer.registryAccess()));
                    for (ItemStack item : recipe.inputs) ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, item);
                    for (ItemStack item : recipe.outputs) ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, item);
                }
                buffer.writeNbt(packet.data);
            },
            buffer -> {
                int kind = buffer.readVarInt();
                int count = buffer.readVarInt();
                // Bounds are checked before the list is allocated, so a count such as 1,000,000 is
                // rejected instead of preallocated.
                if (kind < 0 || kind >= 3 || count < 0 || count > 4096) {
                    throw new IllegalArgumentException("Invalid station catalogue");
                }
                List<StationRecipe> recipes = new ArrayList<>(count);
                for (int i = 0; i < count; ++i) {
                    StationRecipe recipe = StationRecipe.readMetadata(buffer.readNbt(), buffer.registryAccess());
                    for (int slot = 0; slot < recipe.inputs.length; ++slot) {
                        recipe.inputs[slot] = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
                    }
                    for (int slot = 0; slot < recipe.outputs.length; ++slot) {
                        recipe.outputs[slot] = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
                    }
                    recipes.add(recipe);
                }
                return new Sync(kind, recipes, buffer.readNbt());
            });

        @Override
        public Type<Sync> type() {
            return TYPE;
        }

        public static void handle(Sync packet, IPayloadContext context) {
            // The decoded catalogue is handed to the screen as queued work on the client's main
            // thread.
            context.enqueueWork(() -> StationScreen.accept(packet.kind, packet.recipes, packet.data));
        }
    }
}
