package top.symebex.villagertrade.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.LoggerFactory;

/**
 * Client → 服务端: apply staged player-inventory edits.
 *
 * <p>Covers the full player-inventory surface: 36 main slots + 4 armour slots + offhand = 41 possible slots.</p>
 *
 * <p>Security: opped players only, and only on an integrated (non-dedicated) server.</p>
 */
public class PacketEditInventoryCommit implements CustomPacketPayload {

    public static final Type<PacketEditInventoryCommit> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("symebex", "villager_edit_inventory"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketEditInventoryCommit> STREAM_CODEC =
            StreamCodec.of(PacketEditInventoryCommit::encodePacket,
                    PacketEditInventoryCommit::decode);

    /** A single slot change: the Inventory index + the new ItemStack (may be empty). */
    public record Entry(int index, ItemStack stack) {}

    private final List<Entry> changes;

    /**
     * The list is kept by reference, so changing it after construction changes what encode writes.
     */
    public PacketEditInventoryCommit(List<Entry> changes) {
        this.changes = changes;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Caps the entries per packet at the number of addressable slots, so one entry per slot always
     * fits. decode also derives the valid slot range 0..40 from it.
     */
    private static final int MAX_CHANGES = 41; // 36 main + 4 armour + 1 offhand

    public void encode(RegistryFriendlyByteBuf buf) {
        // Fails on the sending side instead of writing a packet that decode would reject.
        if (changes.size() > MAX_CHANGES) {
            throw new IllegalArgumentException("Too many inventory changes");
        }
        buf.writeVarInt(changes.size());
        for (Entry e : changes) {
            buf.writeVarInt(e.index());
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, e.stack());
        }
    }

    public static PacketEditInventoryCommit decode(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        // Validate count before any allocation
        if (n < 0 || n > MAX_CHANGES) {
            throw new IllegalArgumentException("Invalid inventory change count: " + n);
        }
        // The count was bounded above, so a large count read from the buffer never sizes this
        // list.
        List<Entry> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            int idx = buf.readVarInt();
            // Slot indices: 0-35 main, 36-39 armour, 40 offhand
            if (idx < 0 || idx > MAX_CHANGES - 1) {
                throw new IllegalArgumentException("Invalid inventory slot: " + idx);
            }
            ItemStack stack = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
            list.add(new Entry(idx, stack));
        }
        return new PacketEditInventoryCommit(list);
    }

    public static void handle(PacketEditInventoryCommit msg, IPayloadContext context) {
        // enqueueWork runs the edit on the main server thread, where the inventory may be mutated.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            // Non-players and players below permission level 2 are dropped without any log entry.
            if (!(contextPlayer instanceof ServerPlayer player) || !contextPlayer.hasPermissions(2)) {
                return;
            }
            // Only accepted on an integrated server.
            if (player.level().getServer() == null || player.level().getServer().isDedicatedServer()) {
                LoggerFactory.getLogger("symebex").debug("[vt] inv commit rejected (dedicated)");
                return;
            }
            // Slot layout:
            //   - main slots  → Inventory.items
            //   - armor slots → Inventory.armor
            //   - offhand     → Inventory.offhand
            Inventory inv = player.getInventory();
            // Both bases come from the list sizes. With 36 main and 4 armour slots, armorBase is
            // 36 and offhandBase is 40, which matches the indices decode accepts.
            int armorBase   = inv.items.size();              // start of armor slots
            int offhandBase = armorBase + inv.armor.size(); // start of offhand slot
            // rawIdx<armorBase  : main    (slot 0..armorBase-1)
            // rawIdx<offhandBase: armor   (slot 0..3 within inv.armor)
            // rawIdx==offhandBase: offhand (slot 0)
            for (Entry e : msg.changes) {
                int idx = e.index();
                ItemStack stack = e.stack();
                // Server-side guard: enforce the item's natural stack-size ceiling.
                if (stack.getCount() > stack.getMaxStackSize()) {
                    stack.setCount(stack.getMaxStackSize());
                }
                // An index past offhandBase matches no branch and is skipped without error.
                if (idx >= 0 && idx < armorBase) {
                    inv.items.set(idx, stack);
                } else if (idx >= armorBase && idx < offhandBase) {
                    inv.armor.set(idx - armorBase, stack);
                } else if (idx == offhandBase && !inv.offhand.isEmpty()) {
                    inv.offhand.set(0, stack);
                }
            }
            // Sends the changed slots back to the client after all entries are applied.
            player.inventoryMenu.broadcastChanges();
        });
    }

    /**
     * Adapts the instance encode to the (buf, msg) argument order that StreamCodec.of expects.
     */
    private static void encodePacket(RegistryFriendlyByteBuf buf, PacketEditInventoryCommit msg) {
        msg.encode(buf);
    }

}
