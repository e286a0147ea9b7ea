package dev.synerio.content;

/**
 * Pixel layout of the interface menu, shared by the server menu's slot placement and
 * the client screen's widget placement.
 */
public final class EmcInterfaceLayout {

    /** One widget rectangle in GUI-local pixels (top-left origin). */
    public record Rect(int x, int y, int width, int height) {

        public boolean contains(double pointX, double pointY) {
            // Right and bottom edges are excluded. Slot 0 spans x 114 to 131, so pixel 132 belongs
            // only to slot 1.
            return pointX >= x && pointX < x + width && pointY >= y && pointY < y + height;
        }
    }

    // --- Card geometry --------------------------------------------------------------

    public static final int WIDTH = 228;
    public static final int HEIGHT = 242;
    public static final int SLOT_SIZE = 18;

    // --- Slots ----------------------------------------------------------------------

    /** Filter grid: 4 columns by 2 rows. */
    public static final int FILTER_COLUMNS = 4;
    public static final int FILTER_ROWS = 2;

    // --- Regions --------------------------------------------------------------------

    public static final Rect HEADER = new Rect(8, 6, 212, 31);
    public static final Rect OWNER_STATUS = new Rect(10, 24, 208, 9);
    public static final Rect LEFT_SETTINGS_CARD = new Rect(8, 43, 100, 80);
    public static final Rect RIGHT_SETTINGS_CARD = new Rect(112, 43, 108, 80);
    public static final Rect MODE_CONTROL = new Rect(10, 55, 96, 20);
    public static final Rect INPUT_CONTROL = new Rect(10, 99, 96, 20);
    public static final Rect OUTPUT_SLOT = new Rect(114, 55, SLOT_SIZE, SLOT_SIZE);
    public static final Rect OUTPUT_NAME = new Rect(134, 55, 82, 18);
    /**
     * 72 by 36 pixels, exactly the 4 by 2 slot grid.
     */
    public static final Rect FILTER_GRID = new Rect(114, 87, FILTER_COLUMNS * SLOT_SIZE, FILTER_ROWS * SLOT_SIZE);
    public static final Rect ACTIVITY_LINE = new Rect(10, 130, 208, 12);
    public static final Rect INVENTORY_AREA = new Rect(10, 144, 208, 94);

    // --- Fixed widget positions (player inventory keeps the vanilla 3-row split) ----

    public static final int PLAYER_INVENTORY_LEFT = 34;
    /**
     * The three main rows sit at y 160, 178 and 196, ending at 214. The hotbar at 218 leaves a
     * 4-pixel gap.
     */
    public static final int PLAYER_INVENTORY_TOP = 160;
    public static final int HOTBAR_TOP = 218;

    private EmcInterfaceLayout() {}

    /** The pixel rectangle of one filter slot (row-major). */
    public static Rect filterSlot(int index) {
        // Valid indices are 0 to 7.
        if (index < 0 || index >= FILTER_COLUMNS * FILTER_ROWS) {
            throw new IndexOutOfBoundsException("filter slot " + index);
        }
        // Row-major: index 5 is column 1, row 1, which gives x 132 and y 105.
        return new Rect(
                FILTER_GRID.x() + (index % FILTER_COLUMNS) * SLOT_SIZE,
                FILTER_GRID.y() + (index / FILTER_COLUMNS) * SLOT_SIZE,
                SLOT_SIZE, SLOT_SIZE);
    }

    /** The filter slot index under a pixel, or {@code -1} outside the grid. */
    public static int filterSlotAt(double pointX, double pointY) {
        // Scans all eight slots; the grid has no gaps, so any pixel inside FILTER_GRID finds a
        // slot.
        for (int index = 0; index < FILTER_COLUMNS * FILTER_ROWS; index++) {
            if (filterSlot(index).contains(pointX, pointY)) {
                return index;
            }
        }
        return -1;
    }
}
