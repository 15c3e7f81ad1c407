package top.symebex.mixin;

import bin.cnpcplus.trader.TraderGrid;
import bin.cnpcplus.trader.TraderPager;
import bin.cnpcplus.trader.client.TraderPageSyncClient;
import bin.cnpcplus.trader.network.PacketTraderPage;

import noppes.npcs.client.gui.roles.GuiNpcTraderSetup;
import noppes.npcs.roles.RoleTrader;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The setup screen's field 11 edits the current page's title, and the screen saves through
 * PacketTraderPage SAVE: the server keeps the pages, so the client's role copy, which may lack
 * them, never replaces them.
 */
@Mixin(value = GuiNpcTraderSetup.class, remap = false)
public abstract class MixinGuiNpcTraderSetupSave {
    // After the screen's own init, which makes field 11 anew with the market name.
    @Inject(method = "init", at = @At("TAIL"))
    private void symebex$showPageTitle(CallbackInfo ci) {
        GuiNpcTraderSetup self = (GuiNpcTraderSetup) (Object) this;
        RoleTrader role = TraderGrid.role(self.getMenu());
        if (role != null && self.getTextField(11) != null)
            self.getTextField(11).setValue(TraderPager.getPageTitle(role, TraderPager.getPage(role)));
    }

    @Inject(method = "save", at = @At("HEAD"), cancellable = true)
    private void symebex$savePages(CallbackInfo ci) {
        GuiNpcTraderSetup self = (GuiNpcTraderSetup) (Object) this;
        if (TraderGrid.role(self.getMenu()) == null) return;
        TraderPageSyncClient.send(self, PacketTraderPage.SAVE, 0);
        ci.cancel();
    }
}
