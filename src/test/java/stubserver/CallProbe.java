/*
 * Swaps a news web method's handler in the stub server for one that bumps a counter the test keeps
 * and then calls NewsService's own handler.
 */
package stubserver;

import java.util.concurrent.atomic.AtomicInteger;

/** Counts how often the app calls a news web method, for tests of retries and of calls whose result no screen shows. */
public class CallProbe {

	/** From now until the next reseed, counts the calls of GetInfoHeadPic or GetSubCategory. */
	public static AtomicInteger count(String method) {
		// Any name other than GetInfoHeadPic gets GetSubCategory's handler.
		StubServer.Method m = method.equals("GetInfoHeadPic") ? NewsService::getInfoHeadPic : NewsService::getSubCategory;
		AtomicInteger n = new AtomicInteger();
		StubServer.register(method, props -> {
			n.incrementAndGet();
			return m.call(props);
		});
		return n;
	}
}
