/*
 * Each constant fills a caller-supplied list with two-element {x, z} arrays, one per sampled
 * point, in a flat shape about two units across. Nothing in the list is cleared, so repeated calls
 * pile points onto the same list. Outline shapes step a fraction i/n or i/(n-1) along their path,
 * and the shared helpers turn that fraction into a polygon or star point. GRID, DISC, SQUARE_FILL
 * and RANDOM, and RING_DOTS past its first 16 points, draw from the RandomSource. The point count
 * is not always n: DOUBLE_SPIRAL adds 2n, and the two-stroke shapes split n in half with integer
 * division, so odd n loses a point.
 */
package top.symebex.drop.fx;

import java.util.List;

import net.minecraft.util.RandomSource;

/**
 * 26 种内置形状。
 * 每种形状提供一个"单位点"采样函数：给定点数 n，把水平平面上的 (x,z) 追加到输出列表，
 * 范围大致为 [-1, 1]。
 *
 * <p>{@link #GRID}/{@link #DISC}/{@link #SQUARE_FILL}/{@link #RANDOM}/{@link #RING_DOTS}
 * 使用随机数采样。
 */
public enum ShapeType {
	CIRCLE          { public void sample(int n, RandomSource r, List<double[]> o) {
						for (int i = 0; i < n; i++) {
							// Dividing by n stops one step short of a full turn, so no point
							// repeats at angle 0; n = 4 gives angles 0, π/2, π and 3π/2.
							double a = 2 * Math.PI * i / n;
							o.add(new double[]{Math.cos(a), Math.sin(a)});
						}
					} },
	SQUARE          { public void sample(int n, RandomSource r, List<double[]> o) { perimeterOf(n, 4, (a) -> squarePoint(a), o); } },
	TRIANGLE        { public void sample(int n, RandomSource r, List<double[]> o) { perimeterOf(n, 3, (a) -> regularPolygonPoint(a, 3), o); } },
	PENTAGON        { public void sample(int n, RandomSource r, List<double[]> o) { perimeterOf(n, 5, (a) -> regularPolygonPoint(a, 5), o); } },
	HEXAGON         { public void sample(int n, RandomSource r, List<double[]> o) { perimeterOf(n, 6, (a) -> regularPolygonPoint(a, 6), o); } },
	/**
	 * Five tips with the inner corners at radius 0.45.
	 */
	PENTA_STAR      { public void sample(int n, RandomSource r, List<double[]> o) { starOf(n, 5, 0.45, o); } },
	HEX_STAR        { public void sample(int n, RandomSource r, List<double[]> o) { starOf(n, 6, 0.55, o); } },
	DIAMOND         { public void sample(int n, RandomSource r, List<double[]> o) {
						for (int i = 0; i < n; i++) {
							double t = 2 * Math.PI * i / n;
							// 菱形：曼哈顿距离恒为 1
							double c = Math.abs(Math.cos(t)), s = Math.abs(Math.sin(t));
							// Dividing by |cos| + |sin| pulls each direction onto |x| + |z| = 1;
							// at t = π/4, d = √2 and the point is (0.5, 0.5).
							double d = c + s;
							o.add(new double[]{Math.cos(t) / d, Math.sin(t) / d});
						}
					} },
	RECT_FRAME      { public void sample(int n, RandomSource r, List<double[]> o) {
						double hw = 1.0, hh = 0.6;
						// The half-width is 1 and the half-height 0.6, so the perimeter is 4 × 1.6
						// = 6.4.
						double per = 4 * (hw + hh);
						for (int i = 0; i < n; i++) {
							double d = per * i / n;
							double x, z;
							// d walks the frame from the corner (-1, -0.6): the bottom edge for d
							// < 2, the right edge for d < 3.2, the top edge for d < 5.2, then the
							// left edge. With n = 8 the step is 0.8, and d = 2.4 lands on the
							// right edge at (1, -0.2).
							if (d < 2 * hw)               { x = -hw + d; z = -hh; }
							else if (d < 2 * hw + 2 * hh) { x =  hw;     z = -hh + (d - 2 * hw); }
							else if (d < 4 * hw + 2 * hh) { x =  hw - (d - 2 * hw - 2 * hh); z = hh; }
							else                          { x = -hw; z = hh - (d - 4 * hw - 2 * hh); }
							o.add(new double[]{x, z});
						}
					} },
	ELLIPSE         { public void sample(int n, RandomSource r, List<double[]> o) {
						for (int i = 0; i < n; i++) {
							double a = 2 * Math.PI * i / n;
							// Scaling z by 0.6 gives an ellipse 2 wide and 1.2 deep.
							o.add(new double[]{Math.cos(a), Math.sin(a) * 0.6});
						}
					} },
	HEART           { public void sample(int n, RandomSource r, List<double[]> o) {
						for (int i = 0; i < n; i++) {
							double t = 2 * Math.PI * i / n;
							double x = 16 * Math.pow(Math.sin(t), 3);
							double z = -(13 * Math.cos(t) - 5 * Math.cos(2 * t) - 2 * Math.cos(3 * t) - Math.cos(4 * t));
							// x spans ±16 and the negated vertical term reaches 17 at t = π, so
							// dividing both by 17 keeps points within [-1, 1], with the tip at (0,
							// 1).
							o.add(new double[]{x / 17.0, z / 17.0});
						}
					} },
	SPIRAL          { public void sample(int n, RandomSource r, List<double[]> o) {
						double turns = 1.5;
						for (int i = 0; i < n; i++) {
							// Dividing by n - 1 makes the last point land exactly on f = 1, and
							// Math.max avoids division by zero when n = 1; n = 5 gives f = 0,
							// 0.25, 0.5, 0.75 and 1. The radius grows from 0 to 1 over 1.5 turns.
							double f = (double) i / Math.max(1, n - 1);
							double a = 2 * Math.PI * turns * f, r2 = f; // [0,1]
							o.add(new double[]{Math.cos(a) * r2, Math.sin(a) * r2});
						}
					} },
	DOUBLE_SPIRAL   { public void sample(int n, RandomSource r, List<double[]> o) {
						double turns = 1.5;
						for (int i = 0; i < n; i++) {
							double f = (double) i / Math.max(1, n - 1);
							double a = 2 * Math.PI * turns * f, r2 = f;
							o.add(new double[]{Math.cos(a) * r2, Math.sin(a) * r2});
							// The second arm is the first turned by π, so each step adds two
							// points.
							o.add(new double[]{Math.cos(a + Math.PI) * r2, Math.sin(a + Math.PI) * r2});
						}
					} },
	LINE            { public void sample(int n, RandomSource r, List<double[]> o) {
						for (int i = 0; i < n; i++) {
							// A single point goes to x = -1.
							double f = n == 1 ? 0 : (double) i / (n - 1);
							o.add(new double[]{-1 + 2 * f, 0});
						}
					} },
	CROSS           { public void sample(int n, RandomSource r, List<double[]> o) {
						// Each step adds one point to each bar, so n = 7 gives half = 3 and six
						// points, and n = 1 gives none.
						int half = n / 2;
						for (int i = 0; i < half; i++) {
							double f = half == 1 ? 0 : (double) i / (half - 1);
							o.add(new double[]{-1 + 2 * f, 0});
							o.add(new double[]{0, -1 + 2 * f});
						}
					} },
	X_SHAPE         { public void sample(int n, RandomSource r, List<double[]> o) {
						int half = n / 2;
						for (int i = 0; i < half; i++) {
							double f = half == 1 ? 0 : (double) i / (half - 1);
							double v = -1 + 2 * f;
							o.add(new double[]{v, v});
							o.add(new double[]{v, -v});
						}
					} },
	T_SHAPE         { public void sample(int n, RandomSource r, List<double[]> o) {
						int half = n / 2;
						for (int i = 0; i < half; i++) {
							double f = half == 1 ? 0 : (double) i / (half - 1);
							o.add(new double[]{-1 + 2 * f, -0.5});
							// The stem runs from z = -0.5 up to 0.5; its first point would sit on
							// the bar, so it is skipped and the shape has 2 × half - 1 points.
							if (i > 0) o.add(new double[]{0, -0.5 + f});
						}
					} },
	L_SHAPE         { public void sample(int n, RandomSource r, List<double[]> o) {
						int half = n / 2;
						for (int i = 0; i < half; i++) {
							double f = half == 1 ? 0 : (double) i / (half - 1);
							// The upright runs from (-0.6, -0.5) to (-0.6, 0.5) and the arm from
							// (-0.6, 0.5) to (0.4, 0.5), so they share the corner.
							o.add(new double[]{-0.6, -0.5 + f});
							o.add(new double[]{-0.6 + f, 0.5});
						}
					} },
	ARROW           { public void sample(int n, RandomSource r, List<double[]> o) {
						int shaft = n / 2;
						// The shaft takes the floor of n / 2 and the head the rest; n = 7 gives a
						// shaft of 3 and a head of 4, drawn as two barbs of 2 points.
						int head = n - shaft;
						for (int i = 0; i < shaft; i++) {
							double f = shaft == 1 ? 0 : (double) i / (shaft - 1);
							o.add(new double[]{-1 + 0.7 * f, 0});
						}
						for (int i = 0; i < head / 2; i++) {
							// Both barbs start at (0.4, 0) and open to (1, ±0.6); Math.max keeps
							// the divisor at least 1, so a head of 2 or 3 gives one step at f = 0.
							double f = head < 2 ? 0 : (double) i / Math.max(1, (head / 2) - 1);
							o.add(new double[]{0.4 + 0.6 * f, -0.6 * f});
							o.add(new double[]{0.4 + 0.6 * f, 0.6 * f});
						}
					} },
	WAVE            { public void sample(int n, RandomSource r, List<double[]> o) {
						for (int i = 0; i < n; i++) {
							double f = (double) i / Math.max(1, n - 1);
							// f × 3π gives 1.5 periods of amplitude 0.5 as x goes from -1 to 1.
							o.add(new double[]{-1 + 2 * f, Math.sin(f * Math.PI * 3) * 0.5});
						}
					} },
	GRID            { public void sample(int n, RandomSource r, List<double[]> o) {
						// 随机网格：每次从 5x5 格子随机抽点
						for (int i = 0; i < n; i++) {
							int gx = r.nextInt(5), gz = r.nextInt(5);
							// Points fall only on the lattice values -1, -0.5, 0, 0.5 and 1 on
							// each axis, and the same cell may be picked more than once.
							o.add(new double[]{-1 + gx * 0.5, -1 + gz * 0.5});
						}
					} },
	DISC            { public void sample(int n, RandomSource r, List<double[]> o) {
						// 实心圆面内均匀随机点
						for (int i = 0; i < n; i++) {
							double a = 2 * Math.PI * r.nextDouble();
							// Taking the square root of the uniform value spreads points evenly by
							// area; using it directly would crowd them toward the centre.
							double d = Math.sqrt(r.nextDouble());
							o.add(new double[]{Math.cos(a) * d, Math.sin(a) * d});
						}
					} },
	SQUARE_FILL     { public void sample(int n, RandomSource r, List<double[]> o) {
						// 正方形区域内均匀随机点
						for (int i = 0; i < n; i++) {
							o.add(new double[]{r.nextDouble() * 2 - 1, r.nextDouble() * 2 - 1});
						}
					} },
	RANDOM          { public void sample(int n, RandomSource r, List<double[]> o) {
						// 与 DISC 相同
						DISC.sample(n, r, o);
					} },
	RING_DOTS       { public void sample(int n, RandomSource r, List<double[]> o) {
						// 点环：最多 16 个等距点，其余点随机落在半径 1 的圆上
						int n2 = Math.min(n, 16);
						for (int i = 0; i < n2; i++) {
							double a = 2 * Math.PI * i / n2;
							o.add(new double[]{Math.cos(a), Math.sin(a)});
						}
						for (int i = n2; i < n; i++) {
							double a = 2 * Math.PI * r.nextDouble();
							o.add(new double[]{Math.cos(a), Math.sin(a)});
						}
					} },
	DIAMOND_STAR    { public void sample(int n, RandomSource r, List<double[]> o) {
						// 四角星，内半径 0.4
						starOf(n, 4, 0.4, o);
					} },
	;

	/**
	 * n is the requested count, rng is read only by the random shapes, and out receives the
	 * appended points.
	 */
	public abstract void sample(int n, RandomSource rng, List<double[]> out);

	// ==================== 内部工具 ====================

	private static void perimeterOf(final int n, final int sides, UnitPointFn point, List<double[]> o) {
		for (int i = 0; i < n; i++) {
			// The fraction stays below 1, so the closing vertex is not repeated.
			o.add(point.at((double) i / n));
		}
	}

	private static double[] regularPolygonPoint(double a, int n) {
		// 把 [0,1] 映射到正多边形周长上的点
		double seg = 1.0 / n;
		// The clamp keeps a = 1.0 on the last side with local = 1, which lands back on the first
		// vertex instead of on a side that does not exist.
		int side = Math.min(n - 1, (int) (a / seg));
		double local = (a - side * seg) / seg;
		// The first vertex sits at (0, -1). For a triangle and a = 0.5, side is 1 and local is
		// 0.5, the midpoint between the second and third vertices.
		double a0 = -Math.PI / 2 + 2 * Math.PI * side / n;
		double a1 = -Math.PI / 2 + 2 * Math.PI * (side + 1) / n;
		double x0 = Math.cos(a0), z0 = Math.sin(a0);
		double x1 = Math.cos(a1), z1 = Math.sin(a1);
		return new double[]{x0 + (x1 - x0) * local, z0 + (z1 - z0) * local};
	}

	private static double[] squarePoint(double a) {
		// Adding 0.125 moves the start forward by half a side, so a = 0 falls on the midpoint
		// (0.5, -0.5); the corners stay at (0, ±1) and (±1, 0).
		return regularPolygonPoint((a + 0.125) % 1.0, 4);
	}

	private static void starOf(int n, int points, double innerR, List<double[]> o) {
		// A star has twice as many corners as tips: even corners are tips at radius 1, odd ones
		// are inner corners at innerR, starting with a tip at (0, -1).
		int total2 = points * 2;
		for (int i = 0; i < n; i++) {
			double t = (double) i / n * total2;
			int seg = (int) t;
			// With 5 tips and n = 20, t steps by 0.5; i = 1 gives seg 0 and f = 0.5, halfway from
			// the top tip to the first inner corner.
			double f = t - seg;
			double r0 = (seg % 2 == 0) ? 1.0 : innerR;
			double r1 = ((seg + 1) % 2 == 0) ? 1.0 : innerR;
			double a0 = -Math.PI / 2 + 2 * Math.PI * seg / total2;
			double a1 = -Math.PI / 2 + 2 * Math.PI * (seg + 1) / total2;
			double x = lerp(Math.cos(a0) * r0, Math.cos(a1) * r1, f);
			double z = lerp(Math.sin(a0) * r0, Math.sin(a1) * r1, f);
			o.add(new double[]{x, z});
		}
	}

	private static double lerp(double a, double b, double f) { return a + (b - a) * f; }


	/**
	 * Maps a fraction along the outline, from 0 up to but not including 1, to an {x, z} point.
	 */
	private interface UnitPointFn { double[] at(double f); }
}
