/*
 * Appends an item straight to InfoService's list while holding the InfoService.class lock, with a
 * fixed poster name and empty content.
 */
package stubserver;

/** Posts information items, for tests of lists that refresh while new items come in. */
public class InfoServiceProbe {

	public static void post(String guid, String category, String title, String date) {
		InfoService.Info i = new InfoService.Info();
		i.InfoGuid = guid;
		i.CategoryGuid = category;
		i.txtTitle = title;
		i.PostUserName = "办公室";
		i.PostDate = date;
		i.Content = "";
		synchronized (InfoService.class) {
			InfoService.infos.add(i);
		}
	}
}
