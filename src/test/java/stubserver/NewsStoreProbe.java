package stubserver;

/** Changes the news store as the portal's editors would, for tests. */
public class NewsStoreProbe {

	/** Sets one field (InfoDate, videourl, ...) of a stored item. */
	public static void set(String infoId, String field, String value) throws Exception {
		NewsService.News.class.getDeclaredField(field).set(NewsService.find(infoId), value);
	}

	/** Publishes a new item without pictures. */
	public static synchronized void add(String cateNum, String infoId, String title, String date) {
		NewsService.News n = new NewsService.News();
		n.InfoID = infoId;
		n.CateNum = cateNum;
		n.IsHeadNews = "0";
		n.Title = title;
		n.InfoDate = date;
		NewsService.news.add(n);
	}
}
