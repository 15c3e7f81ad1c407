/*
 * Getter and setter pairs for a transport point's visual data: a fare tag, the owner UUID, normal
 * and selected icon names, an image with its mode, zoom, position, scale and source size, a
 * description, text colour and size, and two span strings for the description and the name. The
 * interface only declares these pairs; whatever implements it stores the values.
 */
package top.symebex.transport;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * 传送点「视觉元数据」访问器：票价、所有者、图标、图片、描述及文字样式等字段的读写。
 */
public interface TransportVisualMeta {
    CompoundTag symebex$getFare();
    void symebex$setFare(CompoundTag fare);

    UUID symebex$getOwner();
    void symebex$setOwner(UUID owner);

    String symebex$getIcon();
    void symebex$setIcon(String v);

    String symebex$getIconSel();
    void symebex$setIconSel(String v);

    String symebex$getImage();
    void symebex$setImage(String v);

    int symebex$getImageMode();
    void symebex$setImageMode(int v);

    String symebex$getDesc();
    void symebex$setDesc(String v);

    int symebex$getIconSize();
    void symebex$setIconSize(int v);

    int symebex$getImageZoom();
    void symebex$setImageZoom(int v);

    int symebex$getTextColor();
    void symebex$setTextColor(int v);

    int symebex$getTextSize();
    void symebex$setTextSize(int v);

    int symebex$getImgX();
    void symebex$setImgX(int v);

    int symebex$getImgY();
    void symebex$setImgY(int v);

    int symebex$getImgScale();
    void symebex$setImgScale(int v);

    int symebex$getSrcW();
    void symebex$setSrcW(int v);

    int symebex$getSrcH();
    void symebex$setSrcH(int v);

    String symebex$getDescSpans();
    void symebex$setDescSpans(String v);

    String symebex$getNameSpans();
    void symebex$setNameSpans(String v);
}
