/*
 * Reworks the script editor screen in several steps. Before the superclass m_7856_ runs, it clamps
 * the panel to the window. At the end of m_7856_ it lays out the side buttons and scroll lists,
 * adds rows of editor-API action buttons, and adds the API docs and simple-check buttons. Each
 * GuiTextArea constructed in m_7856_ is swapped for a ScriptTextArea configured from the active
 * page's editor descriptor. An EditorSession built in symebex$prepareSession gives actions the
 * page context, versioned source snapshots, draft flushing, save, refresh and sub-screens, and the
 * document id and revision persist across rebuilds while the active page stays the same.
 */
package top.symebex.mixin;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import noppes.npcs.client.gui.script.GuiScriptInterface;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.controllers.IScriptHandler;
import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiTextArea;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.api.script.ScriptPageApi;
import top.symebex.api.script.client.ScriptEditorClientApi;
import top.symebex.script.client.ScriptTextArea;
import top.symebex.script.client.SubGuiApiDocs;

@Mixin(value = GuiScriptInterface.class, remap = false)
public abstract class MixinGuiScriptCompletion extends GuiNPCInterface {
    @Shadow private int activeTab;
    @Shadow public IScriptHandler handler;
    @Shadow public List<String> methods;
    /**
     * Panel size clamped in symebex$fitPanel and re-applied at the end of m_7856_.
     */
    @Unique private int symebex$panelWidth;
    @Unique private int symebex$panelHeight;
    /**
     * Page that the current document id and revision belong to; when symebex$page returns a
     * different page, they are reset.
     */
    @Unique private ScriptContainer symebex$sessionPage;
    @Unique private String symebex$documentId = UUID.randomUUID().toString();
    /**
     * Starts at 1 and rises only when a snapshot differs from the previous one in units, problems
     * or language.
     */
    @Unique private long symebex$documentRevision = 1;
    @Unique private List<ScriptPageApi.SourceUnit> symebex$lastUnits = List.of();
    @Unique private List<ScriptPageApi.SourceProblem> symebex$lastProblems = List.of();
    @Unique private String symebex$lastLanguage = "";
    /**
     * False until the first snapshot on this page, so that first snapshot never bumps the
     * revision.
     */
    @Unique private boolean symebex$hasSnapshot;
    /**
     * Translation key of the last descriptor failure, or empty when the last description
     * succeeded.
     */
    @Unique private String symebex$editorProblem = "";
    /**
     * Recreated on each symebex$prepareSession; action buttons and the functions-list listener
     * read this field at press time.
     */
    @Unique private ScriptEditorClientApi.EditorSession symebex$session;

    /**
     * Runs just before the superclass m_7856_ call. Width is capped at f_96543_ minus 16, and
     * height is at least 190 but capped at f_96544_ minus 34, so with f_96544_ 200 the height
     * becomes min(166, max(190, h)) = 166. The result is stored so it can be restored at the tail.
     */
    @Inject(method = "m_7856_()V", at = @At(value = "INVOKE", target = "Lnoppes/npcs/client/gui/util/GuiNPCInterface;m_7856_()V"), require = 1)
    private void symebex$fitPanel(CallbackInfo ci) {
        this.imageWidth = Math.min(this.imageWidth, this.f_96543_ - 16);
        this.imageHeight = Math.min(this.f_96544_ - 34, Math.max(190, this.imageHeight));
        this.symebex$panelWidth = this.imageWidth;
        this.symebex$panelHeight = this.imageHeight;
    }

    @Inject(method = "m_7856_()V", at = @At("TAIL"), require = 1)
    private void symebex$addSimpleCheck(CallbackInfo ci) {
        // Re-applies the clamped size in case m_7856_ changed imageWidth or imageHeight after the
        // superclass call.
        this.imageWidth = this.symebex$panelWidth;
        this.imageHeight = this.symebex$panelHeight;
        // The whole layout anchors on the widget at index 3; if it is not a ScriptTextArea, as
        // when symebex$page was null at construction, nothing is added.
        if (!(this.get(3) instanceof ScriptTextArea text)) return;
        // The side column runs from 4 pixels right of the text area to 6 pixels inside the panel's
        // right edge.
        int sideX = this.guiLeft + this.imageWidth - 6;
        int buttonX = text.x + text.width + 4;
        int sideW = sideX - buttonX;
        // Buttons 100 and 102 take the left half of the column, 101 and 105 the right half, and 99
        // and 107 span it. With sideW 101, half2x2 is 49, so left buttons sit at buttonX with
        // width 49 and right ones at buttonX + 51 with width 50, leaving a 2-pixel gap.
        for (int id : new int[] {99, 102, 101, 100, 105, 107}) {
            GuiButtonNop button = this.getButton(id);
            if (button != null) {
                boolean two = id == 101 || id == 105;
                boolean half = id == 100 || id == 101 || id == 102 || id == 105;
                int half2x2 = (sideW - 2) / 2;
                button.m_252865_(buttonX + (two ? half2x2 + 2 : 0));
                button.m_93674_(half ? (two ? sideW - half2x2 - 2 : half2x2) : sideW);
            }
        }
        // Scroll 0 fills down to bottomY, scroll 1 takes two thirds of its space after a 4-pixel
        // margin, and scroll 2 starts 4 pixels below scroll 1 and fills the rest. With 154 pixels
        // below scroll 1's top, scroll 1 gets 100 and scroll 2 starts 104 down with 50 left.
        int bottomY = this.guiTop + this.imageHeight - 8;
        for (int i = 0; i <= 2; i++) {
            GuiCustomScrollNop scroll = this.getScroll(i);
            if (scroll == null) continue;
            scroll.guiLeft = buttonX;
            if (i == 0) {
                scroll.setSize(sideW, bottomY - scroll.guiTop);
            } else if (i == 1) {
                scroll.setSize(sideW, (bottomY - scroll.guiTop - 4) * 2 / 3);
            } else {
                GuiCustomScrollNop functions = this.getScroll(1);
                scroll.guiTop = functions.guiTop + functions.getHeight() + 4;
                scroll.setSize(sideW, bottomY - scroll.guiTop);
            }
        }
        // The session must exist before the action lists are queried below.
        symebex$prepareSession();
        // Action rows start at the top of the visible functions list (scroll 1), else at scroll
        // 0's top, else 88 pixels below the panel top.
        int actionY = this.getScroll(1) == null || !this.getScroll(1).visible
                ? (this.getScroll(0) == null ? this.guiTop + 88 : this.getScroll(0).guiTop) : this.getScroll(1).guiTop;
        int rows = 0;
        ScriptEditorClientApi.Area area = new ScriptEditorClientApi.Area(buttonX, actionY, sideW, 20);
        List<ScriptEditorClientApi.Action> actions = ScriptEditorClientApi.actions(ScriptEditorClientApi.Placement.LANGUAGE_ACTION, this.symebex$session, area);
        // available counts how many 20-pixel rows with 2-pixel gaps fit above bottomY: 70 pixels
        // gives 1 + 50 / 22 = 3. It only decides whether a row is shown at all, while maxActions,
        // one per 44 pixels of width, caps the actions in a row.
        int available = bottomY - actionY < 20 ? 0 : 1 + (bottomY - actionY - 20) / 22;
        int maxActions = Math.max(0, sideW / 44);
        actions = actions.stream().limit(available == 0 ? 0 : maxActions).toList();
        if (!actions.isEmpty()) {
            // Language actions take ids from 600, sidebar actions from 620.
            symebex$addActionRow(actions, actionY, buttonX, sideW, 600);
            rows++;
        }
        area = new ScriptEditorClientApi.Area(buttonX, actionY + rows * 22, sideW, 20);
        actions = ScriptEditorClientApi.actions(ScriptEditorClientApi.Placement.SIDEBAR_ACTION, this.symebex$session, area);
        // The sidebar row goes below the language row and is dropped if no row space remains.
        available = Math.max(0, available - rows);
        actions = actions.stream().limit(available == 0 ? 0 : maxActions).toList();
        if (!actions.isEmpty()) {
            symebex$addActionRow(actions, actionY + rows * 22, buttonX, sideW, 620);
            rows++;
        }
        // The added rows push visible scrolls 0 and 1 down by 22 pixels each and redo the same
        // size split as above, so the lists end at bottomY again.
        if (rows > 0) {
            for (int id : new int[] {0, 1}) {
                GuiCustomScrollNop scroll = this.getScroll(id);
                if (scroll != null && scroll.visible) scroll.guiTop += rows * 22;
            }
            GuiCustomScrollNop scroll = this.getScroll(0);
            if (scroll != null && scroll.visible) scroll.setSize(sideW, bottomY - scroll.guiTop);
            scroll = this.getScroll(1);
            if (scroll != null && scroll.visible) {
                scroll.setSize(sideW, (bottomY - scroll.guiTop - 4) * 2 / 3);
                GuiCustomScrollNop globals = this.getScroll(2);
                if (globals != null) {
                    globals.guiTop = scroll.guiTop + scroll.getHeight() + 4;
                    globals.setSize(sideW, bottomY - globals.guiTop);
                }
            }
        }
        GuiCustomScrollNop functions = this.getScroll(1);
        // Double-clicking a hook name inserts that hook's template into the editor; if no hook
        // matches or insertTemplate returns false, the bare name is added instead.
        if (functions != null && functions.visible) functions.listener = new ICustomScrollListener() {
            @Override public void scrollClicked(double mouseX, double mouseY, int button, GuiCustomScrollNop scroll) {}
            @Override public void scrollDoubleClicked(String selection, GuiCustomScrollNop scroll) {
                ScriptTextArea text = MixinGuiScriptCompletion.this.get(3) instanceof ScriptTextArea area ? area : null;
                ScriptPageApi.HookDescriptor hook = symebex$session.context().hooks().stream()
                        .filter(candidate -> candidate.name().equals(selection)).findFirst().orElse(null);
                if (text == null || !text.insertTemplate(hook)) if (text != null) text.addText(selection);
            }
        };
        // API docs (422) and simple check (421) share the text area's width below it with a
        // 4-pixel gap, and the right button takes any odd pixel.
        int buttonWidth = (text.width - 4) / 2;
        int itemY = text.y + text.height + 26;
        this.addButton(new GuiButtonNop(this, 422, text.x, itemY,
                buttonWidth, 20, "symebex.api.button", b -> this.setSubGui(new SubGuiApiDocs())));
        GuiButtonNop button = new GuiButtonNop(this, 421, text.x + buttonWidth + 4, itemY,
                text.width - buttonWidth - 4, 20,
                "symebex.script.simple_check", b -> text.simpleCheck());
        this.addButton(button);
    }

    /**
     * Switching to another page starts a new document, with a fresh id, revision 1 and no
     * snapshot. The session object is rebuilt on each call, but its methods look up the active
     * page when invoked, so they follow tab changes.
     */
    @Unique
    private void symebex$prepareSession() {
        ScriptContainer page = symebex$page();
        if (page != this.symebex$sessionPage) {
            this.symebex$sessionPage = page;
            this.symebex$documentId = UUID.randomUUID().toString();
            this.symebex$documentRevision = 1;
            this.symebex$lastUnits = List.of();
            this.symebex$lastProblems = List.of();
            this.symebex$lastLanguage = "";
            this.symebex$hasSnapshot = false;
        }
        this.symebex$session = new ScriptEditorClientApi.EditorSession() {
            @Override
            public ScriptEditorClientApi.EditorContext context() {
                ScriptContainer current = MixinGuiScriptCompletion.this.symebex$page();
                // Without an active page, context reports an UNKNOWN carrier, empty languages and
                // no hooks.
                if (current == null) return new ScriptEditorClientApi.EditorContext(
                        ScriptPageApi.Carrier.UNKNOWN, "", "", "", List.of());
                ScriptPageApi.EditorDescriptor descriptor = symebex$editorDescriptor(current);
                return new ScriptEditorClientApi.EditorContext(descriptor.carrier(), descriptor.defaultLanguage(),
                        descriptor.overrideLanguage(), descriptor.effectiveLanguage(), descriptor.hooks());
            }

            @Override
            public ScriptPageApi.SourceBundle snapshot() {
                // Flushing first writes the editor text into the page, so the page's script
                // matches the snapshot source.
                flushDraft();
                ScriptContainer current = MixinGuiScriptCompletion.this.symebex$page();
                if (current == null) throw new ScriptPageApi.PageUnavailableException();
                String language = symebex$editorDescriptor(current).effectiveLanguage();
                // Source comes from the live editor when there is one, otherwise from the page's
                // stored script.
                String source = MixinGuiScriptCompletion.this.get(3) instanceof ScriptTextArea text
                        ? text.getText() : current.script;
                ScriptPageApi.SourceBundle bundle = ScriptPageApi.draftSources(current, MixinGuiScriptCompletion.this.handler,
                        MixinGuiScriptCompletion.this.symebex$documentId, MixinGuiScriptCompletion.this.symebex$documentRevision, source);
                // The revision only moves when a prior snapshot exists and something changed. The
                // first snapshot stays at 1, an identical second one stays at 1, and a change to
                // units, problems or language makes it 2.
                if (MixinGuiScriptCompletion.this.symebex$hasSnapshot && (!bundle.units().equals(MixinGuiScriptCompletion.this.symebex$lastUnits)
                        || !bundle.problems().equals(MixinGuiScriptCompletion.this.symebex$lastProblems)
                        || !language.equals(MixinGuiScriptCompletion.this.symebex$lastLanguage)))
                    MixinGuiScriptCompletion.this.symebex$documentRevision++;
                MixinGuiScriptCompletion.this.symebex$hasSnapshot = true;
                MixinGuiScriptCompletion.this.symebex$lastUnits = bundle.units();
                MixinGuiScriptCompletion.this.symebex$lastProblems = bundle.problems();
                MixinGuiScriptCompletion.this.symebex$lastLanguage = language;
                // The bundle is rebuilt because draftSources received the revision from before any
                // increment.
                return new ScriptPageApi.SourceBundle(MixinGuiScriptCompletion.this.symebex$documentId,
                        MixinGuiScriptCompletion.this.symebex$documentRevision, bundle.units(), bundle.problems());
            }

            @Override
            public void flushDraft() {
                ScriptContainer current = MixinGuiScriptCompletion.this.symebex$page();
                if (current != null && MixinGuiScriptCompletion.this.get(3) instanceof ScriptTextArea text)
                    current.script = text.getText().replace("\r\n", "\n").replace('\r', '\n');
            }

            @Override
            public boolean requestSave() {
                // Returns false without saving when no page is active; otherwise the draft is
                // stored before save so it is included.
                if (MixinGuiScriptCompletion.this.symebex$page() == null) return false;
                flushDraft();
                MixinGuiScriptCompletion.this.save();
                return true;
            }

            @Override
            public void refresh() {
                flushDraft();
                // Flushing first keeps the edits on the page before m_7856_ runs again.
                MixinGuiScriptCompletion.this.m_7856_();
            }

            @Override
            public void openSubGui(GuiBasic screen) {
                // Edits are flushed before the sub-screen takes over.
                flushDraft();
                MixinGuiScriptCompletion.this.setSubGui(screen);
            }
        };
    }

    @Unique
    private ScriptPageApi.EditorDescriptor symebex$editorDescriptor(ScriptContainer page) {
        // Also sets or clears symebex$editorProblem. On failure the handler's language becomes
        // the default, with empty override and effective languages. A LinkageError is caught as
        // well, so it never escapes into the screen.
        ScriptPageApi.Carrier carrier = ScriptPageApi.carrier(this.handler);
        // Hooks are taken as a fixed copy of methods, and a null methods gives an empty list.
        List<String> hooks = this.methods == null ? List.of() : List.copyOf(this.methods);
        try {
            var descriptor = ScriptPageApi.describeEditor(page, this.handler, carrier, hooks);
            this.symebex$editorProblem = "";
            return descriptor;
        } catch (ScriptPageApi.LanguageConflictException exception) {
            this.symebex$editorProblem = "symebex.script.language_conflict";
            return new ScriptPageApi.EditorDescriptor(carrier, this.handler.getLanguage(),
                    "", "", ScriptPageApi.hooks(hooks, carrier));
        } catch (RuntimeException | LinkageError exception) {
            this.symebex$editorProblem = "symebex.script.language_unavailable";
            return new ScriptPageApi.EditorDescriptor(carrier, this.handler.getLanguage(),
                    "", "", ScriptPageApi.hooks(hooks, carrier));
        }
    }

    @Unique
    private ScriptContainer symebex$page() {
        // activeTab is 1-based among the handler's scripts: tab 1 maps to getScripts().get(0),
        // while tab 0 or a tab beyond the list gives null.
        return this.handler != null && this.activeTab > 0 && this.activeTab <= this.handler.getScripts().size()
                ? this.handler.getScripts().get(this.activeTab - 1) : null;
    }

    @Unique
    private void symebex$addActionRow(List<ScriptEditorClientApi.Action> actions, int y, int x, int width, int idBase) {
        // Width is split evenly after 2-pixel gaps: 100 pixels for 2 actions gives 49 each, at x
        // and x + 51. Callers pass only non-empty lists, since the division needs at least one
        // action.
        int actionWidth = (width - Math.max(0, actions.size() - 1) * 2) / actions.size();
        for (int i = 0; i < actions.size(); i++) {
            ScriptEditorClientApi.Action action = actions.get(i);
            int id = idBase + i;
            int actionX = x + i * (actionWidth + 2);
            this.addButton(new GuiButtonNop(this, id, actionX, y, actionWidth, 20, action.label(), button -> {
                // Each press flushes the draft and then runs the action; runtime and linkage
                // errors are logged instead of propagating into the screen.
                this.symebex$session.flushDraft();
                try {
                    action.onPress().accept(this.symebex$session);
                } catch (RuntimeException | LinkageError exception) {
                    LoggerFactory.getLogger("symebex.script").warn("Editor action failed", exception);
                }
            }));
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float ticks) {
        if (this.drawDefaultBackground && !this.hasSubGui()) this.m_280273_(g);
        // The three fills draw an outer rectangle, an inset rectangle and the panel body, which
        // stand in for the background texture.
        g.m_280509_(this.guiLeft, this.guiTop, this.guiLeft + this.imageWidth, this.guiTop + this.imageHeight, -11184811);
        g.m_280509_(this.guiLeft, this.guiTop, this.guiLeft + this.imageWidth - 2, this.guiTop + this.imageHeight - 2, -1);
        g.m_280509_(this.guiLeft + 2, this.guiTop + 2, this.guiLeft + this.imageWidth - 2, this.guiTop + this.imageHeight - 2, -3750202);
        ResourceLocation texture = this.background;
        boolean drawBackground = this.drawDefaultBackground;
        // The texture and the default-background flag are cleared for the superclass call so it
        // does not draw over the panel, then restored for later frames.
        this.background = null;
        this.drawDefaultBackground = false;
        super.m_88315_(g, mx, my, ticks);
        this.background = texture;
        this.drawDefaultBackground = drawBackground;
    }

    /**
     * Applies to the GuiTextArea constructions in m_7856_, requiring at least two. Without an
     * active page a plain GuiTextArea is kept. Otherwise a ScriptTextArea 18 pixels narrower is
     * built from the page's descriptor, with the carrier mapped to its event function name and
     * UNKNOWN giving an empty name.
     */
    @Redirect(method = "m_7856_()V", at = @At(value = "NEW", target = "noppes/npcs/shared/client/gui/components/GuiTextArea"), require = 2)
    private GuiTextArea symebex$scriptEditor(int id, int x, int y, int width, int height, String text) {
        ScriptContainer page = symebex$page();
        if (page == null) return new GuiTextArea(id, x, y, width, height, text);
        ScriptPageApi.EditorDescriptor descriptor = symebex$editorDescriptor(page);
        String eventFunction = switch (descriptor.carrier()) {
            case PLAYER -> "PlayerEvent";
            case BLOCK -> "BlockEvent";
            case BLOCK_DOOR -> "BlockDoorEvent";
            case ITEM -> "ItemEvent";
            case FORGE -> "ForgeEvent";
            case NPC -> "NpcEvent";
            case UNKNOWN -> "";
        };
        ScriptTextArea area = new ScriptTextArea(id, x, y, width - 18, height, text, page,
                eventFunction, descriptor.effectiveLanguage(),
                descriptor.hooks().stream().map(ScriptPageApi.HookDescriptor::name).toList(), descriptor.carrier());
        // symebex$editorDescriptor has just set this field, so it reflects this page.
        if (!this.symebex$editorProblem.isEmpty()) area.setEditorProblem(this.symebex$editorProblem);
        return area;
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // Escape closes the editor's popup first
        if (key == 256 && !this.hasSubGui()
                && this.get(3) instanceof ScriptTextArea text && text.hasPopup())
            return text.m_7933_(key, scan, modifiers);
        return super.m_7933_(key, scan, modifiers);
    }
}
