/*
 * Pure geometry helpers for GUI layout that use no renderer. Factory methods build immutable
 * records, Scale converts between screen pixels and GUI units, and Layout places and sizes
 * rectangles within a parent. Coordinates are doubles, with y growing from the top edge toward
 * BOTTOM. Only constraints, scale factors and split arguments are validated; other inputs pass
 * through unchecked.
 */
package top.symebex.script.tools;

import java.util.List;

/** Renderer-free GUI geometry, scaling, and layout calculations. */
public final class ScriptUI {
  public record Size2(double width, double height) {}
  public record Point2(double x, double y) {}
  public record Rect(double x, double y, double width, double height) {}
  public record Insets(double top, double right, double bottom, double left) {}
  public record Constraints(double minWidth, double maxWidth, double minHeight, double maxHeight) {}

  public final Scale Scale = new Scale();
  public final Layout Layout = new Layout();

  public Size2 size(double width, double height) { return new Size2(width, height); }
  public Point2 point(double x, double y) { return new Point2(x, y); }
  public Rect rect(double x, double y, double width, double height)
  { return new Rect(x, y, width, height); }
  public Insets insets(double top, double right, double bottom, double left)
  { return new Insets(top, right, bottom, left); }

  /**
   * NaN bounds fail too, because every comparison with NaN is false.
   */
  public Constraints constraints(double minWidth, double maxWidth, double minHeight,
      double maxHeight) {
    if (!(minWidth >= 0 && minWidth <= maxWidth && minHeight >= 0 && minHeight <= maxHeight)) {
      throw new IllegalArgumentException("Invalid constraints");
    }
    return new Constraints(minWidth, maxWidth, minHeight, maxHeight);
  }

  public static final class Scale {
    /** Converts a screen or logical pixel value to the current GUI coordinate space by guiScale. */
    public double toGui(double screenValue, double guiScale) {
      // Example: 640 screen pixels at scale 2 become 320 GUI units.
      return screenValue / positiveScale(guiScale);
    }

    /** Converts a GUI coordinate value to pixels using the supplied Minecraft GUI scale. */
    public double toScreen(double guiValue, double guiScale) {
      return guiValue * positiveScale(guiScale);
    }

    /**
     * Rejects zero, negative, NaN and infinite scales, so neither conversion can divide by zero.
     */
    private double positiveScale(double value) {
      if (!Double.isFinite(value) || value <= 0) {
        throw new IllegalArgumentException("Scale must be finite and positive");
      }
      return value;
    }
  }

  public static final class Layout {
    public Rect center(Rect parent, Size2 size) { return align(parent, size, "CENTER"); }

    /**
     * Free space is negative when the child is larger, so centred children overflow equally on
     * both sides. Example: parent (0, 0, 100, 50) with a 20×10 child at CENTER gives x 40, y 20.
     * Alignment names are case-sensitive, and unknown names throw.
     */
    public Rect align(Rect parent, Size2 size, String alignment) {
      double xSpace = parent.width - size.width;
      double ySpace = parent.height - size.height;
      return switch (alignment) {
        case "TOP_LEFT" -> new Rect(parent.x, parent.y, size.width, size.height);
        case "TOP" -> new Rect(parent.x + xSpace / 2, parent.y, size.width, size.height);
        case "TOP_RIGHT" -> new Rect(parent.x + xSpace, parent.y, size.width, size.height);
        case "LEFT" -> new Rect(parent.x, parent.y + ySpace / 2, size.width, size.height);
        case "CENTER" -> new Rect(parent.x + xSpace / 2, parent.y + ySpace / 2,
            size.width, size.height);
        case "RIGHT" -> new Rect(parent.x + xSpace, parent.y + ySpace / 2,
            size.width, size.height);
        case "BOTTOM_LEFT" -> new Rect(parent.x, parent.y + ySpace, size.width, size.height);
        case "BOTTOM" -> new Rect(parent.x + xSpace / 2, parent.y + ySpace,
            size.width, size.height);
        case "BOTTOM_RIGHT" -> new Rect(parent.x + xSpace, parent.y + ySpace,
            size.width, size.height);
        default -> throw new IllegalArgumentException("Unknown alignment");
      };
    }

    /**
     * The offset is added after alignment, so it shifts away from the aligned spot.
     */
    public Rect anchor(Rect parent, Size2 size, String anchor, Point2 offset) {
      var base = align(parent, size, anchor);
      return new Rect(base.x + offset.x, base.y + offset.y, base.width, base.height);
    }

    /**
     * Width and height stop at 0, but x and y still move by the full insets.
     */
    public Rect inset(Rect rect, Insets insets) {
      return new Rect(rect.x + insets.left, rect.y + insets.top,
          Math.max(0, rect.width - insets.left - insets.right),
          Math.max(0, rect.height - insets.top - insets.bottom));
    }

    /**
     * Negated insets grow the rectangle. Example: an inset of 2 on all sides of x 5, width 10
     * gives x 3, width 14.
     */
    public Rect expand(Rect rect, Insets insets)
    { return inset(rect, new Insets(-insets.top, -insets.right, -insets.bottom, -insets.left)); }

    /**
     * First shrinks to fit inside the bounds, then pushes the rectangle back inside. Example: x
     * 90, width 20 in bounds at x 0, width 100 moves to x 80.
     */
    public Rect clamp(Rect rect, Rect bounds) {
      double width = Math.min(rect.width, bounds.width);
      double height = Math.min(rect.height, bounds.height);
      return new Rect(
          Math.max(bounds.x, Math.min(rect.x, bounds.x + bounds.width - width)),
          Math.max(bounds.y, Math.min(rect.y, bounds.y + bounds.height - height)),
          width, height);
    }

    /**
     * Each dimension is clamped independently into its minimum and maximum.
     */
    public Size2 fit(Size2 size, Constraints constraints) {
      return new Size2(Math.max(constraints.minWidth, Math.min(size.width, constraints.maxWidth)),
          Math.max(constraints.minHeight, Math.min(size.height, constraints.maxHeight)));
    }

    /**
     * The ratio divides the space left after the gap, and the gap is capped at the available
     * length. Example: width 100, ratio 0.25 and gap 4 give parts of 24 and 72, with the second
     * part starting 28 units in.
     */
    public List<Rect> split(Rect rect, String direction, double ratio, double gap) {
      if (!(ratio >= 0 && ratio <= 1 && gap >= 0
          && (direction.equals("HORIZONTAL") || direction.equals("VERTICAL")))) {
        throw new IllegalArgumentException("Invalid split");
      }
      boolean horizontal = direction.equals("HORIZONTAL");
      double available = horizontal ? rect.width : rect.height;
      gap = Math.min(gap, available);
      double first = (available - gap) * ratio;
      double second = available - gap - first;
      return horizontal
          ? List.of(new Rect(rect.x, rect.y, first, rect.height),
              new Rect(rect.x + first + gap, rect.y, second, rect.height))
          : List.of(new Rect(rect.x, rect.y, rect.width, first),
              new Rect(rect.x, rect.y + first + gap, rect.width, second));
    }
  }
}
