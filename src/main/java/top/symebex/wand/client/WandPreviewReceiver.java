/*
 * Routes wand snapshot and freeze-state replies to the open client screen. When GuiWandNpcList is
 * open it receives everything, with copy snapshots sent to acceptCopy and the rest to
 * acceptPreview. Otherwise a copy snapshot goes to an open GuiNpcMobSpawnerAdd as GUI data, and
 * any other reply is dropped.
 */
package top.symebex.wand.client;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;

import noppes.npcs.client.gui.GuiNpcMobSpawnerAdd;

import top.symebex.wand.network.WandNpcPacket;

public final class WandPreviewReceiver {
    private WandPreviewReceiver() {}

    public static void freezeState(boolean global, boolean allowed, int[] ids) {
        if (Minecraft.getInstance().screen instanceof GuiWandNpcList screen) {
            screen.acceptFreezeState(global, allowed, ids);
        }
    }

    public static void accept(WandNpcPacket.Snapshot snapshot) {
        if (Minecraft.getInstance().screen instanceof GuiWandNpcList screen) {
            if (snapshot.copying()) screen.acceptCopy(snapshot.request(), snapshot.data());
            else screen.acceptPreview(snapshot.entityId(), snapshot.request(), snapshot.data());
            return;
        }
        if (!snapshot.copying()
                || !(Minecraft.getInstance().screen instanceof GuiNpcMobSpawnerAdd spawner)) {
            return;
        }
        // The request id is always set; the clone tag is added only when the snapshot has data, so
        // a null snapshot yields a tag holding just the id.
        CompoundTag data = new CompoundTag();
        data.putLong("SymeBexCopyRequest", snapshot.request());
        if (snapshot.data() != null) data.put("SymeBexClone", snapshot.data());
        spawner.setGuiData(data);
    }
}
