// Stand-in for the NPC mod's EntityLivingIMixin: only what this project uses.
package noppes.npcs.mixin;

// Access to LivingEntity's jump flag; LivingEntity implements it.
public interface EntityLivingIMixin {
    boolean jumping();
}
