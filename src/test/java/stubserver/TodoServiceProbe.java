package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reads what the todo server stored, for assertions. */
public class TodoServiceProbe {

	/** A dealt item's step: operation, opinion, urgency, SMS flag, targets as "activity:user,user;..." sorted. */
	public static List<String> step(String itemGuid) {
		for (TodoService.Item i : TodoService.store.items)
			if (i.guid.equals(itemGuid) && i.done) {
				List<String> sent = new ArrayList<String>();
				for (TodoService.Sent s : i.sent)
					sent.add(s.activity + ":" + String.join(",", s.users));
				// Sorting makes the result independent of the order in which targets were stored;
				// users inside one activity keep their stored order.
				sent.sort(null);
				return Arrays.asList(i.operation, i.opinion, i.urgency, i.sms, String.join(";", sent));
			}
		// Null when no done item has that guid.
		return null;
	}

	/** Activities at which the document waits for that user. */
	public static List<String> pendingActivities(String doc, String user) {
		List<String> list = new ArrayList<String>();
		for (TodoService.Item i : TodoService.store.items)
			if (i.doc.equals(doc) && i.user.equals(user) && !i.done)
				list.add(i.activity);
		return list;
	}

	public static byte[] signedPdf(String doc) {
		return TodoService.doc(doc).signedPdf;
	}
}
