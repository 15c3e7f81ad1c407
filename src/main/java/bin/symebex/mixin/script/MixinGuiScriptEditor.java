/*
 * Reworks the script editor screen in two passes around its init: just before the base layout it
 * clamps the panel to the window, and at the end it restores that size and moves the side buttons
 * and scroll lists beside the editor. It also adds API-docs, simple-check and language buttons. A
 * constructor redirect swaps the script page's text area for a ScriptTextArea, which the tail pass
 * finds again in slot 3. Picking a language opens a sub-GUI that writes either the handler
 * language or a per-page override and then reruns init so every widget is rebuilt. Button 103 and
 * the linked-file lookup are intercepted, and render and keyPressed draw a plain bevelled panel
 * and route Escape to an open editor popup.
 */
package bin.symebex.mixin.script;

import bin.symebex.script.client.ApiTextClient;
import bin.symebex.script.client.ScriptTextArea;
import bin.symebex.script.client.SubGuiApiDocs;
import bin.symebex.script.client.SubGuiScriptLanguage;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import noppes.npcs.client.gui.script.GuiScriptInterface;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.controllers.IScriptHandler;
import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiTextArea;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.api.script.ScriptEditorApi;
import top.symebex.api.script.ScriptLanguageApi;
import top.symebex.api.script.ScriptMetadataApi;
import top.symebex.api.script.ScriptPageApi;

@Mixin(value = GuiScriptInterface.class, remap = false)
public abstract class MixinGuiScriptEditor extends GuiNPCInterface {

    @Shadow private int activeTab;
    @Shadow public IScriptHandler handler;
    @Shadow public List<String> methods;
    @Shadow public Map<String, List<String>> languages;

    /**
     * Panel size computed before the base init, kept so the tail injection and the text-area
     * redirect use the clamped values.
     */
    @Unique private int symebex$panelWidth;
    @Unique private int symebex$panelHeight;

    /**
     * Runs right before the call to GuiNPCInterface.init, so the base layout already sees the
     * clamped size.
     */
    @Inject(method = "init()V",
            at = @At(value = "INVOKE", target = "Lnoppes/npcs/client/gui/util/GuiNPCInterface;init()V"),
            require = 1)
    private void symebex$fitPanel(CallbackInfo ci) {
        // Clamp the panel to the screen size before the base layout runs.
        imageWidth = Math.min(imageWidth, this.width - 16);
        // Height gets a floor of 220 but the window cap wins. Example: a window 300x200 with
        // 420x260 gives width 284 and height min(166, 260) = 166.
        imageHeight = Math.min(this.height - 34, Math.max(220, imageHeight));
        symebex$panelWidth = imageWidth;
        symebex$panelHeight = imageHeight;
    }

    @Inject(method = "init()V", at = @At("TAIL"), require = 1)
    private void symebex$addControls(CallbackInfo ci) {
        // Reapplies the sizes saved before the base init so the layout below works from the
        // clamped panel.
        imageWidth = symebex$panelWidth;
        imageHeight = symebex$panelHeight;

        // Only script pages get a ScriptTextArea in slot 3, through symebex$scriptEditor.
        if (this.get(3) instanceof ScriptTextArea editor) {
            int panelRight = guiLeft + imageWidth - 6;
            int sideLeft = editor.x + editor.width + 4;
            int sideWidth = panelRight - sideLeft;
            // Buttons 99 and 107 span the side column, 100 and 102 take its left half, and 101 and
            // 105 take its right half. Example: sideWidth 101 gives half 49, left at sideLeft
            // width 49, right at sideLeft+51 width 50; the right width absorbs the odd pixel.
            for (int id : new int[]{99, 102, 101, 100, 105, 107}) {
                var button = getButton(id);
                if (button == null) continue;
                boolean right = id == 101 || id == 105;
                boolean split = id == 100 || id == 101 || id == 102 || id == 105;
                int half = (sideWidth - 2) / 2;
                button.setX(sideLeft + (right ? half + 2 : 0));
                button.setWidth(split ? (right ? sideWidth - half - 2 : half) : sideWidth);
            }

            int bottom = guiTop + imageHeight - 8;
            // Order matters: scroll 1 is sized before scroll 2 is placed under it. Example: scroll
            // 1 top 50, bottom 290 gives height 236*2/3 = 157; scroll 2 then starts at 211 and is
            // 79 high. Scroll 0 fills to the bottom on its own.
            for (int id = 0; id <= 2; id++) {
                var scroll = getScroll(id);
                if (scroll == null) continue;
                scroll.guiLeft = sideLeft;
                if (id == 0) {
                    scroll.setSize(sideWidth, bottom - scroll.guiTop);
                } else if (id == 1) {
                    scroll.setSize(sideWidth, (bottom - scroll.guiTop - 4) * 2 / 3);
                } else {
                    var hooks = getScroll(1);
                    scroll.guiTop = hooks.guiTop + hooks.getHeight() + 4;
                    scroll.setSize(sideWidth, bottom - scroll.guiTop);
                }
            }

            // Three buttons share the editor width with 4 px gaps, and the third takes whatever is
            // left. Example: width 201 gives buttonWidth 64, so the third sits at x+136 and is 65
            // wide.
            int buttonWidth = (editor.width - 8) / 3;
            int y = editor.y + editor.height + 26;
            addButton(new GuiButtonNop(this, 422, editor.x, y, buttonWidth, 20,
                    "symebex.api.button",
                    btn -> setSubGui(new SubGuiApiDocs(ScriptMetadataApi.legacyContext(symebex$context()), methods))));
            addButton(new GuiButtonNop(this, 421, editor.x + buttonWidth + 4, y, buttonWidth, 20,
                    "symebex.script.simple_check", btn -> editor.simpleCheck()));

            // Tab 0 is the handler tab, so page index is activeTab - 1. The tooltip shows the
            // language's resolved display name, or its raw id if it is not registered.
            var page = handler.getScripts().get(activeTab - 1);
            var effective = ScriptPageApi.getEffectiveLanguage(page);
            var display = ScriptLanguageApi.find(effective)
                    .map(language -> ApiTextClient.resolve(language.displayName()))
                    .orElse(effective);
            var languageButton = new GuiButtonNop(this, 423,
                    editor.x + (buttonWidth + 4) * 2, y,
                    editor.width - (buttonWidth + 4) * 2, 20,
                    "script.language", btn -> symebex$chooseLanguage(true));
            languageButton.setTooltip(Tooltip.create(Component.literal(display)));
            addButton(languageButton);

            var hooks = getScroll(1);
            if (hooks != null) {
                var hookList = ScriptMetadataApi.hooks(symebex$context(), methods);
                // Only double-clicks act: the clicked hook name is looked up in the list built at
                // init and its template for the page's effective language is inserted into the
                // editor. Since a language change reruns init, the list and language are rebuilt
                // with it.
                hooks.listener = new ICustomScrollListener() {
                    @Override public void scrollClicked(double mx, double my, int button, GuiCustomScrollNop scroll) {}
                    @Override public void scrollDoubleClicked(String selection, GuiCustomScrollNop scroll) {
                        hookList.stream()
                                .filter(hook -> hook.name().equals(selection))
                                .findFirst()
                                .ifPresent(hook -> editor.addText(ScriptEditorApi.hookTemplate(effective, hook)));
                    }
                };
            }
        } else if (activeTab == 0 && getButton(103) != null) {
            var tabButton = getButton(103);
            var active = ScriptLanguageApi.resolve(handler.getLanguage());
            var display = ScriptLanguageApi.find(active)
                    .map(language -> ApiTextClient.resolve(language.displayName()))
                    .orElse(active);
            // On the handler tab, button 103 is rebuilt in place with the same bounds. Its label
            // is the active language's display name, its tooltip is the raw id, and a click opens
            // the chooser for the handler language.
            var replacement = new GuiButtonNop(this, 103, tabButton.getX(), tabButton.getY(),
                    tabButton.getWidth(), tabButton.getHeight(), "script.language",
                    btn -> symebex$chooseLanguage(false));
            replacement.setMessage(Component.literal(display));
            replacement.setTooltip(Tooltip.create(Component.literal(active)));
            removeWidget(tabButton);
            addButton(replacement);
        }
    }

    @Unique
    private void symebex$chooseLanguage(boolean scriptTab) {
        ScriptContainer page = scriptTab
                ? handler.getScripts().get(activeTab - 1)
                : null;
        if (page != null && this.get(3) instanceof GuiTextArea editor) page.script = editor.getText();
        String current = page == null ? handler.getLanguage() : ScriptPageApi.getLanguageOverride(page);
        setSubGui(new SubGuiScriptLanguage(languages.keySet(), current, scriptTab, selected -> {
            if (page == null) handler.setLanguage(selected);
            else ScriptPageApi.setLanguageOverride(page, selected);
            init();
        }));
    }

    @Inject(method = "buttonEvent",
            at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$languageButton(GuiButtonNop button, CallbackInfo ci) {
        if (button.id == 103) {
            symebex$chooseLanguage(false);
            ci.cancel();
        }
    }

    @Redirect(method = "buttonEvent",
              at = @At(value = "INVOKE",
                       target = "Ljava/util/Map;get(Ljava/lang/Object;)Ljava/lang/Object;"),
              require = 1)
    private Object symebex$linkedFiles(Map<String, List<String>> languages, Object ignored) {
        var page = handler.getScripts().get(activeTab - 1);
        var effective = ScriptPageApi.getEffectiveLanguage(page);
        var extension = ScriptLanguageApi.extension(effective);
        if (extension.isEmpty()) {
            return languages.getOrDefault(ScriptLanguageApi.engineName(effective), List.of());
        }
        return languages.values().stream()
                .flatMap(Collection::stream)
                .filter(file -> file.toLowerCase(Locale.ROOT)
                        .endsWith(extension.toLowerCase(Locale.ROOT)))
                .distinct()
                .sorted()
                .toList();
    }

    @Redirect(method = "init()V",
              at = @At(value = "NEW", target = "noppes/npcs/shared/client/gui/components/GuiTextArea"),
              require = 2)
    private GuiTextArea symebex$scriptEditor(int id, int x, int y, int width, int height, String text) {
        if (activeTab >= 1 && activeTab <= handler.getScripts().size()) {
            return new ScriptTextArea(id, x, y, width - 18, guiTop + symebex$panelHeight - 6 - y, text,
                    handler.getScripts().get(activeTab - 1), symebex$context(),
                    ScriptPageApi.getEffectiveLanguage(handler.getScripts().get(activeTab - 1)),
                    methods);
        }
        return new GuiTextArea(id, x, y, width, height, text);
    }

    @Unique
    private String symebex$context() {
        return ScriptMetadataApi.contextId(handler);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // The vanilla background is drawn only when no sub-GUI is open.
        if (drawDefaultBackground && !hasSubGui()) {
            this.renderBackground(graphics, mouseX, mouseY, partialTicks);
        }
        // Three fills make a bevel: a dark outer rectangle, a white one 2 px shorter for the
        // top-left highlight, and a grey inner face.
        graphics.fill(guiLeft, guiTop, guiLeft + imageWidth, guiTop + imageHeight, 0xff555555);
        graphics.fill(guiLeft, guiTop, guiLeft + imageWidth - 2, guiTop + imageHeight - 2, 0xffffffff);
        graphics.fill(guiLeft + 2, guiTop + 2, guiLeft + imageWidth - 2, guiTop + imageHeight - 2, 0xffc6c6c6);

        ResourceLocation backgroundTexture = background;
        boolean drawBuiltInBackground = drawDefaultBackground;
        // Texture and default background are cleared just for the super call so the base render
        // does not draw over the panel above, then restored so other code still sees the original
        // values.
        background = null;
        drawDefaultBackground = false;
        super.render(graphics, mouseX, mouseY, partialTicks);
        background = backgroundTexture;
        drawDefaultBackground = drawBuiltInBackground;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // When the script editor has a popup open and no sub-GUI is showing, Escape goes to the
        // editor instead of reaching the base key handling.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && !hasSubGui() &&
                this.get(3) instanceof ScriptTextArea editor && editor.hasPopup()) {
            return editor.keyPressed(keyCode, scanCode, modifiers);
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
