/*
 * Keeps a client-side registry of editor actions that other code contributes under namespaced ids,
 * and builds the action list for one editor placement on demand. Registration and removal are
 * synchronized and swap in a new immutable map. The lookup reads that map without locking, sorts
 * it by id, and asks each matching entry's visibility test and factory for actions. Any
 * contribution that throws is skipped. Only the short exception class name is kept, in a bounded
 * failure map that is cleared for an id when it later succeeds or is registered or removed again.
 */
package top.symebex.api.script.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import noppes.npcs.shared.client.gui.components.GuiBasic;

import top.symebex.api.script.ScriptPageApi;

@OnlyIn(Dist.CLIENT)
public final class ScriptEditorClientApi {
    public enum Placement { /** 语言工具行动作 */ LANGUAGE_ACTION, /** 侧边图标动作 */ SIDEBAR_ACTION }

    public record Area(int x, int y, int width, int height) {}
    public record EditorContext(ScriptPageApi.Carrier carrier, String defaultLanguage, String overrideLanguage, String effectiveLanguage,
                                List<ScriptPageApi.HookDescriptor> hooks) {
        /**
         * Null carrier and language strings are normalized to UNKNOWN and the empty string. The
         * hooks list is copied with List.copyOf, so a null list or a null element fails
         * construction.
         */
        public EditorContext { carrier = carrier == null ? ScriptPageApi.Carrier.UNKNOWN : carrier; defaultLanguage = defaultLanguage == null ? "" : defaultLanguage;
            overrideLanguage = overrideLanguage == null ? "" : overrideLanguage; effectiveLanguage = effectiveLanguage == null ? "" : effectiveLanguage; hooks = List.copyOf(hooks); }
    }

    public interface EditorSession {
        /** 当前编辑器上下文 */ EditorContext context();
        /** 源码快照 */ ScriptPageApi.SourceBundle snapshot();
        /** 将 UI 文本写回草稿 */ void flushDraft();
        /** 请求保存，返回请求是否发出 */ boolean requestSave();
        /** 刷新内容视图 */ void refresh();
        /** 打开子窗口 */ void openSubGui(GuiBasic gui);
    }

    public record Action(String label, Consumer<EditorSession> onPress) {
        public Action { Objects.requireNonNull(label, "label"); Objects.requireNonNull(onPress, "onPress"); }
    }
    @FunctionalInterface public interface Visibility { boolean visible(EditorContext context); }
    @FunctionalInterface public interface ActionFactory { List<Action> create(EditorSession session, Area available); }
    private record Registration(Placement placement, Visibility visibility, ActionFactory factory) {}
    /**
     * The id must be namespace:path in lowercase letters, digits, underscore, dot or hyphen. For
     * example mymod:run_tests matches, but MyMod:run or run_tests without a colon is rejected.
     */
    private static final Pattern ID = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_.-]+");
    /**
     * The whole map is replaced on each change and never mutated, so actions() can iterate it
     * without the lock and still see a consistent snapshot.
     */
    private static volatile Map<String, Registration> ACTIONS = Map.of();
    /**
     * This map is concurrent because actions() writes to it without holding the registry lock.
     */
    private static final Map<String, String> FAILURES = new ConcurrentHashMap<>();
    private ScriptEditorClientApi() {}

    public static synchronized void registerAction(String id, Placement placement, Visibility visibility, ActionFactory factory) {
        if (id == null || !ID.matcher(id).matches()) throw new IllegalArgumentException("id");
        Objects.requireNonNull(placement, "placement"); Objects.requireNonNull(visibility, "visibility"); Objects.requireNonNull(factory, "factory");
        // Registering an existing id replaces it. Insertion order does not survive Map.copyOf, so
        // the order callers see comes only from the sort in actions().
        var next = new LinkedHashMap<>(ACTIONS); next.put(id, new Registration(placement, visibility, factory)); ACTIONS = Map.copyOf(next); FAILURES.remove(id);
    }

    public static synchronized void unregisterAction(String id) {
        // A null or unknown id returns quietly, without copying the map or clearing any failure.
        if (id == null || !ACTIONS.containsKey(id)) return;
        var next = new LinkedHashMap<>(ACTIONS); next.remove(id); ACTIONS = Map.copyOf(next); FAILURES.remove(id);
    }

    /** 上一次贡献失败的短类别；成功后随 ID 清除 */ public static String lastFailure(String id) { return FAILURES.getOrDefault(id, ""); }

    /** 枚举某位置的动作；贡献异常隔离并只记录类别 */
    public static List<Action> actions(Placement placement, EditorSession session, Area available) {
        Objects.requireNonNull(placement, "placement"); Objects.requireNonNull(session, "session"); Objects.requireNonNull(available, "available");
        var context = session.context(); var result = new ArrayList<Action>();
        // Sorting by id gives a stable, predictable order even though the snapshot map has no
        // iteration order of its own.
        ACTIONS.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> {
            var registration = entry.getValue();
            if (registration.placement != placement) return;
            try {
                if (!registration.visibility.visible(context)) return;
                // A null list from a factory becomes a NullPointerException, which the catch below
                // records like any other failure.
                var produced = Objects.requireNonNull(registration.factory.create(session, available), "actions");
                produced.forEach(action -> result.add(Objects.requireNonNull(action, "action")));
                FAILURES.remove(entry.getKey());
            } catch (RuntimeException | LinkageError failure) {
                // The failure map is capped at 128 ids. A new id arriving when it is full evicts
                // whichever key the concurrent map yields first, which is not necessarily the
                // oldest. A failure such as a NullPointerException is stored as just that simple
                // name.
                if (FAILURES.size() >= 128 && !FAILURES.containsKey(entry.getKey())) FAILURES.keySet().stream().findFirst().ifPresent(FAILURES::remove);
                FAILURES.put(entry.getKey(), failure.getClass().getSimpleName());
            }
        });
        // The returned list is immutable, so callers cannot change the collected actions.
        return List.copyOf(result);
    }
}
