/*
 * Keeps colour and bold, underline and italic styles for a plain string in a separate
 * "start,end,rgb,flags;..." list instead of inline § codes. parse and serialize convert between
 * that string and Span lists. apply cuts the text at every span edge and at both selection edges,
 * works out each piece's style, and joins equal neighbours back into spans. fromLegacy and
 * cleanLegacy move old § codes out of NBT text into this form. colorAt lets a later covering span
 * override an earlier colour, while flagsAt ORs every covering span, so list order changes colour
 * only.
 */
package top.symebex.transport;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;

/**
 * 公告(Desc)与站点名(TabText)的染色/格式方案。
 *
 * <p>颜色与格式不写成字符流里的 §码，而是一份独立的区间样式表，按原字串（int 索引）存成串：{@code "s,e,rgb,flags;..."}。
 * flags: bit0=粗体 bit1=下划线 bit2=斜体。rgb=-1 表示该区间无自定义颜色；rgb=-1 且 flags=0 的区间不保存。
 */
public final class TransportSpans {
    /**
     * Bits combine with OR; for example bold plus italic is 5.
     */
    public static final int FLAG_BOLD = 1;
    public static final int FLAG_UNDERLINE = 2;
    public static final int FLAG_ITALIC = 4;
    /** 「清空颜色」：应用时 rgb 传该值，选区颜色清为 -1（无自定义颜色）。 */
    public static final int CLEAR_COLOR = -2;

    /** 一段原字串(start 含, end 不含) 区间的样式；rgb=-1 表示该区间无自定义颜色（flags 仍可生效）。 */
    public static final class Span {
        /**
         * Fields are public and mutable; the private apply lengthens the last span's end in place
         * when it merges pieces.
         */
        public int start;
        public int end;
        public int rgb;   // 0xRRGGBB 或 -1
        public int flags; // FLAG_*

        public Span(int start, int end, int rgb, int flags) {
            this.start = start;
            this.end = end;
            this.rgb = rgb;
            this.flags = flags;
        }
    }

    private TransportSpans() {
    }

    /** 解析样式表串为区间列表；非法段被跳过。 */
    public static List<Span> parse(String raw) {
        List<Span> out = new ArrayList<Span>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String part : raw.split(";")) {
            if (part.isEmpty()) {
                continue;
            }
            String[] f = part.split(",");
            if (f.length < 4) {
                continue;
            }
            try {
                int s = Integer.parseInt(f[0].trim());
                int e = Integer.parseInt(f[1].trim());
                int c = Integer.parseInt(f[2].trim());
                int fl = Integer.parseInt(f[3].trim());
                // Zero-length and reversed spans are discarded, but a negative start is kept as it
                // is.
                if (e > s) {
                    out.add(new Span(s, e, c, fl));
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return out;
    }

    /** 区间列表 → 样式表串（按出现顺序）。 */
    public static String serialize(List<Span> spans) {
        if (spans == null || spans.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Span s : spans) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            // Spans are written unfiltered and in list order, so the colour precedence seen by
            // colorAt survives a parse round trip.
            sb.append(s.start).append(',').append(s.end).append(',').append(s.rgb).append(',').append(s.flags);
        }
        return sb.toString();
    }

    /**
     * 把 [selStart,selEnd) 整段设为指定颜色/格式，返回新的样式表串。
     * toggle 且 newFlags=0：清除选区全部样式；toggle 且选区已全部带有 newFlags：移除这些格式位，否则添加。
     */
    public static String apply(String raw, int selStart, int selEnd, int rgb, int newFlags, boolean toggle) {
        // A negative start is clamped to 0. An empty or reversed selection returns the input
        // unchanged, with null turned into "".
        int s = Math.max(0, selStart);
        if (selEnd <= s) {
            return raw == null ? "" : raw;
        }
        List<Span> spans = parse(raw);
        List<Span> next = apply(spans, rgb, s, selEnd, newFlags, toggle);
        return serialize(next);
    }

    private static List<Span> apply(List<Span> spans, int rgb, int selStart, int selEnd, int newFlags, boolean toggle) {
        // The bounds are 0, both selection edges and every span edge, sorted with duplicates
        // removed. Between two neighbouring bounds the style is constant, so each piece is judged
        // at its left edge.
        TreeSet<Integer> bounds = new TreeSet<Integer>();
        bounds.add(0);
        bounds.add(selStart);
        bounds.add(selEnd);
        for (Span sp : spans) {
            bounds.add(Math.max(0, sp.start));
            bounds.add(Math.max(0, sp.end));
        }
        // Removing bits applies only if every piece inside the selection already has all requested
        // bits. For example, with selection 0..4 and bold only on 0..2, the piece at 2 lacks bold,
        // so the whole selection becomes bold instead.
        boolean removeFlag = toggle && newFlags != 0;
        if (removeFlag) {
            for (int b : bounds) {
                // The bound equal to selEnd starts a piece outside the selection, so it is not
                // checked.
                if (b < selStart || b >= selEnd) {
                    continue;
                }
                if ((flagsAt(spans, b) & newFlags) != newFlags) {
                    removeFlag = false;
                    break;
                }
            }
        }
        List<Span> next = new ArrayList<Span>();
        Integer prev = null;
        for (int b : bounds) {
            if (prev == null) {
                prev = b;
                continue;
            }
            if (b > prev) {
                // The colour comes from the old spans with a default of -1, so a piece with no
                // coloured span stays uncoloured.
                int colorAt = colorAt(spans, prev, -1);
                int flagsAt = flagsAt(spans, prev);
                // Both selection edges are bounds, so a piece is either wholly inside or wholly
                // outside the selection.
                boolean inSel = prev >= selStart && prev < selEnd;
                if (inSel) {
                    // A toggle with newFlags 0 wipes colour and flags whatever rgb is.
                    if (toggle && newFlags == 0) {
                        colorAt = -1;
                        flagsAt = 0;
                    } else {
                        // A non-negative rgb is masked to 24 bits. CLEAR_COLOR resets the colour,
                        // and any other negative value, such as -1, keeps the existing colour.
                        // Without toggle the flags are always added.
                        if (rgb >= 0) {
                            colorAt = rgb & 0xFFFFFF;
                        } else if (rgb == CLEAR_COLOR) {
                            colorAt = -1;
                        }
                        flagsAt = removeFlag ? flagsAt & ~newFlags : flagsAt | newFlags;
                    }
                }
                // Unstyled pieces are dropped, leaving gaps. Kept pieces are merged with the
                // previous span when they touch it and match its style, so the result is sorted
                // and free of overlaps.
                if (colorAt >= 0 || flagsAt != 0) {
                    Span last = next.isEmpty() ? null : next.get(next.size() - 1);
                    if (last != null && last.end == prev && last.rgb == colorAt && last.flags == flagsAt) {
                        last.end = b;
                    } else {
                        next.add(new Span(prev, b, colorAt, flagsAt));
                    }
                }
            }
            prev = b;
        }
        return next;
    }

    /**
     * 把旧存档/NBT 里已有的 §码串拆成「纯文本 + 样式表」。
     *
     * @return [纯文本, 样式表串]；无需迁移时纯文本即原文、样式表为空
     */
    public static String[] fromLegacy(String text) {
        // A null input gives ["", ""] and an empty input gives ["", ""].
        if (text == null || text.isEmpty()) {
            return new String[]{text == null ? "" : text, ""};
        }
        if (text.indexOf('§') < 0) {
            return new String[]{text, ""};
        }
        // §x hex colour (14 chars), §0-§f colours, §r reset, §l, §n and §o (any case) each record an event at the current
        // plain-text index. Example: "§lAB§rC" gives "ABC" and "0,2,-1,1".
        StringBuilder clean = new StringBuilder();
        List<int[]> events = new ArrayList<int[]>(); // [cleanStart, rgbOrMinus1, flags]
        int curColor = -1;
        int curFlags = 0;
        for (int i = 0, n = text.length(); i < n; i++) {
            char c = text.charAt(i);
            // A § as the last character fails this test and is kept as plain text.
            if (c == '§' && i + 1 < n) {
                char k = Character.toLowerCase(text.charAt(i + 1));
                int[] hex = null;
                // The loop's i++ plus these 13 skip all 14 characters of §x§R§R§G§G§B§B. Unlike
                // §0-§f, a hex colour keeps the current flags.
                if (k == 'x' && (hex = parseHexColor(text, i)) != null) {
                    curColor = hex[0];
                    i += 13;
                    events.add(new int[]{clean.length(), curColor, curFlags});
                    continue;
                }
                if (k == 'r') {
                    curColor = -1;
                    curFlags = 0;
                } else if ("0123456789abcdef".indexOf(k) >= 0) {
                    curColor = ChatFormatting.getByCode(k).getColor() & 0xFFFFFF;
                    curFlags = 0;
                } else if (k == 'l') {
                    curFlags |= FLAG_BOLD;
                } else if (k == 'n') {
                    curFlags |= FLAG_UNDERLINE;
                } else if (k == 'o') {
                    curFlags |= FLAG_ITALIC;
                } else {
                    // For an unknown code the § is kept as text, and the code letter is handled as
                    // an ordinary character on the next pass.
                    clean.append(c);
                    continue;
                }
                i++;
                events.add(new int[]{clean.length(), curColor, curFlags});
                continue;
            }
            clean.append(c);
        }
        // Each event closes the previous run at its plain-text index. A run is skipped when it has
        // zero length, as with consecutive codes, or no style. For example "§cA§lB" gives 0..1 in
        // the colour of §c and 1..2 in that colour plus bold.
        List<Span> spans = new ArrayList<Span>();
        int start = 0;
        int cRgb = -1;
        int cFlags = 0;
        for (int[] e : events) {
            if (e[0] > start && (cRgb >= 0 || cFlags != 0)) {
                spans.add(new Span(start, e[0], cRgb, cFlags));
            }
            start = e[0];
            cRgb = e[1];
            cFlags = e[2];
        }
        // This closes the run still open at the end of the text.
        if (clean.length() > start && (cRgb >= 0 || cFlags != 0)) {
            spans.add(new Span(start, clean.length(), cRgb, cFlags));
        }
        return new String[]{clean.toString(), serialize(spans)};
    }

    /** 读取原字串 pos 处的遗留颜色/格式码长度（非码返回 0）。 */
    public static int legacyCodeLength(String text, int pos) {
        // Returns 14 for a complete hex sequence and 2 for the same single-letter codes fromLegacy
        // consumes, so a caller can step over codes in the raw string in step with that parser. A
        // §x without six valid digits returns 0.
        if (pos + 1 >= text.length() || text.charAt(pos) != '§') {
            return 0;
        }
        char code = Character.toLowerCase(text.charAt(pos + 1));
        if (code == 'x' && parseHexColor(text, pos) != null) {
            return 14;
        }
        if ("0123456789abcdeflnor".indexOf(code) >= 0) {
            return 2;
        }
        return 0;
    }

    /** 解析 §x§R§R§G§G§B§B 形式的 hex 颜色；返回单元素 rgb 数组或 null。 */
    private static int[] parseHexColor(String text, int pos) {
        // The §x at pos must be followed by six "§<hex digit>" pairs. A missing §, a non-hex digit
        // or too short a string gives null.
        int[] digits = new int[6];
        int p = pos + 2;
        for (int i = 0; i < 6; i++) {
            if (p + 1 >= text.length() || text.charAt(p) != '§') {
                return null;
            }
            int v = Character.digit(text.charAt(p + 1), 16);
            if (v < 0) {
                return null;
            }
            digits[i] = v;
            p += 2;
        }
        // Each digit is one nibble, with the first most significant; for example §x§1§2§3§4§5§6
        // gives 0x123456.
        int rgb = (digits[0] << 20) | (digits[1] << 16) | (digits[2] << 12)
                | (digits[3] << 8) | (digits[4] << 4) | digits[5];
        return new int[]{rgb & 0xFFFFFF};
    }

    /**
     * 就地清理 NBT 里已有的 §码：剥离 Desc / TabText 文本中的颜色/格式码，把样式并入
     * 对应样式表（DescSpans / TabSpans）；无码即跳过。
     */
    public static void cleanLegacy(net.minecraft.nbt.CompoundTag meta) {
        // A null tag is ignored. Each of the two text keys is handled on its own.
        if (meta == null) {
            return;
        }
        cleanKey(meta, "Desc", "DescSpans");
        cleanKey(meta, "TabText", "TabSpans");
    }

    private static void cleanKey(net.minecraft.nbt.CompoundTag meta, String textKey, String spanKey) {
        // A key absent from the tag reads as "", so it has no § and is left untouched.
        String text = meta.getString(textKey);
        if (text.indexOf('§') < 0) {
            return;
        }
        String[] converted = fromLegacy(text);
        meta.putString(textKey, converted[0]);
        // The converted spans go first and the stored spans after, so at overlapping positions
        // colorAt returns the stored colour.
        meta.putString(spanKey, merge(converted[1], meta.getString(spanKey)));
    }

    /** 两份样式表串合并（顺序：converted 在前、已有在后）。 */
    public static String merge(String converted, String existing) {
        // If one side is empty or null, the other side is returned, or "" if both are. parse
        // accepts the ';' used to join them.
        if (converted == null || converted.isEmpty()) {
            return existing == null ? "" : existing;
        }
        if (existing == null || existing.isEmpty()) {
            return converted;
        }
        return converted + ";" + existing;
    }

    /** 区间在原字串某位取色（无区间=dflt）。 */
    public static int colorAt(List<Span> spans, int index, int dflt) {
        // The last covering span with rgb >= 0 wins. A covering span with rgb -1 does not hide an
        // earlier colour. Null spans give dflt.
        int rgb = dflt;
        if (spans != null) {
            for (Span sp : spans) {
                if (index >= sp.start && index < sp.end && sp.rgb >= 0) {
                    rgb = sp.rgb;
                }
            }
        }
        return rgb;
    }

    /** 区间在原字串某位的格式位并集。 */
    public static int flagsAt(List<Span> spans, int index) {
        // Bits only accumulate, so no span can switch one off. This is why apply rebuilds spans
        // that do not overlap.
        int flags = 0;
        if (spans != null) {
            for (Span sp : spans) {
                if (index >= sp.start && index < sp.end) {
                    flags |= sp.flags;
                }
            }
        }
        return flags;
    }
}
