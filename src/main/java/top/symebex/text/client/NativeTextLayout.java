/*
 * Lays out a CustomNPCs text box with wrapping from StyledText instead of the box's own wrapping,
 * and maps a mouse position to a character index. lines wraps the owner's text to the given width
 * and turns each wrapped line into the container's private LineData type through a reflected
 * constructor. That constructor is looked up once, when the class loads. selectionPos works on one
 * row of those lines to place the caret.
 */
package top.symebex.text.client;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import noppes.npcs.shared.client.gui.components.TextContainer;
import noppes.npcs.shared.client.util.TrueTypeFont;

import top.symebex.text.StyledText;

public final class NativeTextLayout {
	/**
	 * Resolved once; a changed LineData signature fails class initialisation instead of each
	 * layout call.
	 */
	private static final Constructor<?> LINE = lineConstructor();
	private NativeTextLayout() { }

	private static Constructor<?> lineConstructor() {
		try {
			var c = Class.forName("noppes.npcs.shared.client.gui.components.TextContainer$LineData")
				.getDeclaredConstructor(TextContainer.class, String.class, int.class, int.class);
			c.setAccessible(true); return c;
		} catch (ReflectiveOperationException e) { throw new IllegalStateException("CNPC text line signature changed", e); }
	}

	public static List<Object> lines(TextContainer owner, TrueTypeFont font, int textWidth) {
		// Ten pixels are kept back from the width, and the width never drops below 1 so wrapping
		// always has room.
		var wrapped = new StyledText(owner.text, "").lines(Math.max(1, textWidth - 10), part -> font.width(part.getString()));
		var out = new ArrayList<Object>(wrapped.size());
		try {
			for (int i = 0; i < wrapped.size(); i++) {
				var l = wrapped.get(i);
				// Each line ends where the next one starts, and the last one ends one past the
				// text length. For example, two lines starting at 0 and 6 in an 11-character text
				// get ranges 0–6 and 6–12.
				int end = i + 1 < wrapped.size() ? wrapped.get(i + 1).start() : owner.text.length() + 1;
				out.add(LINE.newInstance(owner, l.component().getString(), l.start(), end));
			}
			return out;
		} catch (ReflectiveOperationException e) { throw new IllegalStateException("Cannot create CNPC text line", e); }
	}

	public static int selectionPos(String row, int line, double mouseX, TrueTypeFont font) {
		for (int i = 0, c = 0; i < row.length(); ) {
			int n = i + Character.charCount(row.codePointAt(i));
			int w = font.width(row.substring(0, n));
			// Stepping by code point keeps surrogate pairs whole. A click left of a glyph's middle
			// lands before it: if the first glyph spans 0–6, mouseX 2 returns line, and mouseX 4
			// moves on to the next glyph.
			double mid = (c + w) / 2.0;
			if (mouseX < mid) return line + i;
			c = w; i = n;
		}
		return line + row.length();
	}
}
