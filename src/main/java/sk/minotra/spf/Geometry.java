package sk.minotra.spf;

import java.util.Random;

/**
 * Integer math for the pitch: angles in degrees (0 along +x, 90 along +y, down the screen), sine
 * and cosine and unit vectors scaled by 256, distances, square roots, random numbers and a pair
 * sort.
 */
public final class Geometry {
	private static Random random = new Random();

	// sin of 0..90 degrees times 256
	private static final short[] SIN = {
		0, 4, 9, 13, 18, 22, 27, 31, 36, 40, 44, 49, 53, 58, 62,
		66, 71, 75, 79, 83, 88, 92, 96, 100, 104, 108, 112, 116, 120, 124,
		128, 132, 136, 139, 143, 147, 150, 154, 158, 161, 165, 168, 171, 175, 178,
		181, 184, 187, 190, 193, 196, 199, 202, 204, 207, 210, 212, 215, 217, 219,
		222, 224, 226, 228, 230, 232, 234, 236, 237, 239, 241, 242, 243, 245, 246,
		247, 248, 249, 250, 251, 252, 253, 254, 254, 255, 255, 255, 256, 256, 256,
		256
	};

	/**
	 * A number from 0 to n - 1.
	 */
	public static int random(int n) {
		return (random.nextInt() >>> 1) % n;
	}

	public static int sin(long deg) {
		int a = (int) (deg % 360);
		if (a < 0) {
			a += 360;
		}
		if (a <= 90) {
			return SIN[a];
		}
		if (a <= 180) {
			return SIN[180 - a];
		}
		if (a <= 270) {
			return -SIN[a - 180];
		}
		return -SIN[360 - a];
	}

	public static int cos(long deg) {
		return sin(deg + 90);
	}

	/**
	 * out = (cos, sin) of deg, times 256.
	 */
	public static void toVector(int[] out, int deg) {
		out[0] = cos(deg);
		out[1] = sin(deg);
	}

	/**
	 * The angle of the vector (dx, dy) in degrees, 0 to 359.
	 */
	public static int angleOf(int dy, int dx) {
		long ax = Math.abs((long) dx);
		long ay = Math.abs((long) dy);
		// the first angle of 0..90 whose tangent reaches ay / ax, then the nearer of it and the one
		// before
		int low = 0;
		int high = 90;
		while (low < high) {
			int mid = (low + high) >> 1;
			if (ay * SIN[90 - mid] <= ax * SIN[mid]) {
				high = mid;
			} else {
				low = mid + 1;
			}
		}
		if (low > 0 && ax * SIN[low] - ay * SIN[90 - low] > ay * SIN[91 - low] - ax * SIN[low - 1]) {
			low--;
		}
		if (dx >= 0 && dy >= 0) {
			return low % 360;
		}
		if (dx < 0 && dy >= 0) {
			return 180 - low;
		}
		if (dx < 0) {
			return 180 + low;
		}
		return (360 - low) % 360;
	}

	public static int sqrt(int n) {
		if (n <= 0) {
			return 0;
		}
		int root = n;
		int next = (root + 1) >> 1;
		while (next < root) {
			root = next;
			next = (root + n / root) >> 1;
		}
		return root;
	}

	public static int distance(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		return sqrt(dx * dx + dy * dy);
	}

	/**
	 * out = (x2 - x1, y2 - y1).
	 */
	public static void vectorTo(int[] out, int x1, int y1, int x2, int y2) {
		out[0] = x2 - x1;
		out[1] = y2 - y1;
	}

	/**
	 * The unit vector times 256 from (x1, y1) towards (x2, y2), into out; (0, 0) for one point.
	 */
	public static int[] unitVectorTo(int[] out, int x1, int y1, int x2, int y2) {
		int length = distance(x1, y1, x2, y2);
		if (length == 0) {
			out[0] = 0;
			out[1] = 0;
		} else {
			out[0] = ((x2 - x1) << 8) / length;
			out[1] = ((y2 - y1) << 8) / length;
		}
		return out;
	}

	/**
	 * Sorts keys[from..to] (to included) in ascending order and moves ids along with them.
	 */
	public static void sortPairs(int[] ids, int[] keys, int from, int to) {
		for (int i = from + 1; i <= to; i++) {
			int key = keys[i];
			int id = ids[i];
			int j = i - 1;
			while (j >= from && keys[j] > key) {
				keys[j + 1] = keys[j];
				ids[j + 1] = ids[j];
				j--;
			}
			keys[j + 1] = key;
			ids[j + 1] = id;
		}
	}
}
