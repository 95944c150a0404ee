package stubserver;

/** Adds news to the server's store, as the portal would publish them, for tests of reloads. */
public class NewsServiceProbe {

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
