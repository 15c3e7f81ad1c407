// Stand-in for the NPC mod's CustomEntities: only what this project uses.
package noppes.npcs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityProjectile;

// The mod's entity types.
public class CustomEntities {
    public static EntityType<EntityCustomNpc> entityCustomNpc = EntityType.Builder
            .<EntityCustomNpc>of(EntityCustomNpc::new, MobCategory.CREATURE).sized(0.6F, 1.8F).build("customnpc");
    public static EntityType<EntityProjectile> entityProjectile = EntityType.Builder
            .<EntityProjectile>of(EntityProjectile::new, MobCategory.MISC).sized(0.25F, 0.25F).build("customnpcprojectile");
}
