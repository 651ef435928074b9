/*
 * Stand-in for the game's native (C++) side. Every native callback of the SDK reaches it through
 * the Robolectric shadows beside this file (listed in robolectric.properties): each call is
 * recorded with its name and arguments, in order, and printed.
 */
package nativegame;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class NativeGame {
	public static class Call {
		public final String name;
		public final Object[] args;

		Call(String p_name, Object[] p_args) {
			name = p_name;
			args = p_args;
		}

		@Override
		public String toString() {
			return name + Arrays.deepToString(args).replace('[', '(').replace(']', ')');
		}
	}

	private static final List<Call> s_calls = new ArrayList<Call>();

	public static void record(String p_name, Object... p_args) {
		Call call = new Call(p_name, p_args);
		synchronized (s_calls) {
			s_calls.add(call);
			s_calls.notifyAll();
		}
		System.out.println("native <- " + call);
	}

	public static List<Call> calls() {
		synchronized (s_calls) {
			return new ArrayList<Call>(s_calls);
		}
	}

	public static void clear() {
		synchronized (s_calls) {
			s_calls.clear();
		}
	}

	/** The last call of that name, waiting up to five seconds for it while the main looper runs. */
	public static Call await(String p_name) {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			Call found = last(p_name);
			if (found != null) {
				return found;
			}
			synchronized (s_calls) {
				try {
					s_calls.wait(20);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		throw new AssertionError("native never received " + p_name + "; got " + calls());
	}

	public static Call last(String p_name) {
		List<Call> calls = calls();
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (calls.get(i).name.equals(p_name)) {
				return calls.get(i);
			}
		}
		return null;
	}
}
