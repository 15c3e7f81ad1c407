package top.symebex.client.gui;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiWrapper;

/**
 * Shared click feedback for GUI buttons. A freshly clicked button of our own GUIs is
 * rendered lowered by 1px and its click is deferred by 40ms; finish() executes the
 * action once the delay elapsed and the button is still present.
 */
public final class ButtonFeedback {
    /** Delay before a deferred click is executed. */
    private static final long DELAY_MS = 40;

    /**
     * State captured when a click is armed; finish() compares the live GUI against it, so a click
     * never fires into a different screen or a rebuilt button list.
     */
    private static final class Press {
        /** The screen current when armed; anything else at fire time drops the entry. */
        final Screen screen = Minecraft.getInstance().screen;
        /** The npcbuttons map the armed button belonged to (GuiButtonNop only): if the map
         * was replaced, the entry is dead even if its widget still exists. */
        final Object generation;
        final Runnable action;
        final long until;
        /** Widget render depth: nested draws keep the push/pop balanced. */
        int renderDepth;

        Press(AbstractWidget button, Runnable action) {
            // Stays null for other widgets. finish() compares it by identity, so any replacement
            // of the map kills the entry even when the widget still exists.
            this.generation = button instanceof GuiButtonNop b ? b.gui.getWrapper().npcbuttons : null;
            this.action = action;
            // Absolute deadline. Armed at 1000 ms, it fires on the first finish(null) with now >=
            // 1040.
            this.until = Util.getMillis() + DELAY_MS;
        }
    }

    /** Armed-but-unfired clicks, one per button (a second click collapses into the first). */
    private static final Map<AbstractWidget, Press> presses = new IdentityHashMap<>();

    /** Press currently executing inside finish(); defer() must pass it through instead of
     * re-arming, or the action would be deferred again. */
    private static AbstractWidget executing;

    private ButtonFeedback() {
    }

    /** True when the object's class is ours. */
    public static boolean ownClass(Object object) {
        // Checks the runtime class name by prefix, so a subclass declared in another package
        // counts as foreign.
        String name = object.getClass().getName();
        return name.startsWith("noppes.npcs.")
                || name.startsWith("top.symebex.")
                || name.startsWith("bin.cnpcplus.");
    }

    /** A GuiButtonNop is ours when both it and the gui it lives in belong to us. */
    public static boolean owns(GuiButtonNop button) {
        return ownClass(button) && button.gui != null && ownClass(button.gui);
    }

    /** Arms the button for deferred execution. Returns false when it's not ours to
     * intercept: the button currently executing, foreign classes, or a current screen
     * that isn't our own. */
    public static boolean defer(AbstractWidget button, Runnable action) {
        // A fired PressButton re-enters onPress; returning false here lets its real action run
        // instead of arming again.
        if (button == executing || !ownClass(button)) {
            return false;
        }
        if (button instanceof GuiButtonNop b && !owns(b)) {
            return false;
        }
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null || !ownClass(screen)) {
            return false;
        }
        // Only arm a button that is currently usable; the click is swallowed either way.
        if (button.active && button.visible
                && (!(button instanceof GuiButtonNop nop) || (nop.shown && !nop.gui.hasSubGui()))) {
            // putIfAbsent keeps the first deadline, so repeated clicks never push the firing time
            // back.
            presses.putIfAbsent(button, new Press(button, action));
        }
        // True even when nothing was armed, so a click on an inactive or hidden button of ours is
        // swallowed.
        return true;
    }

    /**
     * Runs every armed action whose delay elapsed, re-validating its target first.
     */
    public static void tick() {
        finish(null);
    }

    /**
     * Execution point. With a null wrapper only due entries run; with a wrapper, every
     * entry of a GuiButtonNop belonging to that wrapper runs immediately if still present.
     */
    public static void finish(GuiWrapper closing) {
        long now = Util.getMillis();
        // Iterates a copy because entries are removed inside the loop and actions may arm other
        // buttons.
        for (Map.Entry<AbstractWidget, Press> entry : List.copyOf(presses.entrySet())) {
            AbstractWidget button = entry.getKey();
            // A closing pass leaves widgets that belong elsewhere, and plain widgets, in the map
            // untouched.
            if (closing != null
                    && (!(button instanceof GuiButtonNop b) || b.gui.getWrapper() != closing)) {
                continue;
            }
            Press press = entry.getValue();
            boolean present = Minecraft.getInstance().screen == press.screen
                    && button.active && button.visible;
            if (button instanceof GuiButtonNop nop) {
                present &= !nop.gui.hasSubGui()
                        && nop.gui.getWrapper().npcbuttons == press.generation;
            } else if (button instanceof PressButton) {
                // Rebuilt screens create new widget instances, so the old instance is no longer
                // among the children.
                present &= press.screen.children().contains(button);
            }
            if (!present) {
                // Screen swapped or widget removed: the click target is gone.
                presses.remove(button);
                continue;
            }
            // A closing pass ignores the deadline, so the click is not lost when the wrapper goes
            // away.
            if (closing == null && now < press.until) {
                continue;
            }
            // Removed before running, so pressed() is false during the action and a re-entrant
            // onPress is not swallowed.
            presses.remove(button);
            executing = button;
            try {
                press.action.run();
            } finally {
                executing = null;
            }
        }
    }

    /** Whether the button is waiting out its delay. */
    public static boolean pressed(AbstractWidget button) {
        return presses.containsKey(button);
    }

    /**
     * Moves the widget one pixel down while it is pressed. No-op for buttons that
     * aren't pressed.
     */
    public static void begin(AbstractWidget button, GuiGraphics graphics) {
        Press press = presses.get(button);
        // Only the outermost begin pushes the pose; nested renders of the same widget just count
        // depth.
        if (press == null || press.renderDepth++ != 0) {
            return;
        }
        graphics.pose().pushPose();
        graphics.pose().translate(0.0f, 1.0f, 0.0f);
    }

    public static void end(AbstractWidget button, GuiGraphics graphics) {
        Press press = presses.get(button);
        // Pops only when depth returns to 0, matching the single push in begin.
        if (press == null || --press.renderDepth != 0) {
            return;
        }
        // The bevel is drawn after the pop, so it sits on the unshifted frame while the contents
        // appear lowered.
        graphics.pose().popPose();
        int x = button.getX();
        int y = button.getY();
        int w = button.getWidth();
        int h = button.getHeight();
        // Sunken bevel over the button's frame.
        graphics.hLine(x, x + w - 1, y, 0xFF373737);
        graphics.vLine(x, y, y + h - 1, 0xFF373737);
        graphics.hLine(x + 1, x + w - 2, y + 1, 0xFF666666);
        graphics.hLine(x + 1, x + w - 1, y + h - 1, 0xFFEEEEEE);
        graphics.vLine(x + w - 1, y + 1, y + h - 1, 0xFFEEEEEE);
    }
}
