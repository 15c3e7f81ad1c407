/*
 * Extends the NPC advanced-settings screen with an extra role and job. Two argument hooks append
 * options to the string arrays passed to the first and second bidirectional buttons built in init.
 * A tail hook hides buttons 8 and 5 and lays out a centred row of quick-select button, value label
 * and the matching edit button, 3 or 4. buttonEvent sends the job edit button to the test
 * profession screen. setGuiData turns a villager trader role payload into a client-side trade
 * editor.
 */
package top.symebex.mixin;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

import noppes.npcs.client.NoppesUtil;
import noppes.npcs.client.gui.mainmenu.GuiNpcAdvanced;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.client.gui.GuiTestProfession;
import top.symebex.client.gui.GuiVillagerTraderEdit;
import top.symebex.client.gui.SubGuiRoleJobSelect;
import top.symebex.roles.JobTestProfession;
import top.symebex.roles.RoleVillagerTrader;
import top.symebex.roles.TradeData;
import top.symebex.villagertrade.EditableMerchant;
import top.symebex.villagertrade.EditableMerchantMenu;

@Mixin(value = GuiNpcAdvanced.class, remap = false)
public class MixinGuiNpcAdvancedCustomRoleJob {

    /**
     * The constructor takes IGuiInterface, five ints, String[] and int, so the option array is
     * argument index 6. Ordinal 0 and 1 pick the first and second such call in init.
     */
    private static final String BI_DIR_CTOR =
            "Lnoppes/npcs/shared/client/gui/components/GuiButtonBiDirectional;<init>"
            + "(Lnoppes/npcs/shared/client/gui/listeners/IGuiInterface;IIIII[Ljava/lang/String;I)V";

    @ModifyArg(method = "init",
               at = @At(value = "INVOKE", target = BI_DIR_CTOR, ordinal = 0),
               index = 6)
    private String[] symebex$extendRoleArray(String[] arr) {
        // The option is appended at the end so existing options keep their indices; with 5
        // entries, the new one gets index 5.
        String[] n = Arrays.copyOf(arr, arr.length + 1);
        n[arr.length] = "role.villagertrader";
        return n;
    }

    @ModifyArg(method = "init",
               at = @At(value = "INVOKE", target = BI_DIR_CTOR, ordinal = 1),
               index = 6)
    private String[] symebex$extendJobArray(String[] arr) {
        String[] n = Arrays.copyOf(arr, arr.length + 1);
        n[arr.length] = "job.testprofession";
        return n;
    }

    @Inject(method = "init", at = @At("TAIL"), require = 1)
    private void symebex$quickSelect(CallbackInfo ci) {
        GuiNpcAdvanced self = (GuiNpcAdvanced) (Object) this;
        Font font = Minecraft.getInstance().font;
        // The quick button is at least 44 pixels wide, or its caption width plus 12 if that is
        // larger.
        int quickWidth = Math.max(44, font.width(I18n.get("symebex.select.quick")) + 12);
        // The label width is the wider of the two buttons' captions, clamped to 60..120; captions
        // of 90 and 140 give 120.
        int labelWidth = Math.min(120, Math.max(60, Math.max(
                font.width(self.getButton(8).getMessage()),
                font.width(self.getButton(5).getMessage()))));
        for (int id : new int[]{ 8, 5 }) {
            GuiButtonNop original = self.getButton(id);
            if (original == null) continue;
            original.visible = false;
            original.shown = false;
            // Button 8 pairs with edit button 3 and button 5 with edit button 4.
            GuiButtonNop edit = self.getButton(id == 8 ? 3 : 4);
            // Example: quick 44, label 120 and edit 50 give 44 + 6 + 120 + 6 + 50 = 226, and x
            // centres that width within imageWidth.
            int rowWidth = quickWidth + 6 + labelWidth + 6 + edit.getWidth();
            int x = self.guiLeft + (self.imageWidth - rowWidth) / 2;
            String current = original.getMessage().getString();
            // Text too wide is cut to the label width minus the ellipsis width, then the ellipsis
            // is appended, so the result still fits.
            String label = font.width(current) <= labelWidth ? current
                    : font.plainSubstrByWidth(current, labelWidth - font.width("…")) + "…";
            // The label and the quick button share id 720 + id, which is 728 or 725; the label
            // sits 6 pixels down inside the 20 pixel row and also receives the untruncated text.
            GuiLabel valueLabel = new GuiLabel(720 + id, label, x + quickWidth + 6,
                    original.getY() + 6, current);
            valueLabel.setWidth(labelWidth);
            valueLabel.setCentered(true);
            self.addLabel(valueLabel);
            self.addButton(new GuiButtonNop(self, 720 + id, x, original.getY(), quickWidth,
                    20, "symebex.select.quick", btn -> self.setSubGui(new SubGuiRoleJobSelect(self, id))));
            // The edit button moves to the end of the row after the quick button, the label and
            // two 6 pixel gaps.
            edit.setX(x + quickWidth + 6 + labelWidth + 6);
        }
    }

    // The job edit button opens the test profession's page, as the host does for its own jobs.
    @Inject(method = "buttonEvent", at = @At("HEAD"), cancellable = true)
    private void symebex$openTestProfession(GuiButtonNop button, CallbackInfo ci) {
        GuiNpcAdvanced self = (GuiNpcAdvanced) (Object) this;
        // Only button 4 while the NPC's job is a JobTestProfession is taken over; anything else
        // falls through to the host.
        if (button.id != 4 || !(self.npc.job instanceof JobTestProfession)) return;
        // Saves the current page before switching screens.
        self.save();
        NoppesUtil.openGUI(self.player, new GuiTestProfession(self.npc));
        ci.cancel();
    }

    // Intercepts role payload from server and opens client-side edit screen
    @Inject(method = "setGuiData", at = @At("HEAD"), cancellable = true)
    private void symebex$openVillagerTraderEdit(CompoundTag compound, CallbackInfo ci) {
        // Only compounds flagged RoleData are handled here; all others go to the host unchanged.
        if (!compound.getBoolean("RoleData")) return;

        GuiNpcAdvanced self = (GuiNpcAdvanced) (Object) this;
        // The role is loaded before the type check, so a role of another type has its data applied
        // here and the host handler then still runs.
        self.npc.role.load(compound);

        if (!(self.npc.role instanceof RoleVillagerTrader role)) return;

        LocalPlayer player = Minecraft.getInstance().player;
        // Without a local player the host handler runs as usual.
        if (player == null) return;

        List<TradeData> trades = role.getTrades();
        MerchantOffers offers = new MerchantOffers();
        for (TradeData t : trades) {
            // An empty second input becomes an absent cost; the output is copied so that edits in
            // the offer do not change the stored TradeData stack.
            offers.add(new MerchantOffer(TradeData.cost(t.inputA),
                    t.inputB.isEmpty() ? Optional.empty() : Optional.of(TradeData.cost(t.inputB)),
                    t.output.copy(), t.maxUses, t.xp, t.priceMult));
        }

        // Both callbacks do nothing, so the merchant and menu react to no external change event.
        EditableMerchant merchant = new EditableMerchant(offers, () -> {});
        merchant.setTradingPlayer(player);
        EditableMerchantMenu menu = new EditableMerchantMenu(0, player.getInventory(), merchant, () -> {});
        GuiVillagerTraderEdit screen = new GuiVillagerTraderEdit(
                self.npc, menu, player.getInventory(),
                Component.translatable("symebex.villagertrader.edit"),
                merchant);
        // The editor replaces the current screen, and cancelling keeps the host from processing
        // the same payload.
        Minecraft.getInstance().setScreen(screen);
        ci.cancel();
    }
}
