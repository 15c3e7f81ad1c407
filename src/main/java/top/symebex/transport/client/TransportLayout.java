package top.symebex.transport.client;

/**
 * Design-space geometry of the transport dashboard.
 *
 * <p>Every value is in the fixed {@link #DESIGN_W} x {@link #DESIGN_H} virtual
 * screen.</p>
 */
public final class TransportLayout {
    private TransportLayout() {
    }

    /** Virtual design surface the gui assets were drawn for. */
    public static final int DESIGN_W = 952;
    public static final int DESIGN_H = 535;

    // -- category tabs row ----------------------------------------------------
    /** Starting x of the first tab in the row. */
    public static final int TAB_X = 74;
    /**
     * Negative y places the tab row above the design origin, and the star and text y values follow
     * it.
     */
    public static final int TAB_Y = -20;
    /** One category tab. */
    public static final int TAB_W = 184, TAB_H = 42;
    /** Star glyph on a tab. */
    public static final int TAB_STAR_X = 90, TAB_STAR_Y = -11, TAB_STAR = 32;
    /** Category-name text origin. */
    public static final int TAB_TEXT_X = 128, TAB_TEXT_Y = -6;

    // -- search bar -----------------------------------------------------------
    public static final int SEARCH_X = 74, SEARCH_Y = 36, SEARCH_W = 404, SEARCH_H = 44;
    public static final int SEARCH_ICON_X = 86, SEARCH_ICON_Y = 46, SEARCH_ICON = 24;
    public static final int SEARCH_FIELD_X = 118, SEARCH_FIELD_Y = 44;
    /**
     * The field runs 118..468, 10px inside the search bar's right edge at 478.
     */
    public static final int SEARCH_FIELD_W = 350, SEARCH_FIELD_H = 28;

    // -- destination list -----------------------------------------------------
    public static final int LIST_X = 74, LIST_Y = 88, LIST_W = 404, LIST_H = 354;
    /** First row rect inside the list (absolute), 64 high. */
    public static final int ROW_X = 86, ROW_Y = 98, ROW_W = 372, ROW_H = 64;
    /** Row pitch. */
    public static final int ROW_STRIDE = 70;
    /** Rows visible at once. */
    public static final int ROW_VISIBLE = 5;
    /** Scroll track bar on the list's right edge. */
    public static final int SCROLL_TRACK_X = 458, SCROLL_TRACK_Y = 96,
            SCROLL_TRACK_W = 20, SCROLL_TRACK_H = 340;
    public static final int SCROLL_THUMB_W = 16;

    // -- current-location block below the list --------------------------------
    public static final int CURRENT_X = 74, CURRENT_Y = 452, CURRENT_W = 404, CURRENT_H = 64;
    public static final int CURRENT_ICON_X = 86, CURRENT_ICON_Y = 464, CURRENT_ICON = 40;
    /** Current-location label and the current-station name. */
    public static final int CURRENT_LABEL_X = 136, CURRENT_LABEL_Y = 462;
    public static final int CURRENT_NAME_X = 136, CURRENT_NAME_Y = 480;

    // -- right-hand image frame -----------------------------------------------
    /** The frame bounds (absolute). */
    public static final int IMG_FRAME_X = 500, IMG_FRAME_Y = 44,
            IMG_FRAME_W = 440, IMG_FRAME_H = 282;
    /** Inner padding of the image frame. */
    public static final int IMG_PAD = 4;

    // -- station introduction box ---------------------------------------------
    public static final int INTRO_X = 500, INTRO_Y = 342, INTRO_W = 440, INTRO_H = 178;
    /**
     * The text sits 16px inside the box on each side: 516 = 500 + 16 and 408 = 440 - 32.
     */
    public static final int INTRO_TEXT_X = 516, INTRO_TEXT_Y = 358, INTRO_TEXT_W = 408;

    // -- button id space ------------------------------------------------------
    /** Base id for destination list row buttons. */
    public static final int BTN_ROW_ID_BASE = 100;
    public static final int BTN_SEARCH_ID = 50;
    public static final int BTN_TRAVEL_ID = 99;

    /** Click window in milliseconds. */
    public static final int CLICK_MS = 400;
}
