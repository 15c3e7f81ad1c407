// Stand-in for the NPC mod's ItemNpcMovingPath: only what this project uses.
package noppes.npcs.items;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import noppes.npcs.CustomNpcsPermissions;
import noppes.npcs.entity.EntityNPCInterface;

// Adds path points to the npc whose id is stored in the stack ("NPCID").
public class ItemNpcMovingPath extends Item {
    public ItemNpcMovingPath(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        if (level.isClientSide || player == null
                || !CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.TOOL_MOUNTER)) {
            return InteractionResult.FAIL;
        }
        EntityNPCInterface npc = getNpc(context.getItemInHand(), level);
        if (npc == null) {
            return InteractionResult.PASS;
        }
        BlockPos pos = context.getClickedPos();
        List<int[]> path = npc.ais.getMovingPath();
        int[] last = path.isEmpty() ? null : path.get(path.size() - 1);
        if (last != null && last[0] == pos.getX() && last[1] == pos.getY() && last[2] == pos.getZ()) {
            return InteractionResult.PASS;
        }
        path.add(new int[] {pos.getX(), pos.getY(), pos.getZ()});
        npc.ais.setMovingPath(path);
        return InteractionResult.SUCCESS;
    }

    public static void setNpc(ItemStack stack, EntityNPCInterface npc) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putInt("NPCID", npc.getId());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    private EntityNPCInterface getNpc(ItemStack stack, Level level) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (level.isClientSide || data == null || !data.copyTag().contains("NPCID")) {
            return null;
        }
        Entity entity = level.getEntity(data.copyTag().getInt("NPCID"));
        return entity instanceof EntityNPCInterface npc ? npc : null;
    }
}
