// Stand-in for the NPC mod's NoppesUtilServer: only what this project uses.
package noppes.npcs;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.entity.EntityNPCInterface;

public class NoppesUtilServer {
    // Remembers which npc the player has open in the editor.
    public static void setEditingNpc(Player player, EntityNPCInterface npc) {
        PlayerData.get(player).editingNpc = npc;
    }

    public static EntityNPCInterface getEditingNpc(Player player) {
        return PlayerData.get(player).editingNpc;
    }

    // The entity behind a damage source: the shooter for projectiles, else the attacker.
    public static Entity GetDamageSourcee(DamageSource source) {
        Entity entity = source.getEntity();
        if (entity == null) {
            entity = source.getDirectEntity();
        }
        if (entity instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner) {
            entity = owner;
        }
        return entity;
    }
}
