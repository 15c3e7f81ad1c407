/*
 * Forwards a PacketOpenTriggerGui to QuestTriggerClient.openGui through a static, non-instantiable
 * entry point.
 */
package top.symebex.questtrigger.client;

import top.symebex.questtrigger.network.PacketOpenTriggerGui;

/**
 * 分发 OpenTriggerGui
 */
public final class QuestTriggerPacketClientHandler {

    private QuestTriggerPacketClientHandler() {
    }

    public static void open(PacketOpenTriggerGui packet) {
        QuestTriggerClient.openGui(packet);
    }
}
