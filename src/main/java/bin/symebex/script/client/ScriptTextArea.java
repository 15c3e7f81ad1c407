/*
 * Extends the script editor text box with a completion popup, syntax and diagnostic markup,
 * runtime error display and a status area drawn under the box. Each render first calls markError
 * to rebuild the colored markup, then draws the text, then calls refresh and draws the two status
 * lines, the popup and a hover tooltip. The key, character and mouse handlers call refresh after
 * each edit. refresh reruns completion only when the text, cursor or completion revision changed
 * since the last query. simpleCheck is called from outside and stores findings that the next
 * markError turns into markup. The popup geometry written while drawing is read back by
 * mouseClicked for hit testing.
 */
package bin.symebex.script.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.shared.client.gui.components.GuiTextArea;
import noppes.npcs.shared.client.gui.components.TextContainer;

import org.lwjgl.glfw.GLFW;

import top.symebex.api.script.ApiText;
import top.symebex.api.script.ScriptCheckApi;
import top.symebex.api.script.ScriptCompletionApi;
import top.symebex.api.script.ScriptDiagnosticApi;
import top.symebex.api.script.ScriptEditorApi;
import top.symebex.api.script.ScriptLanguageApi;
import top.symebex.api.script.ScriptMetadataApi;
import top.symebex.mixin.TextLineAccess;
import top.symebex.transport.client.TextAreaSelectionAccess;

@OnlyIn(Dist.CLIENT)
public final class ScriptTextArea extends GuiTextArea {
    /**
     * Pixels kept below the editing box for the two status lines: the constructor takes them out
     * of the height, and render draws into them at offsets 3 and 14.
     */
    private static final int STATUS_HEIGHT = 48;
    private static final int POPUP_ROWS = 6;
    private static final int ROW_HEIGHT = 12;
    private final ScriptContainer owner;
    private final String context;
    private final String language;
    private final List<String> hooks;
    /**
     * Text and cursor from the last completion query; checkedCursor is set to -1 so that the next
     * refresh queries again.
     */
    private String checkedText;
    /**
     * Text and cursor at the moment the popup was dismissed; a non-forced refresh keeps the popup
     * closed while both still match.
     */
    private String dismissedText;
    private String staticText;
    private int checkedCursor = -1;
    private int dismissedCursor = -1;
    /**
     * Index of the highlighted suggestion and the first suggestion row shown; both reset to 0 on
     * every new query.
     */
    private int selected;
    private int firstVisible;
    /**
     * Popup bounds recorded by drawPopup; popupRows is 0 on any frame that drew no popup, which
     * turns off click handling for it.
     */
    private int popupX;
    private int popupY;
    private int popupWidth;
    private int popupRows;
    private ScriptCompletionApi.Result result;
    private List<String> hints = List.of();
    private String completionError = "";
    private long completionRevision = -1L;
    /**
     * Container, runtime diagnostic, findings list and editor revision used by the last markup
     * pass; markError compares them by identity to skip rebuilding.
     */
    private TextContainer marked;
    private ScriptDiagnosticApi.RuntimeDiagnostic markedRuntime;
    private long editorRevision = -1L;
    private List<ScriptCheckApi.Finding> markedWarnings = List.of();
    private List<ScriptCheckApi.Finding> staticDiagnostics = List.of();
    /**
     * Makes the automatic jump to a runtime error happen at most once for this instance; F4 still
     * jumps on demand.
     */
    private boolean jumped;
    private String status = "";
    private String checkStatus = "";
    /**
     * Tooltip state: the text shown, its scroll offset in lines, the rows that fit, and whether a
     * tooltip was drawn this frame.
     */
    private String referenceText = "";
    private int statusColor;
    private int referenceScroll;
    private int referenceRows;
    private boolean referenceHovered;

    public ScriptTextArea(int id, int x, int y, int width, int height, String text, ScriptContainer owner, String context, String language, List<String> hooks) {
        // The box gets the given height minus the status area, with 24 as the minimum: 200 gives
        // 152, and 60 gives 24.
        super(id, x, y, width, Math.max(24, height - STATUS_HEIGHT), text);
        this.owner = owner;
        this.context = context;
        // Null hooks become an empty list and any other list is copied, so later changes by the
        // caller do not reach this area.
        this.hooks = hooks == null ? List.of() : new ArrayList<>(hooks);
        this.language = language == null ? "" : language;
    }

    // Selection and scroll accessors are mixed into the text area.
    private TextAreaSelectionAccess access() {
        // The cast goes through Object because the compiler does not know that the mixin interface
        // is applied to this class.
        return (TextAreaSelectionAccess) (Object) this;
    }

    private Font font() {
        return Minecraft.getInstance().font;
    }

    public boolean hasPopup() {
        return active && result != null && !result.suggestions().isEmpty();
    }

    private boolean supportsCompletion() {
        return ScriptCompletionApi.supports(language);
    }

    private String completionHelp() {
        ApiText help = ScriptEditorApi.completionHelp(language);
        // Help text comes from the editor API first, then from the language profile's help, and
        // only then from a localized key that depends on completion support.
        if (!help.value().isEmpty()) return ApiTextClient.resolve(help);
        ScriptCompletionApi.Language profile = ScriptCompletionApi.language(language);
        return profile != null && !profile.helpText().isEmpty() ? profile.helpText() : I18n.get(supportsCompletion()
                ? "symebex.script.completion_help" : "symebex.script.completion_js");
    }

    private ScriptDiagnosticApi.RuntimeDiagnostic runtime() {
        return owner == null ? null
                : ScriptDiagnosticApi.getRuntimeError(owner).orElse(null);
    }

    /**
     * Queries completion when forced or when the revision, cursor or text differ from the last
     * query, and does nothing otherwise. Hints and errors are kept even when the result is later
     * dropped. A non-forced result at the dismissed text and cursor is thrown away, so Escape
     * keeps the popup closed until the user edits or moves the cursor.
     */
    private void refresh(boolean force) {
        int cursor = access().symebex$cursor();
        long revision = ScriptCompletionApi.revision();
        if (force ||
                revision != completionRevision ||
                cursor != checkedCursor ||
                !getText().equals(checkedText)) {
            completionRevision = revision;
            checkedCursor = cursor;
            checkedText = getText();
            firstVisible = 0;
            selected = 0;
            result = ScriptCompletionApi.complete(new ScriptCompletionApi.Request(
                    checkedText,
                    cursor,
                    ScriptLanguageApi.engineName(language),
                    ScriptMetadataApi.legacyContext(context),
                    hooks,
                    force));
            hints = result.signatures();
            completionError = result.error();
            if (!force && cursor == dismissedCursor && checkedText.equals(dismissedText)) result = null;
        }
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // An inactive or disabled area passes every key straight to the base editor.
        if (!active || !isEnabled()) return super.keyPressed(key, scan, modifiers);
        if (key == GLFW.GLFW_KEY_F4) {
            jumpToError();
            return true;
        }
        // Ctrl+Space forces a query; charTyped swallows the space character that comes with the
        // same keypress, so no space is inserted.
        if (supportsCompletion() && key == GLFW.GLFW_KEY_SPACE && Screen.hasControlDown()) {
            refresh(true);
            return true;
        }
        // Refreshing before the popup keys are checked makes Up, Down, Tab and Escape act on
        // suggestions that match the current text.
        refresh(false);
        if (hasPopup()) {
            if (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN) {
                moveSelection(key == GLFW.GLFW_KEY_UP ? -1 : 1);
                return true;
            }
            if (key == GLFW.GLFW_KEY_TAB && !Screen.hasShiftDown()) {
                accept();
                return true;
            }
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                dismiss();
                return true;
            }
        }
        // A second refresh follows the base edit so the popup reflects the new text in the same
        // keypress.
        boolean handled = super.keyPressed(key, scan, modifiers);
        refresh(false);
        return handled;
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (active && supportsCompletion() &&
                character == ' ' &&
                (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) return true;
        boolean handled = super.charTyped(character, modifiers);
        refresh(false);
        return handled;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        if (referenceHovered) {
            // Moves the hovered tooltip one line per wheel notch; scrolling up lowers the offset,
            // which stops at 0 here, and drawContainedTooltip caps the upper end.
            referenceScroll = Math.max(0, referenceScroll - (int) Math.signum(vertical));
            return true;
        }
        return super.mouseScrolled(x, y, horizontal, vertical);
    }

    /**
     * Wraps around and keeps the selection inside the visible window. With 10 suggestions and 6
     * rows, Down from 9 gives 0 and firstVisible 0; Down from 5 with firstVisible 0 gives 6, so
     * firstVisible becomes 1.
     */
    private void moveSelection(int direction) {
        int size = result.suggestions().size();
        selected = Math.floorMod(selected + direction, size);
        if (selected < firstVisible) firstVisible = selected;
        int rows = Math.max(1, popupRows);
        if (selected >= firstVisible + rows) firstVisible = selected - rows + 1;
        firstVisible = Math.max(0, Math.min(firstVisible, Math.max(0, size - rows)));
    }

    private void dismiss() {
        dismissedCursor = access().symebex$cursor();
        dismissedText = getText();
        result = null;
    }

    private void accept() {
        // A suggestion's offsets are only valid for the text and cursor it was computed from, so a
        // stale popup is queried again instead of being applied.
        if (!hasPopup()) return;
        if (!getText().equals(checkedText) ||
                access().symebex$cursor() != checkedCursor ||
                completionRevision != ScriptCompletionApi.revision()) {
            refresh(true);
            return;
        }
        ScriptCompletionApi.Suggestion edit = result.suggestions().get(selected);
        // Selects the replacement range so that addText overwrites it. The caret is placed
        // relative to the start: start 10 with caret 4 puts the cursor at 14.
        access().symebex$select(edit.start(), edit.end(), edit.end());
        addText(edit.insertText());
        int cursor = edit.start() + edit.caret();
        access().symebex$select(cursor, cursor, cursor);
        clicked = false;
        // Setting checkedCursor to -1 makes the refresh recompute for the edited text, and dismiss
        // then keeps the popup closed at the new position.
        checkedCursor = -1;
        refresh(false);
        dismiss();
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // Only a left click inside the rows drawn on the last frame picks a suggestion; every
        // other click goes to the base editor.
        if (button == 0 && result != null && popupRows > 0 && x >= popupX && x < popupX + popupWidth && y >= popupY && y < popupY + popupRows * ROW_HEIGHT) {
            // Finds the row from the click height: with popupY 100 and ROW_HEIGHT 12, a click at y
            // 125 picks firstVisible + 2, capped at the last suggestion.
            selected = Math.min(firstVisible + (int) ((y - popupY) / ROW_HEIGHT), result.suggestions().size() - 1);
            accept();
            return true;
        }
        boolean handled = super.mouseClicked(x, y, button);
        // The click may have moved the cursor, so the next refresh queries completion again.
        checkedCursor = -1;
        return handled;
    }

    public void simpleCheck() {
        String requestedText = getText();
        // The known globals are the keys of the shared script data plus the context's global
        // names, passed with a flag that is true when the owner is missing or has no scripts.
        HashSet<String> globals = new HashSet<>(ScriptContainer.Data.keySet());
        ScriptMetadataApi.globals(context).forEach(global ->
                globals.add(global.name()));
        ScriptCheckApi.AnalysisResult analysis = ScriptCheckApi.analyzeDetailed(new ScriptCheckApi.Source(
                requestedText, ScriptLanguageApi.engineName(language), globals),
                owner == null || owner.scripts.isEmpty(),
                Set.copyOf(hooks));
        // The result is dropped if the text changed while the analysis ran, so findings never
        // point at offsets in different text.
        if (!requestedText.equals(getText())) return;
        staticText = requestedText;
        staticDiagnostics = analysis.findings();
        long errors = staticDiagnostics.stream()
                .filter(item -> item.severity() == ScriptCheckApi.Severity.ERROR).count();
        long warnings = staticDiagnostics.stream()
                .filter(item -> item.severity() == ScriptCheckApi.Severity.WARN).count();
        long infos = staticDiagnostics.stream()
                .filter(item -> item.severity() == ScriptCheckApi.Severity.INFO).count();
        checkStatus = switch (analysis.state()) {
            case UNSUPPORTED -> I18n.get("symebex.script.check_unsupported");
            case INCOMPLETE -> I18n.get("symebex.script.check_incomplete",
                    ApiTextClient.resolve(analysis.statusMessage()));
            case COMPLETE -> staticDiagnostics.isEmpty()
                    ? I18n.get("symebex.script.check_supported_clear")
                    : I18n.get("symebex.script.check_summary",
                            errors, warnings, infos);
        };
        // Incomplete analysis and errors share one color. Otherwise warnings, then infos, then
        // none choose the color, with the most severe present taking precedence.
        statusColor = analysis.state() == ScriptCheckApi.AnalysisState.INCOMPLETE
                ? 0xFFFF6666
                : errors > 0 ? 0xFFFF6666
                : warnings > 0 ? 0xFFFFD45A
                : infos > 0 ? 0xFF70B8FF
                : 0xFF202020;
        // Clearing marked makes the next markError rebuild the markup with the new findings.
        marked = null;
    }

    private void markError() {
        // Findings from older text no longer match, so they and the check status are dropped as
        // soon as the text changes.
        if (staticText != null && !getText().equals(staticText)) {
            staticText = null;
            staticDiagnostics = List.of();
            checkStatus = "";
            marked = null;
        }
        ScriptDiagnosticApi.RuntimeDiagnostic runtime = diagnostic();
        TextContainer container = access().symebex$container();
        long revision = ScriptEditorApi.revision();
        // The comparison uses identity, so a new findings list from simpleCheck or a new
        // diagnostic object always causes a rebuild.
        if (container == marked &&
                runtime == markedRuntime &&
                staticDiagnostics == markedWarnings &&
                editorRevision == revision) return;
        marked = container;
        markedRuntime = runtime;
        markedWarnings = staticDiagnostics;
        editorRevision = revision;
        container.makeup.clear();
        Optional<List<ScriptEditorApi.HighlightSpan>> spans =
                ScriptEditorApi.highlight(new ScriptEditorApi.EditorSource(getText(),
                        language, context, ScriptMetadataApi.hooks(context, hooks)));
        // When no highlighter answers, the base code formatting is used instead of the spans.
        if (spans.isEmpty()) container.formatCodeText();
        else {
            // Each span is added to an emptied makeup list so that only its own entries are
            // collected into lexical; lexical then replaces the whole list.
            ArrayList<TextContainer.MarkUp> lexical = new ArrayList<>(container.makeup);
            for (ScriptEditorApi.HighlightSpan span : spans.get()) {
                // Spans with zero or negative length would mark nothing and are skipped.
                if (span.length() <= 0) continue;
                char color = switch (span.kind()) {
                    case COMMENT -> '8';
                    case STRING -> '4';
                    case FUNCTION -> '5';
                    case KEYWORD -> '2';
                    case TYPE, GLOBAL -> '3';
                    case NUMBER, LITERAL -> '6';
                    case OPERATOR -> '0';
                };
                container.makeup.clear();
                container.addMakeUp(span.offset(), span.offset() + span.length(), color, 0);
                lexical.addAll(container.makeup);
            }
            container.makeup.clear();
            container.makeup.addAll(lexical);
        }
        // Status starts as the check summary; a missing language extension replaces it, and a
        // runtime error below replaces that in turn.
        status = checkStatus;
        if (owner != null && !language.isEmpty() &&
                ScriptLanguageApi.extension(language).isEmpty()) {
            status = I18n.get("symebex.script.language_missing", language);
            statusColor = 0xFFFF6666;
        }
        for (ScriptCheckApi.Finding finding : staticDiagnostics) {
            char color = switch (finding.severity()) {
                case ERROR -> 'c';
                case WARN -> 'e';
                case INFO -> 'b';
            };
            // Severity maps to markup priority: ERROR 100, WARN 90 and INFO 80. A runtime error
            // uses Integer.MAX_VALUE, so it outranks every finding where they overlap.
            int priority = switch (finding.severity()) {
                case ERROR -> 100;
                case WARN -> 90;
                case INFO -> 80;
            };
            if (finding.length() > 0) container.addMakeUp(finding.offset(),
                    finding.offset() + finding.length(), color, priority);
        }
        if (runtime != null) {
            statusColor = 0xFFFF6666;
            status = "[" + runtime.sourceId() + "] "
                    + ApiTextClient.resolve(runtime.message());
            // Only errors in the "main" source have offsets into this text; errors from other
            // sources only change the status line.
            if (runtime.sourceId().equals("main") && runtime.offset() >= 0) {
                if (runtime.length() > 0)
                    container.addMakeUp(runtime.offset(), runtime.offset() + runtime.length(), 'c', Integer.MAX_VALUE);
                if (!jumped) {
                    jumpToError();
                    jumped = true;
                }
            }
        }
    }

    private ScriptDiagnosticApi.RuntimeDiagnostic diagnostic() {
        // A runtime error is shown only while the owner's saved script equals the edited text,
        // since its offsets refer to that script.
        return owner == null || !owner.script.equals(getText()) ? null
                : runtime();
    }

    private void jumpToError() {
        ScriptDiagnosticApi.RuntimeDiagnostic error = diagnostic();
        // Jumps to the runtime error if there is one, or else to the first static finding, and
        // does nothing when neither exists.
        int offset = error != null && error.sourceId().equals("main")
                ? error.offset() : -1;
        if (offset < 0 && staticDiagnostics.isEmpty()) return;
        int position = offset >= 0 ? offset : staticDiagnostics.getFirst().offset();
        access().symebex$select(position, position, position);
        TextContainer container = access().symebex$container();
        for (int row = 0; row < container.lines.size(); row++) {
            TextLineAccess line = (TextLineAccess) container.lines.get(row);
            if (position >= line.symebex$start() && position < line.symebex$end()) {
                // Scrolls so the target line sits two rows below the top, with context lines above
                // it.
                access().symebex$scroll(row - 2);
                break;
            }
        }
    }

    private String warning(ScriptCheckApi.Finding diagnostic) {
        int line = 1;
        for (int i = 0; i < diagnostic.offset(); i++) if (getText().charAt(i) == '\n') line++;
        String severity = I18n.get("symebex.script.severity."
                + diagnostic.severity().name().toLowerCase(Locale.ROOT));
        return severity + ": "
                + I18n.get(diagnostic.translationKey(), line, diagnostic.subject());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!visible) return;
        // Markup is rebuilt before the base editor draws, so the colors match the current text.
        markError();
        super.render(graphics, mouseX, mouseY);
        refresh(false);
        String help = completionHelp();
        graphics.drawString(font(), font().plainSubstrByWidth(
                status.isEmpty() ? help : status, width), x, y + height + 3,
                status.isEmpty() ? 0xFF202020 : statusColor, false);
        // The second line shows the completion error first, then the first signature hint; if
        // neither exists, it shows help only when the first line is taken by a status.
        String detail = !completionError.isEmpty() ? completionError
                : hints.isEmpty() ? status.isEmpty() ? "" : help : hints.getFirst();
        graphics.drawString(font(),
                font().plainSubstrByWidth(detail, width), x, y + height + 14, 0xFF202020, false);
        // Both values are reset each frame and set again only by the popup and tooltip actually
        // drawn, so clicks and scrolling apply to this frame's layout.
        popupRows = 0;
        referenceHovered = false;
        if (hasPopup()) drawPopup(graphics, mouseX, mouseY);
        drawStatusTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Hovering the upper half of the 24-pixel strip under the box lists status, runtime error and
     * findings when any exist; otherwise the strip shows help, errors, check status and hints.
     */
    private void drawStatusTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (mouseX < x || mouseX >= x + width ||
                mouseY < y + height ||
                mouseY >= y + height + 24) return;
        List<String> lines = new ArrayList<>();
        ScriptDiagnosticApi.RuntimeDiagnostic error = diagnostic();
        if (error != null || !staticDiagnostics.isEmpty()) {
            if (mouseY < y + height + 12) {
                if (!status.isEmpty()) lines.add(status);
                if (error != null) lines.add(ApiTextClient.resolve(error.message()));
                for (ScriptCheckApi.Finding finding : staticDiagnostics) lines.add(warning(finding));
            } else {
                lines.add(completionHelp());
                if (!completionError.isEmpty()) lines.add(completionError);
                if (!checkStatus.isEmpty()) lines.add(checkStatus);
                lines.addAll(hints);
            }
        } else {
            lines.add(completionHelp());
            if (!completionError.isEmpty()) lines.add(completionError);
            if (!checkStatus.isEmpty()) lines.add(checkStatus);
            lines.addAll(hints);
        }
        if (!lines.isEmpty()) drawContainedTooltip(graphics, String.join("\n", lines), y + height - 4);
    }

    private void drawPopup(GuiGraphics graphics, int mouseX, int mouseY) {
        // The popup shows at most six rows and always at least one: a height of 100 allows (100 -
        // 36) / 12 = 5 rows.
        int maxRows = Math.max(1, Math.min(POPUP_ROWS, (height - 36) / ROW_HEIGHT));
        firstVisible = Math.max(0, Math.min(firstVisible, Math.max(0, result.suggestions().size() - maxRows)));
        popupRows = Math.min(maxRows, result.suggestions().size() - firstVisible);
        popupWidth = Math.min(width - 4, 330);
        popupX = x + width - popupWidth - 2;
        // The popup is anchored inside the bottom-right corner of the box, 2 pixels from the
        // edges, and grows upward.
        popupY = y + height - popupRows * ROW_HEIGHT - 2;
        graphics.fill(popupX - 1, popupY - 1, popupX + popupWidth + 1,
                popupY + popupRows * ROW_HEIGHT + 1, 0xFF547689);
        graphics.fill(popupX, popupY, popupX + popupWidth,
                popupY + popupRows * ROW_HEIGHT, 0xFA15222C);
        for (int row = 0; row < popupRows; row++) {
            int index = firstVisible + row;
            if (index == selected)
                graphics.fill(popupX, popupY + row * ROW_HEIGHT,
                        popupX + popupWidth, popupY + (row + 1) * ROW_HEIGHT, 0xFF304B5B);
            ScriptCompletionApi.Suggestion entry = result.suggestions().get(index);
            graphics.drawString(font(), font().plainSubstrByWidth(entry.label(), popupWidth - 6),
                    popupX + 3, popupY + row * ROW_HEIGHT + 2,
                    entry.label().contains("(") ? 0xFFFFE1A0 : 0xFF88DEFF, false);
        }
        // Hovering a drawn row shows that suggestion's detail in a tooltip above the popup.
        if (mouseX >= popupX && mouseX < popupX + popupWidth && mouseY >= popupY && mouseY < popupY + popupRows * ROW_HEIGHT) {
            ScriptCompletionApi.Suggestion entry = result.suggestions().get(firstVisible + (mouseY - popupY) / ROW_HEIGHT);
            drawContainedTooltip(graphics, entry.detail(), popupY - 3);
        }
    }

    /**
     * A new text resets the scroll to the top. Rows are limited to the space between the top bound
     * and bottom less 8 pixels of padding: bottom 150, y 50 and a line height of 9 give (150 - 50
     * - 8) / 9 = 10 rows.
     */
    private void drawContainedTooltip(GuiGraphics graphics, String text, int bottom) {
        referenceHovered = true;
        if (!text.equals(referenceText)) {
            referenceText = text;
            referenceScroll = 0;
        }
        List<FormattedCharSequence> lines = font().split(Component.literal(text), width - 12);
        referenceRows = Math.max(1, Math.min(lines.size(), (bottom - Math.max(4, y) - 8) / font().lineHeight));
        // Caps the scroll so the last page stays full, which is the upper bound that mouseScrolled
        // does not apply.
        referenceScroll = Math.min(referenceScroll, Math.max(0, lines.size() - referenceRows));
        int boxWidth = 0;
        for (FormattedCharSequence line : lines) boxWidth = Math.max(boxWidth, font().width(line));
        int h = referenceRows * font().lineHeight + 8;
        int boxTop = bottom - h;
        // Right-aligns the box with the area, keeps it inside the scaled window width, and never
        // puts it left of x = 4.
        int boxLeft = Math.max(4, Math.min(x + width - boxWidth - 8,
                Minecraft.getInstance().getWindow().getGuiScaledWidth() - boxWidth - 12));
        graphics.pose().pushPose();
        // The z translation of 400 draws the tooltip above other elements; pushPose and popPose
        // keep it from affecting later drawing.
        graphics.pose().translate(0.0F, 0.0F, 400.0F);
        graphics.fill(boxLeft, boxTop, boxLeft + boxWidth + 8, boxTop + h, 0xFF181818);
        for (int i = 0; i < referenceRows; i++)
            graphics.drawString(font(), lines.get(referenceScroll + i),
                    boxLeft + 4, boxTop + 4 + i * font().lineHeight, 0xFFF0F0F0, false);
        // A thin bar to the right shows that there are more lines than rows.
        if (lines.size() > referenceRows) graphics.fill(boxLeft + boxWidth + 6,
                boxTop + 4, boxLeft + boxWidth + 8, boxTop + h - 4, 0xFFAAAAAA);
        graphics.pose().popPose();
    }

}
