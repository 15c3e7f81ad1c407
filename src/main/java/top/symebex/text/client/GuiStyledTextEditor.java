/*
 * Styled editor built on the native text-area screen. init swaps the native area for a
 * StyledTextArea and adds the formatting toolbar. draft holds the current styled value and is
 * resynced to the plain text through edit on init, on each text update, before preview and on
 * save. save passes draft to the commit callback, and reset returns to the value the editor opened
 * with.
 */
package top.symebex.text.client;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

import noppes.npcs.shared.client.gui.GuiTextAreaScreen;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiTextArea;

import top.symebex.mixin.GuiTextAreaScreenAccess;
import top.symebex.text.StyledText;

public final class GuiStyledTextEditor extends GuiTextAreaScreen {
    private StyledText draft;
    private final Consumer<StyledText> commit;
    private final Function<StyledText, Screen> preview;
    private final StyledText original;

    private StyledTextArea area;
    private NativeTextToolbar toolbar;

    public GuiStyledTextEditor(StyledText text, Consumer<StyledText> commit,
                               Function<StyledText, Screen> preview) {
        // The screen's base text is the plain text after legacy codes have been turned into spans.
        super(text.legacy().text());
        draft = text.legacy();
        original = draft;
        this.commit = commit;
        this.preview = preview;
    }

    @Override
    public void init() {
        super.init();
        // Component id 2 is taken to be the native text area set up by the base init.
        GuiTextArea nativeArea = (GuiTextArea) get(2);
        // init can run again, for example after a resize, so draft is resynced with the area's
        // text.
        draft = draft.edit(nativeArea.getText());
        int y = nativeArea.y;
        // Swap the native text area for the styled one, leaving room for the toolbar above it
        area = new StyledTextArea(2, nativeArea.x, y + 48,
                nativeArea.width, Math.max(20, nativeArea.height - 48), draft, () -> draft);
        area.setListener(this);
        // It is put in the same slot so it keeps its place among the components, and the accessor
        // points the screen's own area field at it.
        wrapper.components.set(wrapper.components.indexOf(nativeArea), area);
        ((GuiTextAreaScreenAccess) (Object) this).symebex$area(area);
        toolbar = new NativeTextToolbar(this, area, y, () -> draft, value -> draft = value,
                preview != null);
    }

    @Override
    public void textUpdate(String text) {
        // draft is null until the constructor body assigns it.
        if (draft != null) draft = draft.edit(text);
        super.textUpdate(text);
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        // 205 is the toolbar's sixth button (200 + 5), which exists only when a preview function
        // was given. 103 resets the editor.
        if (button.id == 205) {
            draft = draft.edit(area.getText());
            Screen screen = preview == null ? null : preview.apply(draft);
            // The preview function may return null, in which case nothing opens.
            if (screen != null) setSubGui(screen);
        } else if (button.id == 103) {
            area.setText(original.text());
            draft = original;
        } else if (toolbar == null || !toolbar.click(button.id)) {
            super.buttonEvent(button);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        super.render(graphics, mouseX, mouseY, partial);
        // Swatch colors are painted only while no sub-screen covers the editor.
        if (!hasSubGui() && toolbar != null) toolbar.draw(graphics);
    }

    @Override
    public void save() {
        if (area != null) {
            // The area's final text is copied to the screen and draft before commit, so the
            // callback sees the last edit.
            text = area.getText();
            draft = draft.edit(text);
        }
        commit.accept(draft);
    }
}
