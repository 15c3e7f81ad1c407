/*
 * Turns the parent text area into a script editor with completion, diagnostics and two status
 * lines. The key, character, scroll and click handlers feed the completion engine through refresh,
 * which caches each result by completion revision, cursor and text. Each render re-marks
 * diagnostics, draws the status lines, then draws the suggestion popup and a scrollable tooltip.
 * simpleCheck stores a static report, and markError paints it as colored spans next to any runtime
 * error for the owner. markError drops that report as soon as the text changes. Cursor, selection,
 * scroll and container are reached through a mixin accessor cast.
 */
package top.symebex.script.client;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.shared.client.gui.components.GuiTextArea;
import noppes.npcs.shared.client.gui.components.TextContainer;

import org.lwjgl.glfw.GLFW;

import top.symebex.api.script.ScriptCheckApi;
import top.symebex.api.script.ScriptCompletionApi;
import top.symebex.api.script.ScriptEditorApi;
import top.symebex.api.script.ScriptPageApi;
import top.symebex.mixin.IGuiTextAreaScriptAccess;
import top.symebex.script.ScriptDiagnostic;
import top.symebex.script.ScriptDiagnostics;

/** Script editor text area with a completion popup and diagnostics status lines. */
@OnlyIn(Dist.CLIENT)
public final class ScriptTextArea extends GuiTextArea {
    /**
     * Height kept below the text for the status lines at +3 and +14 and the 24-pixel tooltip hover
     * zone; the constructor subtracts it, so a requested height of 200 leaves 152 for text, never
     * less than 24.
     */
    private static final int STATUS_HEIGHT = 48;
    /**
     * Upper bound on popup rows; drawPopup lowers it further when the text area is short.
     */
    private static final int POPUP_ROWS = 6;
    private static final int POPUP_ROW_HEIGHT = 12;

    private final ScriptContainer owner;
    private final String context;
    private final String language;
    private final ScriptPageApi.Carrier carrier;
    private final List<String> hooks;
    /**
     * Translation key that, when non-empty, replaces the first status line.
     */
    private String editorProblem = "";
    /**
     * Text, cursor and revision from the last completion request; setting checkedCursor to -1 is
     * how other methods force refresh to ask again.
     */
    private String checkedText;
    /**
     * Text and cursor captured by dismiss; while both are unchanged a non-forced refresh keeps the
     * popup closed.
     */
    private String dismissedText;
    private int checkedCursor = -1;
    private long checkedRevision = -1L;
    private int dismissedCursor = -1;
    private int selected;
    private int firstVisible;
    /**
     * Popup geometry from the last drawn frame, so the click handler tests the layout the user
     * actually saw.
     */
    private int popupX;
    private int popupY;
    private int popupWidth;
    private int popupRows;
    private ScriptCompletionApi.Result result;
    /**
     * Signature lines from the last completion, kept even when dismissal clears result.
     */
    private List<String> hints = Collections.emptyList();
    /**
     * Identity snapshot of what markError last painted; a rebuild happens only when the container,
     * runtime diagnostic or findings list is a different object.
     */
    private TextContainer marked;
    private ScriptDiagnostic markedRuntime;
    private List<ScriptDiagnostic> markedWarnings = Collections.emptyList();
    /**
     * Makes the automatic jump to a runtime error happen once per text area instance, so later
     * frames don't pull the view back.
     */
    private boolean jumped;
    private String status = "";
    private int statusColor = 0xFFA0BBC6;
    private String staticText;
    private ScriptDiagnostic staticDiagnostic;
    private List<ScriptDiagnostic> staticDiagnostics = Collections.emptyList();
    private List<ScriptCheckApi.CheckRun> checkRuns = Collections.emptyList();
    private String checkStatus = "";
    /**
     * Tooltip scroll state; referenceHovered is cleared each render and set only when a tooltip is
     * drawn, so the wheel scrolls a tooltip only while one is visible.
     */
    private String referenceText = "";
    private int referenceScroll;
    private int referenceRows;
    private boolean referenceHovered;

    public ScriptTextArea(int id, int x, int y, int width, int height, String text, ScriptContainer owner, String context, String language, List<String> hooks) {
        this(id, x, y, width, height, text, owner, context, language, hooks, ScriptPageApi.Carrier.UNKNOWN);
    }

    public ScriptTextArea(int id, int x, int y, int width, int height, String text, ScriptContainer owner, String context, String language, List<String> hooks, ScriptPageApi.Carrier carrier) {
        super(id, x, y, width, Math.max(24, height - STATUS_HEIGHT), text);
        this.owner = owner;
        this.context = context;
        // Null hooks become an empty list, and other lists are copied so later changes by the
        // caller don't reach completion requests.
        this.hooks = hooks == null ? Collections.emptyList() : new ArrayList<>(hooks);
        this.language = language == null ? "" : language;
        this.carrier = carrier == null ? ScriptPageApi.Carrier.UNKNOWN : carrier;
    }

    /**
     * The cast goes through Object because this final class does not declare the mixin-added
     * interface, so a direct cast would not compile.
     */
    private IGuiTextAreaScriptAccess access() {
        return (IGuiTextAreaScriptAccess) (Object) this;
    }

    private Font font() {
        return Minecraft.m_91087_().f_91062_;
    }

    public boolean hasPopup() {
        return active && result != null && !result.suggestions().isEmpty();
    }

    public void setEditorProblem(String messageKey) {
        this.editorProblem = messageKey == null ? "" : messageKey;
        this.statusColor = 0xFFFF6666;
    }

    /**
     * Inserts a hook template at the cursor, matching the indentation of the current line. For
     * "a\n\tb" with the cursor at 4, lineStart is 2 and the indent is "\t". Returns false for a
     * null hook or when no template exists.
     */
    public boolean insertTemplate(ScriptPageApi.HookDescriptor hook) {
        if (hook == null) {
            return false;
        }
        String source = getText();
        IGuiTextAreaScriptAccess access = access();
        int cursor = Math.max(0, Math.min(source.length(), access.symebex$cursor()));
        // Searching from cursor-1 includes the character just before the caret, so a caret right
        // after a newline starts a new line.
        int lineStart = source.lastIndexOf('\n', Math.max(0, cursor - 1)) + 1;
        int indentEnd = lineStart;
        // Indentation stops at the cursor, so whitespace after the caret is not copied.
        while (indentEnd < source.length() && indentEnd < cursor
            && (source.charAt(indentEnd) == ' ' || source.charAt(indentEnd) == '\t')) {
            indentEnd++;
        }
        String indent = source.substring(lineStart, indentEnd);
        Optional<ScriptEditorApi.Template> template = ScriptEditorApi.template(new ScriptEditorApi.TemplateRequest(
            language, carrier, hook, source, cursor, indent));
        if (template.isEmpty()) {
            return false;
        }
        ScriptEditorApi.Template value = template.get();
        // Collapsing the selection at the cursor makes addText insert rather than replace a
        // selected range.
        access.symebex$selectionStart(cursor);
        access.symebex$selectionEnd(cursor);
        addText(value.insertText());
        access.symebex$cursor(cursor + value.caret(), false);
        clicked = false;
        // Invalidates the cache so refresh picks up the new text's signature hints, then dismisses
        // so the popup doesn't reopen at the new caret.
        checkedCursor = -1;
        refresh(false);
        dismiss();
        return true;
    }

    /**
     * Asks the completion engine again only when forced or when revision, cursor or text changed.
     * Both new suggestions and hints reset the selection to the top. A non-forced request at the
     * dismissed text and cursor keeps result null, so Escape sticks until the user edits or moves.
     */
    private void refresh(boolean force) {
        int cursor = access().symebex$cursor();
        long revision = ScriptCompletionApi.revision();
        if (!force && revision == checkedRevision && cursor == checkedCursor && getText().equals(checkedText)) {
            return;
        }
        checkedRevision = revision;
        checkedCursor = cursor;
        checkedText = getText();
        selected = 0;
        firstVisible = 0;
        result = ScriptCompletionApi.complete(new ScriptCompletionApi.Request(checkedText, cursor, language, context, hooks, force));
        // Hints are taken before the dismissal check, so signature help survives Escape.
        hints = result.signatures();
        if (!force && cursor == dismissedCursor && checkedText.equals(dismissedText)) {
            result = null;
        }
    }

    /**
     * Handles key presses in order: F4 jumps to the error, and the space key with Screen.m_96637_
     * forces completion when the language supports it. Up, Down, Tab and Escape are consumed only
     * while suggestions exist. Every other key goes to the parent, followed by a second refresh
     * because it may have moved the caret or changed text.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!active || !isEnabled()) {
            return super.m_7933_(keyCode, scanCode, modifiers);
        }
        if (keyCode == GLFW.GLFW_KEY_F4) {
            jumpToError();
            return true;
        }
        if (ScriptCompletionApi.supports(language) && keyCode == GLFW.GLFW_KEY_SPACE && Screen.m_96637_()) {
            refresh(true);
            return true;
        }
        // Refreshing first makes the popup check use suggestions for the current text and caret.
        refresh(false);
        if (result != null && !result.suggestions().isEmpty()) {
            if (keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN) {
                moveSelection(keyCode == GLFW.GLFW_KEY_UP ? -1 : 1);
                return true;
            }
            // Tab accepts only while Screen.m_96638_ is false; otherwise the parent receives it.
            if (keyCode == GLFW.GLFW_KEY_TAB && !Screen.m_96638_()) {
                accept();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                dismiss();
                return true;
            }
        }
        boolean handled = super.m_7933_(keyCode, scanCode, modifiers);
        refresh(false);
        return handled;
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        // Swallows the space character typed with Control so forcing completion doesn't also
        // insert a space.
        if (active && ScriptCompletionApi.supports(language) && character == ' ' && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) {
            return true;
        }
        boolean handled = super.m_5534_(character, modifiers);
        refresh(false);
        return handled;
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        if (referenceHovered) {
            // Scrolls one line per wheel event whatever its size; only the lower bound is clamped
            // here, and drawContainedTooltip clamps the upper one next frame.
            referenceScroll = Math.max(0, referenceScroll - (int) Math.signum(delta));
            return true;
        }
        return super.m_6050_(x, y, delta);
    }

    /**
     * Moves the selection with wraparound and keeps it inside the visible window. With 10
     * suggestions and 6 rows, Up from 0 gives selected 9 and firstVisible 4. Down from 9 gives 0
     * and firstVisible 0. popupRows comes from the last frame, raised to 1 before any draw.
     */
    private void moveSelection(int direction) {
        int size = result.suggestions().size();
        selected = Math.floorMod(selected + direction, size);
        if (selected < firstVisible) {
            firstVisible = selected;
        }
        int rows = Math.max(1, popupRows);
        if (selected >= firstVisible + rows) {
            firstVisible = selected - rows + 1;
        }
        firstVisible = Math.max(0, Math.min(firstVisible, Math.max(0, size - rows)));
    }

    /**
     * Records the caret and text so refresh keeps the popup closed until either one changes.
     */
    private void dismiss() {
        dismissedCursor = access().symebex$cursor();
        dismissedText = getText();
        result = null;
    }

    /**
     * Replaces the suggestion's start to end range by selecting it and inserting, then places the
     * caret relative to start. With start 10, end 13, and caret 8, the cursor ends at 18. It then
     * dismisses, as template insertion does.
     */
    private void accept() {
        if (result == null || result.suggestions().isEmpty()) {
            return;
        }
        ScriptCompletionApi.Suggestion entry = result.suggestions().get(selected);
        IGuiTextAreaScriptAccess access = access();
        access.symebex$cursor(entry.start(), false);
        access.symebex$selectionStart(entry.start());
        access.symebex$selectionEnd(entry.end());
        addText(entry.insertText());
        access.symebex$cursor(entry.start() + entry.caret(), false);
        clicked = false;
        checkedCursor = -1;
        refresh(false);
        dismiss();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A left click inside the popup drawn last frame picks a row. With popupY 100 and the
        // click at y 125, the row is 2; with firstVisible 3, selected becomes 5, capped at the
        // last suggestion.
        if (button == 0 && result != null && popupRows > 0
            && mouseX >= popupX && mouseX < popupX + popupWidth
            && mouseY >= popupY && mouseY < popupY + popupRows * POPUP_ROW_HEIGHT) {
            selected = Math.min(firstVisible + (int) (mouseY - popupY) / POPUP_ROW_HEIGHT, result.suggestions().size() - 1);
            accept();
            return true;
        }
        boolean handled = super.m_6375_(mouseX, mouseY, button);
        // Any other click may move the caret, so the completion cache is invalidated.
        checkedCursor = -1;
        return handled;
    }

    /**
     * A runtime error for the owner wins only while it matches the current text; otherwise the
     * first static finding is used, which may be null.
     */
    private ScriptDiagnostic diagnostic() {
        ScriptDiagnostic runtime = ScriptDiagnostics.get(owner);
        return runtime != null && runtime.matches(getText()) ? runtime : staticDiagnostic;
    }

    /**
     * Runs the static check on a snapshot of the text and stores findings and provider runs. The
     * status text takes, in order: failed provider, unchecked with only legacy providers, skipped,
     * clear, then the counts summary. The color follows the worst severity found. Clearing marked
     * forces markError to repaint on the next frame.
     */
    public void simpleCheck() {
        staticText = getText();
        ScriptDiagnostics.StaticReport report =
            ScriptDiagnostics.checkStaticReport(owner, staticText, language, Set.copyOf(hooks));
        staticDiagnostics = report.findings();
        checkRuns = report.providers();
        staticDiagnostic = staticDiagnostics.isEmpty() ? null : staticDiagnostics.get(0);
        long errors = staticDiagnostics.stream().filter(d -> d.severity == ScriptDiagnostic.Severity.ERROR).count();
        long warnings = staticDiagnostics.stream().filter(d -> d.severity == ScriptDiagnostic.Severity.WARN).count();
        long infos = staticDiagnostics.stream().filter(d -> d.severity == ScriptDiagnostic.Severity.INFO).count();
        boolean failed = checkRuns.stream().anyMatch(run -> run.state() == ScriptCheckApi.CheckState.FAILED);
        boolean checked = report.builtinChecked()
            || checkRuns.stream().anyMatch(run -> run.state() == ScriptCheckApi.CheckState.CHECKED);
        boolean legacy = checkRuns.stream()
            .anyMatch(run -> run.state() == ScriptCheckApi.CheckState.LEGACY_UNDECLARED);
        checkStatus = failed
            ? I18n.m_118938_("symebex.script.check_failed")
            : !checked && legacy ? I18n.m_118938_("symebex.script.check_legacy")
            : !checked ? I18n.m_118938_("symebex.script.check_skipped")
            : staticDiagnostics.isEmpty()
            ? I18n.m_118938_("symebex.script.check_clear")
            : I18n.m_118938_("symebex.script.check_summary", errors, warnings, infos);
        statusColor = errors > 0 ? 0xFFFF6666 : warnings > 0 ? 0xFFFFD45A
            : infos > 0 ? 0xFF70B8FF : 0xFFA0BBC6;
        marked = null;
    }

    private void markError() {
        // Any edit since the last check discards the static report, so stale findings are never
        // painted.
        if (staticText != null && !getText().equals(staticText)) {
            staticText = null;
            staticDiagnostic = null;
            staticDiagnostics = Collections.emptyList();
            checkStatus = "";
            marked = null;
        }
        ScriptDiagnostic runtime = ScriptDiagnostics.get(owner);
        TextContainer container = access().symebex$container();
        if (container == marked && runtime == markedRuntime && staticDiagnostics == markedWarnings) {
            return;
        }
        marked = container;
        markedRuntime = runtime;
        markedWarnings = staticDiagnostics;
        // Rebuilds from scratch: parent code formatting, then optional highlighter tokens at
        // priority 10, then findings at 80 to 100, then the runtime error line at 100.
        container.makeup.clear();
        container.formatCodeText();
        // The built-in formatting is wiped and replaced when the language has its own highlighter
        // or does not use the built-in checks.
        if (ScriptEditorApi.hasHighlighter(language) || !ScriptCompletionApi.usesBuiltinChecks(language)) {
            container.makeup.clear();
            for (ScriptEditorApi.TokenSpan token : ScriptEditorApi.highlight(
                new ScriptEditorApi.TextRequest(getText(), language, carrier))) {
                char color = switch (token.kind()) {
                    case KEYWORD -> 'b';
                    case STRING -> 'a';
                    case NUMBER -> 'd';
                    case COMMENT -> '8';
                    case TYPE -> '3';
                    case FUNCTION -> '6';
                    case DEFAULT -> 'f';
                };
                container.addMakeUp(token.start(), token.end(), color, 10);
            }
        }
        // Starts from the check summary; runtime error messages below overwrite it.
        status = checkStatus;
        for (ScriptDiagnostic diagnostic : staticDiagnostics) {
            // Columns are 1-based and clamped to the line. For a line spanning 40 to 60, column 5
            // with length 10 marks 44 to 54, and length 30 stops at 60. A negative range start
            // means the line does not exist, so that finding is skipped.
            int[] range = ScriptDiagnostic.range(getText(), diagnostic.line);
            if (range[0] < 0) {
                continue;
            }
            int start = Math.min(range[1], range[0] + Math.max(0, diagnostic.column - 1));
            int end = Math.min(range[1], start + diagnostic.length);
            char color = switch (diagnostic.severity) {
                case ERROR -> 'c';
                case WARN -> 'e';
                case INFO -> 'b';
            };
            int priority = switch (diagnostic.severity) {
                case ERROR -> 100;
                case WARN -> 90;
                case INFO -> 80;
            };
            // Skips empty spans, such as length 0 or a column past the line end.
            if (end > start) {
                container.addMakeUp(start, end, color, priority);
            }
        }
        if (runtime == null) {
            return;
        }
        // A runtime error recorded against different text only changes the status; nothing is
        // highlighted.
        if (!runtime.matches(getText())) {
            status = I18n.m_118938_("symebex.script.error_stale");
            statusColor = 0xFFFF6666;
            return;
        }
        statusColor = 0xFFFF6666;
        int[] range = ScriptDiagnostic.range(getText(), runtime.line);
        if (range[0] < 0 || runtime.line == 0) {
            status = I18n.m_118938_("symebex.script.error_external");
            return;
        }
        status = I18n.m_118938_("symebex.script.error_line", runtime.line);
        if (range[1] > range[0]) {
            container.addMakeUp(range[0], range[1], 'c', 100);
        }
        if (!jumped) {
            jumpToError();
            jumped = true;
        }
    }

    /**
     * Moves the cursor to the start of the diagnostic's line and scrolls so that line sits two
     * rows below the top. The scroll is clamped to the last full page: with 50 lines and 20
     * visible, row 10 scrolls to 8 and row 45 to 30. Rows' start and end offsets are read by
     * reflection, and a reflection failure leaves the scroll unchanged.
     */
    private void jumpToError() {
        ScriptDiagnostic diagnostic = diagnostic();
        if (diagnostic == null || !diagnostic.matches(getText())) {
            return;
        }
        int[] range = ScriptDiagnostic.range(getText(), diagnostic.line);
        if (range[0] < 0) {
            return;
        }
        IGuiTextAreaScriptAccess access = access();
        access.symebex$cursor(range[0], false);
        TextContainer container = access.symebex$container();
        try {
            for (int index = 0; index < container.lines.size(); index++) {
                Object row = container.lines.get(index);
                Field start = row.getClass().getDeclaredField("start");
                Field end = row.getClass().getDeclaredField("end");
                start.setAccessible(true);
                end.setAccessible(true);
                if (range[0] >= start.getInt(row) && range[0] < end.getInt(row)) {
                    access.symebex$scroll(Math.max(0, Math.min(index - 2, container.linesCount - container.visibleLines)));
                    return;
                }
            }
        } catch (ReflectiveOperationException ignored) {
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!visible) {
            return;
        }
        // Marking runs before the parent draws so this frame shows current spans; refresh runs
        // afterwards for the popup.
        markError();
        super.render(graphics, mouseX, mouseY);
        refresh(false);
        Font font = font();
        String help = completionHelp();
        // The first line shows the editor problem, then status, then help; the second line shows
        // the completion error, then the first hint, then help when the first line showed status.
        String firstLine = !editorProblem.isEmpty() ? I18n.m_118938_(editorProblem)
            : status.isEmpty() ? help : status;
        int statusWidth = width;
        graphics.m_280056_(font, font.m_92834_(firstLine, statusWidth), x, y + height + 3, status.isEmpty() ? 0xFF202020 : statusColor, false);
        String detail = result != null && !result.error().isEmpty() ? result.error()
            : hints.isEmpty() ? (status.isEmpty() ? "" : help) : hints.get(0);
        graphics.m_280056_(font, font.m_92834_(detail, statusWidth), x, y + height + 14, 0xFF202020, false);
        // Reset before drawing so the click handler and wheel see only what this frame drew.
        popupRows = 0;
        referenceHovered = false;
        if (active && result != null && !result.suggestions().isEmpty()) {
            drawPopup(graphics, mouseX, mouseY);
        }
        drawStatusTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Help text from the language profile is translated when it is a known key, else shown as is;
     * without a profile the JavaScript help key is used.
     */
    private String completionHelp() {
        ScriptCompletionApi.Language profile = ScriptCompletionApi.language(language);
        if (profile != null && !profile.helpText().isEmpty()) {
            String text = profile.helpText();
            return I18n.m_118936_(text) ? I18n.m_118938_(text) : text;
        }
        return I18n.m_118938_(profile == null
            ? "symebex.script.completion_js" : "symebex.script.completion_help");
    }

    /**
     * Hovering the 24 pixels under the text shows a tooltip. The upper 12 pixels with a diagnostic
     * list status, the runtime message and every finding. Elsewhere the tooltip lists help,
     * completion error, check status and hints. It is anchored 4 pixels above the text bottom and
     * grows upward.
     */
    private void drawStatusTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (mouseX < x || mouseX >= x + width
            || mouseY < y + height || mouseY >= y + height + 24) {
            return;
        }
        List<String> lines = new ArrayList<>();
        ScriptDiagnostic diagnostic = diagnostic();
        if (diagnostic != null && mouseY < y + height + 12) {
            if (!status.isEmpty()) {
                lines.add(status);
            }
            // A diagnostic other than staticDiagnostic is the runtime one; the first static
            // finding already appears in the loop below.
            if (diagnostic != null && diagnostic != staticDiagnostic) {
                lines.add(diagnostic.message);
            }
            for (ScriptDiagnostic item : staticDiagnostics) {
                lines.add(warning(item));
            }
        } else {
            lines.add(completionHelp());
            if (result != null && !result.error().isEmpty()) {
                lines.add(result.error());
            }
            if (!checkStatus.isEmpty()) {
                lines.add(checkStatus);
            }
            lines.addAll(hints);
        }
        if (!lines.isEmpty()) {
            drawContainedTooltip(graphics, String.join("\n", lines), y + height - 4);
        }
    }

    /**
     * Builds a severity label plus the finding's hint key formatted with its line and subject.
     */
    private static String warning(ScriptDiagnostic diagnostic) {
        String severity = switch (diagnostic.severity) {
            case ERROR -> I18n.m_118938_("symebex.script.severity.error");
            case WARN -> I18n.m_118938_("symebex.script.severity.warn");
            case INFO -> I18n.m_118938_("symebex.script.severity.info");
        };
        return severity + ": " + I18n.m_118938_(diagnostic.hintKey,
            diagnostic.line, diagnostic.subject);
    }

    private void drawPopup(GuiGraphics graphics, int mouseX, int mouseY) {
        // Rows must leave 36 pixels of the text area free: height 152 gives (152-36)/12 = 9,
        // capped to 6; height 60 gives 2.
        int maxRows = Math.max(1, Math.min(POPUP_ROWS, (height - 36) / POPUP_ROW_HEIGHT));
        // The suggestion list may have shrunk since firstVisible was set, so it is clamped again.
        firstVisible = Math.max(0, Math.min(firstVisible, Math.max(0, result.suggestions().size() - maxRows)));
        popupRows = Math.min(maxRows, result.suggestions().size() - firstVisible);
        popupWidth = Math.min(width - 4, 330);
        // Anchored 2 pixels inside the bottom-right corner of the text area, at most 330 wide.
        popupX = x + width - popupWidth - 2;
        popupY = y + height - popupRows * POPUP_ROW_HEIGHT - 2;
        graphics.m_280509_(popupX - 1, popupY - 1, popupX + popupWidth + 1, popupY + popupRows * POPUP_ROW_HEIGHT + 1, 0xFF547689);
        graphics.m_280509_(popupX, popupY, popupX + popupWidth, popupY + popupRows * POPUP_ROW_HEIGHT, 0xFA15222C);
        for (int row = 0; row < popupRows; row++) {
            int index = firstVisible + row;
            if (index == selected) {
                graphics.m_280509_(popupX, popupY + row * POPUP_ROW_HEIGHT, popupX + popupWidth,
                    popupY + (row + 1) * POPUP_ROW_HEIGHT, 0xFF304B5B);
            }
            ScriptCompletionApi.Suggestion entry = result.suggestions().get(index);
            graphics.m_280056_(font(), font().m_92834_(entry.label(), popupWidth - 6), popupX + 3,
                popupY + row * POPUP_ROW_HEIGHT + 2, 0xFFFFE1A0, false);
        }
        if (mouseX >= popupX && mouseX < popupX + popupWidth
            && mouseY >= popupY && mouseY < popupY + popupRows * POPUP_ROW_HEIGHT) {
            // The hover row is below popupRows, so the index stays inside the list.
            int index = firstVisible + (mouseY - popupY) / POPUP_ROW_HEIGHT;
            ScriptCompletionApi.Suggestion entry = result.suggestions().get(index);
            drawContainedTooltip(graphics, entry.detail().isEmpty() ? entry.label() : entry.detail(), popupY - 3);
        }
    }

    /**
     * Wraps text to the area width minus 12 and shows as many rows as fit between the bottom edge
     * and max(4, y) plus 8. For example, bottom 150 and y 20 leave 122 pixels. New text resets the
     * scroll to the top. The box is right-aligned to the area and kept inside the window. It is
     * drawn at z 400 so it covers the text, with a bar when lines exceed rows.
     */
    private void drawContainedTooltip(GuiGraphics graphics, String text, int bottom) {
        referenceHovered = true;
        if (!text.equals(referenceText)) {
            referenceText = text;
            referenceScroll = 0;
        }
        List<FormattedCharSequence> lines = font().m_92923_(Component.m_237113_(text), width - 12);
        int size = lines.size();
        int available = bottom - Math.max(4, y) - 8;
        referenceRows = Math.max(1, Math.min(size, available / font().f_92809_));
        // Clamping here bounds the wheel scroll so the rows drawn below never index past the
        // wrapped lines.
        referenceScroll = Math.min(referenceScroll, Math.max(0, lines.size() - referenceRows));
        int boxWidth = 0;
        for (FormattedCharSequence line : lines) {
            boxWidth = Math.max(boxWidth, font().m_92724_(line));
        }
        int boxHeight = referenceRows * font().f_92809_ + 8;
        int boxTop = bottom - boxHeight;
        int boxLeft = Math.max(4, Math.min(
            x + width - boxWidth - 8,
            Minecraft.m_91087_().m_91268_().m_85445_() - boxWidth - 12));
        // The pose push must stay paired with the pop at the end so the z offset doesn't leak into
        // later drawing.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0, 0, 400);
        graphics.m_280509_(boxLeft, boxTop, boxLeft + boxWidth + 8,
            boxTop + boxHeight, 0xFF181818);
        for (int row = 0; row < referenceRows; row++) {
            graphics.m_280649_(font(), lines.get(referenceScroll + row),
                boxLeft + 4, boxTop + 4 + row * font().f_92809_, 0xFFF0F0F0, false);
        }
        if (lines.size() > referenceRows) {
            graphics.m_280509_(boxLeft + boxWidth + 6, boxTop + 4,
                boxLeft + boxWidth + 8, boxTop + boxHeight - 4, 0xFFAAAAAA);
        }
        graphics.m_280168_().m_85849_();
    }
}
