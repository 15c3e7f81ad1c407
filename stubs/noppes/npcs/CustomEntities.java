// Stand-in for the NPC mod's CustomEntities: only what this project uses.
package noppes.npcs;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityProjectile;

// The mod's entity types, registered as customnpcs:<name> so saved entities load back by id.
public class CustomEntities {
    public static EntityType<EntityCustomNpc> entityCustomNpc = register("customnpc", EntityType.Builder
            .<EntityCustomNpc>of(EntityCustomNpc::new, MobCategory.CREATURE).sized(0.6F, 1.8F));
    public static EntityType<EntityProjectile> entityProjectile = register("customnpcprojectile", EntityType.Builder
            .<EntityProjectile>of(EntityProjectile::new, MobCategory.MISC).sized(0.25F, 0.25F));

    private static <T extends net.minecraft.world.entity.Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath(CustomNpcs.MODID, name), builder.build(name));
    }
}
