// Stand-in for the NPC mod's MpmPartData: only what this project uses.
package noppes.npcs.client.parts;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

// One model part added to a custom NPC: which part, its texture and colour.
public class MpmPartData {
    public ResourceLocation partId = ResourceLocation.fromNamespaceAndPath("customnpcs", "none");
    public String texture = "";
    public int color = 0xFFFFFF;
    public boolean usePlayerSkin;

    public CompoundTag getNbt() {
        CompoundTag compound = new CompoundTag();
        compound.putString("PartId", partId.toString());
        compound.putString("Texture", texture);
        compound.putInt("Color", color);
        compound.putBoolean("PlayerTexture", usePlayerSkin);
        return compound;
    }

    public void setNbt(CompoundTag compound) {
        ResourceLocation id = ResourceLocation.tryParse(compound.getString("PartId"));
        partId = id == null ? ResourceLocation.fromNamespaceAndPath("customnpcs", "none") : id;
        texture = compound.getString("Texture");
        color = compound.contains("Color") ? compound.getInt("Color") : 0xFFFFFF;
        usePlayerSkin = compound.getBoolean("PlayerTexture");
    }
}
