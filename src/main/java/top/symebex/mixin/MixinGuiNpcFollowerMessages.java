/*
 * Adds two text fields to the follower setup screen, for the limit and dismiss messages. They are
 * filled from FollowerMessages when the screen is built. The save hook reads the fields back by id
 * and stores them before the original save runs. This only works if save is called on a screen
 * whose init has run.
 */
package top.symebex.mixin;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

import noppes.npcs.client.gui.roles.GuiNpcFollowerSetup;
import noppes.npcs.roles.RoleFollower;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.follower.FollowerMessages;

@Mixin(value = GuiNpcFollowerSetup.class, remap = false)
public abstract class MixinGuiNpcFollowerMessages {
    @Inject(method = "init", at = @At("TAIL"), require = 1)
    private void symebex$fourMessageFields(CallbackInfo ci) {
        GuiNpcFollowerSetup self = (GuiNpcFollowerSetup) (Object) this;
        // Narrows fields 3 and 4 to the same 138-pixel width as the new fields, which sit beside
        // them.
        self.getTextField(3).setWidth(138);
        self.getTextField(4).setWidth(138);
        // The role is cast to RoleFollower, which assumes this screen is only opened for follower
        // roles.
        FollowerMessages.Settings messages = FollowerMessages.get((RoleFollower) self.npc.role);
        String[] names = {"limit", "dismiss"};
        String[] values = {messages.limit(), messages.dismiss()};
        for (int i = 0; i < 2; i++) {
            String key = "symebex.follower." + names[i];
            // The rows are 24 pixels apart: limit at guiTop+6 and dismiss at guiTop+30.
            int y = self.guiTop + 6 + 24 * i;
            // Ids 420 and 421 are the keys that save uses to read these fields back.
            GuiTextFieldNop field = new GuiTextFieldNop(420 + i, self, self.guiLeft + 248, y, 138, 20, values[i]);
            // Raises the input limit to Short.MAX_VALUE characters.
            field.setMaxLength(Short.MAX_VALUE);
            field.setTooltip(Tooltip.create(Component.translatable(key + ".tooltip")));
            self.addTextField(field);
            self.addLabel(new GuiLabel(420 + i, key, self.guiLeft + 389, y + 5));
        }
    }

    @Inject(method = "save", at = @At("HEAD"), require = 1)
    private void symebex$saveMessages(CallbackInfo ci) {
        GuiNpcFollowerSetup self = (GuiNpcFollowerSetup) (Object) this;
        // Writes the typed messages as new Settings for this role, replacing any earlier values.
        FollowerMessages.put((RoleFollower) self.npc.role, new FollowerMessages.Settings(self.getTextField(420).getValue(), self.getTextField(421).getValue()));
    }
}
