// Stand-in for the NPC mod's ItemNpcCloner: only what this project uses.
package noppes.npcs.items;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import noppes.npcs.CustomNpcsPermissions;
import noppes.npcs.constants.EnumGuiType;
import noppes.npcs.packets.server.SPacketGuiOpen;

// Opens the clone screens: on a block to spawn a stored clone there.
public class ItemNpcCloner extends Item {
    public ItemNpcCloner(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (!context.getLevel().isClientSide && player != null
                && CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.SPAWNER_CREATE)) {
            SPacketGuiOpen.sendOpenGui(player, EnumGuiType.MobSpawner, null, context.getClickedPos());
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }
}
