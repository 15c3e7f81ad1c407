package top.symebex.mixin;

import bin.cnpcplus.trader.TraderGrid;
import bin.cnpcplus.trader.TraderPager;
import bin.cnpcplus.trader.client.TraderGridBackground;
import bin.cnpcplus.trader.client.TraderPageSyncClient;
import bin.cnpcplus.trader.network.PacketTraderPage;

import net.minecraft.client.gui.GuiGraphics;

import noppes.npcs.containers.ContainerNPCTraderSetup;
import noppes.npcs.roles.RoleTrader;
import noppes.npcs.shared.client.gui.components.GuiBasicContainer;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives the trader shop and setup screens their paged grid: the background sized to it, the page
 * buttons (setup also adds, deletes and resizes) and the page number. Other screens are untouched.
 */
@Mixin(value = GuiBasicContainer.class, remap = false)
public abstract class MixinGuiBasicContainerTraderPages {
    /** Button 740 + i: previous and next page, then the setup actions ADD to COLUMN_REMOVE. */
    @Unique
    private static final String[] symebex$PAGE_KEYS = {"prev", "next", "add", "delete", "rowadd", "rowremove", "columnadd", "columnremove"};

    @Inject(method = "init", at = @At("TAIL"))
    private void symebex$addPageButtons(CallbackInfo ci) {
        GuiBasicContainer<?> self = (GuiBasicContainer<?>) (Object) this;
        RoleTrader role = TraderGrid.role(self.getMenu());
        if (role == null) return;
        boolean setup = self.getMenu() instanceof ContainerNPCTraderSetup;
        int page = TraderPager.getPage(role);
        int count = setup ? symebex$PAGE_KEYS.length : 2;
        for (int i = 0; i < count; i++) {
            int action = i;
            self.addButton(new GuiButtonNop(self, 740 + i, self.guiLeft - 22, self.guiTop + i * 22, 20, 20,
                    "symebex.trader.page." + symebex$PAGE_KEYS[i], button -> {
                // One request at a time: the next one waits for the server's answer.
                if (TraderPageSyncClient.waiting(self)) return;
                if (action < 2) TraderPageSyncClient.send(self, PacketTraderPage.SWITCH, page + (action == 0 ? -1 : 1));
                else TraderPageSyncClient.send(self, action - 1, 0);
            }));
        }
        self.addLabel(new GuiLabel(740, (page + 1) + "/" + TraderPager.getPageCount(role), self.guiLeft - 22, self.guiTop + count * 22 + 6));
    }

    @Inject(method = "renderBg", at = @At("HEAD"), cancellable = true)
    private void symebex$drawGrid(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY, CallbackInfo ci) {
        GuiBasicContainer<?> self = (GuiBasicContainer<?>) (Object) this;
        if (TraderGrid.role(self.getMenu()) == null) return;
        TraderGridBackground.draw(graphics, self.getMenu(), self.guiLeft, self.guiTop, self.getMenu() instanceof ContainerNPCTraderSetup);
        ci.cancel();
    }
}
