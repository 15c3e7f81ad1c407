/*
 * Adds public accessors to DataDisplay so scripts can read and change the NPC's hitbox, shadow
 * scale and boss bar color. Each setter validates its input and throws IllegalArgumentException
 * when the input is bad. It then stores a new settings value in NpcHitboxStore or BossBarData,
 * copying the fields it does not change from the previous settings. Hitbox and shadow changes also
 * set npc.updateClient.
 */
package top.symebex.mixin;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.data.DataDisplay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

import top.symebex.bossbar.BossBarData;
import top.symebex.bossbar.BossBarSettings;
import top.symebex.data.NpcHitboxStore;

/**
 * Script-facing hitbox, shadow scale and boss bar color helpers.
 */
@Mixin(value = DataDisplay.class, remap = false)
public abstract class MixinDataDisplayScriptExtensions {
    @Shadow EntityNPCInterface npc;

    @Unique public void setHitbox(float length, float width, float height) {
        // Each dimension must be finite and between 0 and NpcHitboxStore.MAX; a single bad value
        // rejects the whole call before anything is stored.
        for (float value : new float[]{length, width, height})
            if (!Float.isFinite(value) || value < 0 || value > NpcHitboxStore.MAX)
                throw new IllegalArgumentException("Hitbox dimensions must be 0..100 blocks (0 = native)");
        NpcHitboxStore.Settings old = NpcHitboxStore.get((DataDisplay) (Object) this);
        // The shadow scale is carried over from the old settings.
        NpcHitboxStore.put((DataDisplay) (Object) this, new NpcHitboxStore.Settings(length, width, height, old.shadowScale()));
        double x = npc.getX(), y = npc.getY(), z = npc.getZ();
        // The position is restored after the resize, and updateClient is set so that clients
        // receive the new size.
        npc.refreshDimensions(); npc.setPos(x, y, z); npc.updateClient = true;
    }
    @Unique public float getHitboxLength() { return NpcHitboxStore.get((DataDisplay) (Object) this).length(); }
    @Unique public float getHitboxWidth() { return NpcHitboxStore.get((DataDisplay) (Object) this).width(); }
    @Unique public float getHitboxHeight() { return NpcHitboxStore.get((DataDisplay) (Object) this).height(); }
    /**
     * Each single-dimension setter reads the other two current values and passes all three through
     * setHitbox, so it gets the same checks and refresh.
     */
    @Unique public void setHitboxLength(float value) { setHitbox(value, getHitboxWidth(), getHitboxHeight()); }
    @Unique public void setHitboxWidth(float value) { setHitbox(getHitboxLength(), value, getHitboxHeight()); }
    @Unique public void setHitboxHeight(float value) { setHitbox(getHitboxLength(), getHitboxWidth(), value); }
    @Unique public void setShadowScale(float value) {
        if (!Float.isFinite(value) || value < 0 || value > 1) throw new IllegalArgumentException("Shadow scale must be 0..1");
        NpcHitboxStore.Settings old = NpcHitboxStore.get((DataDisplay) (Object) this);
        NpcHitboxStore.put((DataDisplay) (Object) this, new NpcHitboxStore.Settings(old.length(), old.width(), old.height(), value));
        // Unlike setHitbox, this does not refresh the dimensions, because only the shadow changes.
        npc.updateClient = true;
    }
    @Unique public float getShadowScale() { return NpcHitboxStore.get((DataDisplay) (Object) this).shadowScale(); }
    @Unique public void setBossBarColor(int r, int g, int b) {
        // OR-ing the channels gives a negative value if any channel is negative, as in (-1 | 0 |
        // 0). Valid channels are packed as 0xRRGGBB, so 255, 128, 0 gives 0xFF8000.
        if ((r | g | b) < 0 || r > 255 || g > 255 || b > 255) throw new IllegalArgumentException("RGB channels must be 0..255");
        BossBarData.put(npc, new BossBarSettings(BossBarData.get(npc.display).mode(), (r << 16) | (g << 8) | b));
    }
    @Unique public void setBossBarColor(String hex) {
        // Accepts six hex digits with an optional leading '#'; '#FF8000' parses to 16744448.
        if (hex == null || !hex.matches("#?[0-9a-fA-F]{6}")) throw new IllegalArgumentException("Boss color must be RRGGBB");
        BossBarData.put(npc, new BossBarSettings(BossBarData.get(npc.display).mode(), Integer.parseInt(hex.replace("#", ""), 16)));
    }
    /**
     * Formats the color as six uppercase hex digits without '#', so 0x00FF00 becomes "00FF00".
     */
    @Unique public String getBossBarColor() { return String.format("%06X", BossBarData.get(npc.display).rgb()); }
}
