package bin.cnpcplus.smelting.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client -> Server: a smelting editor action; action 3 asks for the recipe list. */
public record PacketSmeltingAction(int action, int id, String name, float cookTime, int experience,
                                   boolean blastAllowed, boolean smokerAllowed, boolean genericFuelAllowed,
                                   boolean nameOnly) implements CustomPacketPayload {

    public static final Type<PacketSmeltingAction> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "smelting_action"));

    @Override
    public Type<PacketSmeltingAction> type() {
        return TYPE;
    }
}
