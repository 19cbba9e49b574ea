/*
 * Shares one static Random, seeded with the clock when the class loads. setSeed replaces the
 * generator, so the same seed repeats the same sequence.
 */
package app.prefs;

import java.util.Random;

public class RandomUtil {
	private static long seed = System.currentTimeMillis();
	private static Random random = new Random(seed);
	
	private RandomUtil() {}
	
	public static void setSeed(long seed) {
		RandomUtil.seed = seed;
		random = new Random(seed);
	}
	
	public static double randomDouble() {
		return nextDouble();
	}
	
	public static double nextDouble() {
		return random.nextDouble();
	}
	
	public static long getSeed() {
		return seed;
	}
	
	public static int nextInt(int n) {
		return random.nextInt(n);
	}
	
	/** Returns a random integer between [a, b). */
	public static int nextInt(int a, int b) {
		// b must exceed a, because Random.nextInt needs a positive bound. For example, nextInt(0,
		// 35) yields 0 to 34.
		return a + nextInt(b - a);
	}
	
	/**
	 * Returns a value in [a, b), because nextDouble is below 1.
	 */
	public static double nextDouble(double a, double b) {
		return a + nextDouble() * (b - a);
	}
}
