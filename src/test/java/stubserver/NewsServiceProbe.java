/*
 * Edits NewsService's stored items directly: it sets one field through reflection or appends a new
 * item under the class lock.
 */
package stubserver;

/** Changes the server's news store as the portal's editors would, for tests. */
public class NewsServiceProbe {

	/** Sets one field (InfoDate, videourl, ...) of a stored item. */
	public static void set(String infoId, String field, String value) throws Exception {
		// The field name must match a declared field of News exactly, or getDeclaredField throws
		// NoSuchFieldException.
		NewsService.News.class.getDeclaredField(field).set(NewsService.find(infoId), value);
	}

	/** Publishes a new item without pictures. */
	public static void add(String infoId, String cateNum, String title, String date) {
		NewsService.News n = new NewsService.News();
		n.InfoID = infoId;
		n.CateNum = cateNum;
		n.IsHeadNews = "0";
		n.Title = title;
		n.InfoDate = date;
		n.InfoWebUrl = "http://www.city-portal.example/news/" + infoId + ".html";
		n.infotype = "1";
		n.HeadNewsAttachGuid = "";
		n.HeadNewsAttachUrl = "";
		synchronized (NewsService.class) {
			NewsService.news.add(n);
		}
	}
}
