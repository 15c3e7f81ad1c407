/*
 * Exposes a text area's container, scroll position, selection anchor and cursor, error highlight,
 * mouse-to-index lookup and selection setter, so that code outside the area can read and drive its
 * selection.
 */
package top.symebex.transport.client;

import noppes.npcs.shared.client.gui.components.TextContainer;

/**
 * GuiNpcTextArea 的选区读写访问：文本容器、滚动、选区起点与光标、错误高亮及按鼠标位置选取。
 */
public interface TextAreaSelectionAccess {
    TextContainer symebex$container();

    int symebex$scroll();

    void symebex$scroll(int scroll);

    void symebex$clearSelection();
    int symebex$selectionStart();
    int symebex$cursor();

    void symebex$highlightError(int start, int end);

    int symebex$selectionPos(double mouseX, double mouseY);

    void symebex$select(int start, int end, int cursor);
}
