/*
 * Vanilla button whose press goes through ButtonFeedback: builder() returns a Button.Builder whose
 * build() makes a PressButton, and rendering is wrapped so a pending press draws lowered.
 */
package top.symebex.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Button with the shared click feedback of {@link ButtonFeedback}.
 */
public final class PressButton extends Button {
    private PressButton(Button.Builder builder) {
        super(builder);
    }

    public static Button.Builder builder(Component label, Button.OnPress action) {
        return new Button.Builder(label, action) {
            @Override
            public Button build() {
                return new PressButton(this);
            }
        };
    }

    @Override
    public void onPress() {
        // When due, defer re-runs onPress; defer then sees this button as executing, returns
        // false, and super.onPress fires.
        if (!ButtonFeedback.defer(this, this::onPress)) {
            super.onPress();
        }
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int x, int y, float partial) {
        ButtonFeedback.begin(this, graphics);
        super.renderWidget(graphics, x, y, partial);
        ButtonFeedback.end(this, graphics);
    }
}
