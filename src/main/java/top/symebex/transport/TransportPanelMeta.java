package top.symebex.transport;

import net.minecraft.nbt.CompoundTag;

/** The panel style a transport category keeps beside its locations (MixinTransportCategoryPanelNbt). */
public interface TransportPanelMeta {
    CompoundTag symebex$panel();

    void symebex$setPanel(CompoundTag panel);
}
