// Stand-in for the NPC mod's NpcDamageSource: only what this project uses.
package noppes.npcs;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

// Damage done by npcs.
public class NpcDamageSource extends DamageSource {
    public static final ResourceKey<DamageType> NPC =
            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath(CustomNpcs.MODID, "npc"));

    public NpcDamageSource(Holder<DamageType> type, Entity entity) {
        super(type, entity);
    }
}
