// Stand-in for Minecraft's EntityDataSerializers: only what this project uses.
package net.minecraft.network.syncher;

import net.minecraft.network.codec.ByteBufCodecs;

/**
 * Unlike Minecraft, these serializers are never registered under numeric ids.
 */
public class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.forValueType(ByteBufCodecs.BYTE);
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.forValueType(ByteBufCodecs.FLOAT);
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.forValueType(ByteBufCodecs.BOOL);
}
