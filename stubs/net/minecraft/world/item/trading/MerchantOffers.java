// Stand-in for Minecraft's MerchantOffers: only what this project uses.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    public static final StreamCodec<RegistryFriendlyByteBuf, MerchantOffers> STREAM_CODEC = StreamCodec.of(
            (buf, offers) -> {
                buf.writeVarInt(offers.size());
                for (MerchantOffer offer : offers) MerchantOffer.STREAM_CODEC.encode(buf, offer);
            },
            buf -> {
                int n = buf.readVarInt();
                MerchantOffers offers = new MerchantOffers(n);
                for (int i = 0; i < n; i++) offers.add(MerchantOffer.STREAM_CODEC.decode(buf));
                return offers;
            });

    public MerchantOffers() {
    }

    private MerchantOffers(int size) {
        super(size);
    }

    private MerchantOffers(Collection<MerchantOffer> offers) {
        super(offers);
    }

    public MerchantOffers copy() {
        MerchantOffers copy = new MerchantOffers(size());
        for (MerchantOffer offer : this) copy.add(offer.copy());
        return copy;
    }
}
