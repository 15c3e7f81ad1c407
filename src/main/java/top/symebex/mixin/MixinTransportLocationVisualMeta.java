/*
 * Adds one compound tag to each of the host's TransportLocation objects and implements
 * TransportVisualMeta over it, so each getter reads one key of that compound and each setter
 * writes one. The readNBT hook replaces the compound from the saved tag, and the writeNBT hook
 * appends a copy of it to the tag the host returns. The meta therefore travels with the location's
 * own save.
 */
package top.symebex.mixin;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.controllers.data.TransportLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.transport.TransportVisualMeta;

/**
 * Gives each transport location its visual meta (fare, owner, icons, image, description and text
 * style), kept in one compound saved with the location under "SymeBexTransportMeta".
 */
@Mixin(value = TransportLocation.class, remap = false)
public abstract class MixinTransportLocationVisualMeta implements TransportVisualMeta {
    /**
     * Starts empty, so a location never loaded or edited reads as defaults: empty strings, zero
     * ints, an empty fare, no owner and a text colour of -1.
     */
    @Unique private CompoundTag symebex$meta = new CompoundTag();

    @Inject(method = "readNBT", at = @At("TAIL"), remap = false)
    private void symebex$readMeta(CompoundTag c, CallbackInfo ci) {
        // The host's own location saves carry no meta; they leave the stored one as it is.
        if (c != null && c.contains("SymeBexTransportMeta", 10)) symebex$meta = c.getCompound("SymeBexTransportMeta");
    }

    /**
     * Runs at RETURN to reach the tag the host built. The copy keeps later setter calls from
     * altering a tag already handed out.
     */
    @Inject(method = "writeNBT", at = @At("RETURN"), remap = false)
    private void symebex$writeMeta(CallbackInfoReturnable<CompoundTag> cir) {
        cir.getReturnValue().put("SymeBexTransportMeta", symebex$meta.copy());
    }

    /**
     * Missing keys read as an empty string here and as 0 in symebex$i. That is the value every
     * string and int property shows until it is set.
     */
    @Unique private String symebex$s(String key) { return symebex$meta.getString(key); }
    @Unique private int symebex$i(String key) { return symebex$meta.getInt(key); }

    /**
     * With no Fare key this returns a new empty compound that the meta does not hold, so edits to
     * it only stick once passed back through symebex$setFare.
     */
    @Override public CompoundTag symebex$getFare() { return symebex$meta.getCompound("Fare"); }
    @Override public void symebex$setFare(CompoundTag fare) { symebex$meta.put("Fare", fare == null ? new CompoundTag() : fare); }
    /**
     * The owner is stored with putUUID and checked with hasUUID, so a missing or differently typed
     * Owner entry reads as null.
     */
    @Override public UUID symebex$getOwner() { return symebex$meta.hasUUID("Owner") ? symebex$meta.getUUID("Owner") : null; }
    @Override public void symebex$setOwner(UUID owner) {
        // Null clears the key, which makes symebex$getOwner return null again.
        if (owner == null) symebex$meta.remove("Owner");
        else symebex$meta.putUUID("Owner", owner);
    }
    @Override public String symebex$getIcon() { return symebex$s("Icon"); }
    @Override public void symebex$setIcon(String v) { symebex$meta.putString("Icon", v); }
    @Override public String symebex$getIconSel() { return symebex$s("IconSel"); }
    @Override public void symebex$setIconSel(String v) { symebex$meta.putString("IconSel", v); }
    @Override public String symebex$getImage() { return symebex$s("Image"); }
    @Override public void symebex$setImage(String v) { symebex$meta.putString("Image", v); }
    /**
     * An unset image mode reads as 0.
     */
    @Override public int symebex$getImageMode() { return symebex$i("ImageMode"); }
    @Override public void symebex$setImageMode(int v) { symebex$meta.putInt("ImageMode", v); }
    @Override public String symebex$getDesc() { return symebex$s("Desc"); }
    @Override public void symebex$setDesc(String v) { symebex$meta.putString("Desc", v); }
    @Override public int symebex$getIconSize() { return symebex$i("IconSize"); }
    @Override public void symebex$setIconSize(int v) { symebex$meta.putInt("IconSize", v); }
    @Override public int symebex$getImageZoom() { return symebex$i("ImageZoom"); }
    @Override public void symebex$setImageZoom(int v) { symebex$meta.putInt("ImageZoom", v); }
    // No colour of its own (-1) until one is set: the rows then use the panel's colour.
    @Override public int symebex$getTextColor() { return symebex$meta.contains("TextColor") ? symebex$i("TextColor") : -1; }
    /**
     * Storing -1 writes the key, yet the getter then still returns -1, the same as when no colour
     * is set.
     */
    @Override public void symebex$setTextColor(int v) { symebex$meta.putInt("TextColor", v); }
    @Override public int symebex$getTextSize() { return symebex$i("TextSize"); }
    @Override public void symebex$setTextSize(int v) { symebex$meta.putInt("TextSize", v); }
    @Override public int symebex$getImgX() { return symebex$i("ImgX"); }
    @Override public void symebex$setImgX(int v) { symebex$meta.putInt("ImgX", v); }
    @Override public int symebex$getImgY() { return symebex$i("ImgY"); }
    @Override public void symebex$setImgY(int v) { symebex$meta.putInt("ImgY", v); }
    @Override public int symebex$getImgScale() { return symebex$i("ImgScale"); }
    @Override public void symebex$setImgScale(int v) { symebex$meta.putInt("ImgScale", v); }
    @Override public int symebex$getSrcW() { return symebex$i("SrcW"); }
    @Override public void symebex$setSrcW(int v) { symebex$meta.putInt("SrcW", v); }
    @Override public int symebex$getSrcH() { return symebex$i("SrcH"); }
    @Override public void symebex$setSrcH(int v) { symebex$meta.putInt("SrcH", v); }
    @Override public String symebex$getDescSpans() { return symebex$s("DescSpans"); }
    @Override public void symebex$setDescSpans(String v) { symebex$meta.putString("DescSpans", v); }
    @Override public String symebex$getNameSpans() { return symebex$s("NameSpans"); }
    @Override public void symebex$setNameSpans(String v) { symebex$meta.putString("NameSpans", v); }
}
