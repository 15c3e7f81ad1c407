// Stand-in for the NPC mod's DataDisplay: only what this project uses.
package noppes.npcs.entity.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.entity.EntityNPCInterface;

public class DataDisplay {
    private EntityNPCInterface npc;
    private String name = "Noppes";
    private String title = "";
    private String texture = "customnpcs:textures/entity/humanmale/steve.png";
    private String cloakTexture = "";
    private String glowTexture = "";
    private int skinType;
    private String url = "";
    private UUID playerUUID;
    private int markovGeneratorId = 8;
    private int markovGender;
    private int visible;
    private int modelSize = 5;
    private int showName;
    private int showBossBar;
    private int bossColor;
    private byte hitboxState;
    private boolean overlayGlowing;
    private boolean showingLayers = true;
    private boolean noLivingAnimation;

    public DataDisplay(EntityNPCInterface npc) {
        this.npc = npc;
    }

    public CompoundTag save(CompoundTag nbt) {
        nbt.putString("Name", name);
        nbt.putString("Title", title);
        nbt.putString("Texture", texture);
        nbt.putString("CloakTexture", cloakTexture);
        nbt.putString("GlowTexture", glowTexture);
        nbt.putByte("UsingSkinUrl", (byte) skinType);
        nbt.putString("SkinUrl", url);
        if (playerUUID != null) {
            nbt.putUUID("SkinUUID", playerUUID);
        }
        nbt.putInt("MarkovGeneratorId", markovGeneratorId);
        nbt.putInt("MarkovGender", markovGender);
        nbt.putInt("NpcVisible", visible);
        nbt.putInt("Size", modelSize);
        nbt.putInt("ShowName", showName);
        nbt.putInt("BossBar", showBossBar);
        nbt.putInt("BossColor", bossColor);
        nbt.putByte("IsHitboxDisabled", hitboxState);
        nbt.putBoolean("OverlayGlowing", overlayGlowing);
        nbt.putBoolean("ShowingLayers", showingLayers);
        nbt.putBoolean("NoLivingAnimation", noLivingAnimation);
        return nbt;
    }

    public void readToNBT(CompoundTag nbt) {
        name = nbt.getString("Name");
        title = nbt.getString("Title");
        texture = nbt.getString("Texture");
        cloakTexture = nbt.getString("CloakTexture");
        glowTexture = nbt.getString("GlowTexture");
        skinType = nbt.getByte("UsingSkinUrl");
        url = nbt.getString("SkinUrl");
        playerUUID = nbt.hasUUID("SkinUUID") ? nbt.getUUID("SkinUUID") : null;
        markovGeneratorId = nbt.getInt("MarkovGeneratorId");
        markovGender = nbt.getInt("MarkovGender");
        visible = nbt.getInt("NpcVisible");
        modelSize = nbt.contains("Size") ? nbt.getInt("Size") : 5;
        showName = nbt.getInt("ShowName");
        showBossBar = nbt.getInt("BossBar");
        bossColor = nbt.getInt("BossColor");
        hitboxState = nbt.getByte("IsHitboxDisabled");
        overlayGlowing = nbt.getBoolean("OverlayGlowing");
        showingLayers = !nbt.contains("ShowingLayers") || nbt.getBoolean("ShowingLayers");
        noLivingAnimation = nbt.getBoolean("NoLivingAnimation");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (this.name.equals(name)) {
            return;
        }
        this.name = name;
        npc.bossInfo.setName(net.minecraft.network.chat.Component.literal(name));
        npc.updateClient = true;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        npc.updateClient = true;
    }

    public String getSkinTexture() {
        return texture;
    }

    public void setSkinTexture(String texture) {
        this.texture = texture;
        npc.updateClient = true;
    }

    public int getSize() {
        return modelSize;
    }

    public void setSize(int size) {
        if (size > 30) {
            size = 30;
        } else if (size < 1) {
            size = 1;
        }
        modelSize = size;
        npc.updateClient = true;
    }

    public int getShowName() {
        return showName;
    }

    public void setShowName(int type) {
        if (type == showName) {
            return;
        }
        showName = type;
        npc.updateClient = true;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int type) {
        if (type == visible) {
            return;
        }
        visible = type;
        npc.updateClient = true;
    }

    // 0 visible, 1 invisible, 2 semi visible; invisible npcs show only to editors.
    public boolean isVisibleTo(Player player) {
        return visible != 1 || player.isCreative();
    }

    public int getBossbar() {
        return showBossBar;
    }

    public void setBossbar(int type) {
        if (type == showBossBar) {
            return;
        }
        showBossBar = type;
        npc.bossInfo.setVisible(type == 1);
        npc.updateClient = true;
    }

    public int getBossColor() {
        return bossColor;
    }

    public void setBossColor(int color) {
        if (color < 0 || color >= net.minecraft.world.BossEvent.BossBarColor.values().length) {
            throw new IllegalArgumentException("Invalid Boss Bar color: " + color);
        }
        bossColor = color;
        npc.bossInfo.setColor(net.minecraft.world.BossEvent.BossBarColor.values()[color]);
    }

    public byte getHitboxState() {
        return hitboxState;
    }

    public void setHitboxState(byte state) {
        if (state == hitboxState) {
            return;
        }
        hitboxState = state;
        npc.updateClient = true;
    }

    public int getMarkovGeneratorId() {
        return markovGeneratorId;
    }

    public void setMarkovGeneratorId(int id) {
        markovGeneratorId = Math.max(0, id);
    }

    public int getMarkovGender() {
        return markovGender;
    }

    public void setMarkovGender(int gender) {
        markovGender = Math.max(0, Math.min(2, gender));
    }

    public boolean getOverlayGlowing() {
        return overlayGlowing;
    }

    public void setOverlayGlowing(boolean glowing) {
        overlayGlowing = glowing;
    }

    public boolean getShowingLayers() {
        return showingLayers;
    }

    public void setShowingLayers(boolean showing) {
        showingLayers = showing;
    }

    public boolean getHasLivingAnimation() {
        return !noLivingAnimation;
    }

    public void setHasLivingAnimation(boolean enabled) {
        noLivingAnimation = !enabled;
        npc.updateClient = true;
    }
}
