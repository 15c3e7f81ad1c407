/*
 * The selection clamp in symebex$select is the shared rule here. It runs after setText and on both
 * entry and exit of keyPressed, keeping start, end and cursor within 0 to the text length with
 * start no greater than end. The TextAreaSelectionAccess methods read and write the shadowed
 * selection, cursor, container and scroll fields for outside callers. highlightError adds one
 * makeup span to the container and remembers that container, so the next call can rebuild its
 * formatting before marking again.
 */
package bin.cnpcplus.mixin.perf;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import noppes.npcs.shared.client.gui.components.GuiTextArea;
import noppes.npcs.shared.client.gui.components.TextContainer;
import noppes.npcs.shared.client.util.TrueTypeFont;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.text.client.StyledTextArea;
import top.symebex.transport.client.TextAreaSelectionAccess;

/**
 * Adds styled line drawing, selection clamping, error highlighting and selection access
 * to GuiTextArea, and avoids copying an ArrayList that is already one while rendering.
 */
@Mixin(value = GuiTextArea.class, remap = false)
@OnlyIn(Dist.CLIENT)
public abstract class MixinGuiTextAreaRender implements TextAreaSelectionAccess
{

    @Shadow(remap = false)
    public String text;
    @Shadow(remap = false)
    private int startSelection;
    @Shadow(remap = false)
    private int endSelection;
    @Shadow(remap = false)
    private int cursorPosition;
    @Shadow(remap = false)
    private TextContainer container;
    @Shadow(remap = false)
    private int scrolledLine;

    @Shadow(remap = false)
    protected abstract int getSelectionPos(double x, double y);

    /**
     * Compared by identity with container, so a mark left on a replaced container does not trigger
     * rebuilding the new one.
     */
    @Unique private TextContainer symebex$markedContainer;

    @Inject(method = "setText(Ljava/lang/String;)V", at = @At("TAIL"), require = 1, remap = false)
    private void symebex$resetSelection(String text, CallbackInfo ci)
    {
        symebex$select(this.startSelection, this.endSelection, this.cursorPosition);
    }

    /**
     * Replaces the argument before addText uses it: null becomes an empty string, and "a\r\nb"
     * becomes "a\nb".
     */
    @ModifyVariable(
        method = "addText(Ljava/lang/String;)V",
        at = @At("HEAD"),
        argsOnly = true,
        require = 1,
        remap = false
    )
    private String symebex$normalizeInsertion(String str)
    {
        return str == null ? "" : str.replace("\r", "");
    }

    /**
     * Hooking both HEAD and RETURN clamps stale indexes before key handling and any out-of-range
     * indexes the handler leaves behind.
     */
    @Inject(
        method = "keyPressed(III)Z",
        at = {@At("HEAD"), @At("RETURN")},
        require = 1,
        remap = false
    )
    private void symebex$validateSelection(
        int keyCode,
        int scanCode,
        int modifiers,
        CallbackInfoReturnable<Boolean> cir
    )
    {
        symebex$select(
            this.startSelection,
            this.endSelection,
            this.cursorPosition
        );
    }

    /**
     * Collapses the selection and cursor onto the end of the text; null text counts as length 0.
     */
    @Override
    public void symebex$clearSelection()
    {
        int end = (this.text == null ? 0 : this.text.length());
        this.cursorPosition = end;
        this.endSelection = end;
        this.startSelection = end;
    }

    @Override
    public int symebex$selectionStart()
    {
        return this.startSelection;
    }

    @Override
    public int symebex$cursor()
    {
        return this.cursorPosition;
    }

    @Override
    public TextContainer symebex$container()
    {
        return this.container;
    }

    @Override
    public int symebex$scroll()
    {
        return this.scrolledLine;
    }

    /**
     * Clamps to 0 through linesCount minus visibleLines. With 30 lines and 10 visible, row 25
     * becomes 20 and row -3 becomes 0; with fewer lines than visible rows, the result is 0. Needs
     * a non-null container.
     */
    @Override
    public void symebex$scroll(int row)
    {
        this.scrolledLine = Math.max(
            0,
            Math.min(
                row,
                this.container.linesCount - this.container.visibleLines
            )
        );
    }

    /**
     * The trailing parameters capture render's own arguments, so GuiGraphics is available here. A
     * StyledTextArea draws the line itself at coordinates truncated to int, ignoring the passed
     * text and stack; any other area keeps the original draw call.
     */
    @Redirect(
        method = "render",
        at = @At(
            value = "INVOKE",
            target = "Lnoppes/npcs/shared/client/util/TrueTypeFont;draw(Lcom/mojang/blaze3d/vertex/PoseStack;Ljava/lang/String;FFI)V"
        ),
        require = 1
    )
    private void symebex$styledGlyphs(
        TrueTypeFont font,
        PoseStack stack,
        String text,
        float x,
        float y,
        int color,
        GuiGraphics graphics,
        int mouseX,
        int mouseY
    )
    {
        if ((Object) this instanceof StyledTextArea styled)
            styled.drawLine(graphics, font, (int) x, (int) y, color);
        else
            font.draw(stack, text, x, y, color);
    }

    @Override
    public void symebex$highlightError(int start, int end)
    {
        if (this.container == null)
            return;
        // Clearing makeup and reformatting rebuilds the container's formatting, which removes the
        // previous error mark, but only when that mark is on this same container.
        if (this.symebex$markedContainer == this.container)
        {
            this.container.makeup.clear();
            this.container.formatCodeText();
        }
        this.symebex$markedContainer = null;
        // An empty or out-of-range span leaves no mark. For text of length 10, (2, 10) is
        // accepted, while (5, 5) and (2, 11) are rejected.
        if (start < 0 || end <= start || end > this.text.length())
            return;
        this.container.addMakeUp(start, end, 'c', Integer.MAX_VALUE);
        this.symebex$markedContainer = this.container;
    }

    @Override
    public int symebex$selectionPos(double mouseX, double mouseY)
    {
        return this.getSelectionPos(mouseX, mouseY);
    }

    /**
     * Sorts first and second, so argument order does not matter. For text of length 8, select(6,
     * 2, 12) gives start 2, end 6 and cursor 8.
     */
    @Override
    public void symebex$select(int first, int second, int cursor)
    {
        int end = (this.text == null ? 0 : this.text.length());
        this.startSelection = Math.max(0, Math.min(Math.min(first, second), end));
        this.endSelection = Math.max(0, Math.min(Math.max(first, second), end));
        this.cursorPosition = Math.max(0, Math.min(cursor, end));
    }

    /**
     * require = 0 lets the mixin load even if render has no such constructor call. A source that
     * is already an ArrayList is returned as is, so render reads the live list instead of a
     * per-frame copy; other collections are still copied.
     */
    @Redirect(
        method = "render",
        at = @At(
            value = "NEW",
            target = "(Ljava/util/Collection;)Ljava/util/ArrayList;"
        ),
        require = 0,
        remap = false
    )
    private java.util.ArrayList<?> symebex$noPerFrameCopy(java.util.Collection<?> source)
    {
        if (source instanceof java.util.ArrayList<?> list)
            return list;
        return new java.util.ArrayList<>(source);
    }
}
