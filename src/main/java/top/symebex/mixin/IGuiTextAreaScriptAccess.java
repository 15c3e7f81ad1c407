/*
 * Gives outside code read and write access to a GuiTextArea's cursor, text container, scroll line
 * and selection bounds, plus the static font, through Mixin accessors and an invoker. The
 * zero-argument methods read; the same names with an argument write.
 */
package top.symebex.mixin;

import noppes.npcs.shared.client.gui.components.GuiTextArea;
import noppes.npcs.shared.client.gui.components.TextContainer;
import noppes.npcs.shared.client.util.TrueTypeFont;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = GuiTextArea.class, remap = false)
public interface IGuiTextAreaScriptAccess {
    @Accessor("cursorPosition")
    int symebex$cursor();

    @Accessor("container")
    TextContainer symebex$container();

    @Accessor("scrolledLine")
    int symebex$scroll();

    @Accessor("font")
    static TrueTypeFont symebex$font() {
        throw new AssertionError();
    }

    /**
     * Setter overload for the same scrolledLine field that symebex$scroll() reads.
     */
    @Accessor("scrolledLine")
    void symebex$scroll(int value);

    /**
     * Moves the cursor through the text area's own setCursor, whose boolean says whether shift is
     * held.
     */
    @Invoker("setCursor")
    void symebex$cursor(int position, boolean shiftDown);

    @Accessor("startSelection")
    void symebex$selectionStart(int value);

    @Accessor("endSelection")
    void symebex$selectionEnd(int value);
}
