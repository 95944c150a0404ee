package stubserver;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Part of the server replacement: information categories (data/webinfo_categories.json, handed out
 * by the sync) and items (data/webinfo.json) with per-user read state and feedback; the list (paging,
 * search), detail (which marks the item read) and feedback web methods.
 */
public class InfoService {

	static class Category {
		String CategoryGuid, CategoryName, ParentGuid;
	}

	static class FeedBack {
		String UserName, FeedBackContent, FeedBackDate;
		List<String> AttachNames = new ArrayList<String>();
	}

	static class Info {
		String InfoGuid, CategoryGuid, txtTitle, PostUserName, PostDate, Content;
		List<MailService.Attach> Attaches = new ArrayList<MailService.Attach>();
		List<String> Readers = new ArrayList<String>();
		List<FeedBack> FeedBacks = new ArrayList<FeedBack>();
	}

	static List<Category> categories;
	static List<Info> infos;

	static void seed() throws Exception {
		categories = StubServer.load("webinfo_categories.json", Category[].class);
		infos = StubServer.load("webinfo.json", Info[].class);
		StubServer.register("WebInfo_GetView", InfoService::getView);
		StubServer.register("WebInfo_GetDetail", InfoService::getDetail);
		StubServer.register("WebInfo_AddFeedBack", InfoService::addFeedBack);
	}

	static String categoryXml() {
		StringBuilder sb = new StringBuilder("<CategoryList>");
		for (Category c : categories)
			sb.append("<CategoryInfo>").append(Reply.el("CategoryGuid", c.CategoryGuid)).append(Reply.el("CategoryName", c.CategoryName))
					.append(Reply.el("ParentGuid", c.ParentGuid)).append("</CategoryInfo>");
		return sb.append("</CategoryList>").toString();
	}

	static Info find(String guid) {
		for (Info i : infos)
			if (i.InfoGuid.equals(guid))
				return i;
		return null;
	}

	/** One page of a category's items (all items when no category), newest first, by title. */
	static synchronized String getView(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		String user = StubServer.text(p, "UserGuid"), cate = StubServer.text(p, "CategoryGuid"), key = StubServer.text(p, "KeyWord");
		List<Info> found = new ArrayList<Info>();
		for (Info i : infos)
			if ((cate.isEmpty() || i.CategoryGuid.equals(cate)) && i.txtTitle.contains(key))
				found.add(i);
		found.sort((a, b) -> b.PostDate.compareTo(a.PostDate));
		int size = Integer.parseInt(StubServer.text(p, "PageSize"));
		int from = (Integer.parseInt(StubServer.text(p, "CurrentPageIndex")) - 1) * size;
		StringBuilder sb = new StringBuilder("<InfoList>");
		for (Info i : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size())))
			sb.append("<InfoInfo>").append(Reply.el("InfoGuid", i.InfoGuid)).append(Reply.el("txtTitle", i.txtTitle))
					.append(Reply.el("PostUserName", i.PostUserName)).append(Reply.el("PostDate", i.PostDate))
					.append(Reply.el("IsRead", i.Readers.contains(user) ? "1" : "0"))
					.append(Reply.el("HasAttach", i.Attaches.isEmpty() ? "0" : "1"))
					.append(Reply.el("FeedBackCount", String.valueOf(i.FeedBacks.size()))).append("</InfoInfo>");
		return Reply.ok(sb.append("</InfoList>").toString());
	}

	/** The item, its attachments and its feedback; the user has now read it. */
	static synchronized String getDetail(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		Info i = find(StubServer.text(p, "InfoGuid"));
		if (i == null)
			return Reply.fail("信息不存在！");
		read(i, StubServer.text(p, "UserGuid"));
		StringBuilder sb = new StringBuilder("<InfoDetail>").append(Reply.el("txtTitle", i.txtTitle))
				.append(Reply.el("PostUserName", i.PostUserName)).append(Reply.el("PostDate", i.PostDate))
				.append(Reply.el("Content", i.Content)).append(Reply.el("FeedBackCount", String.valueOf(i.FeedBacks.size())))
				.append("</InfoDetail><ATTACHList>");
		for (MailService.Attach a : i.Attaches)
			sb.append("<ATTACHInfo>").append(Reply.el("AttachName", a.AttachName)).append(Reply.el("AttachUrl", a.AttachUrl))
					.append("</ATTACHInfo>");
		sb.append("</ATTACHList><FeedBackList>");
		for (FeedBack f : i.FeedBacks)
			sb.append("<FeedBackInfo>").append(Reply.el("UserName", f.UserName)).append(Reply.el("FeedBackContent", f.FeedBackContent))
					.append(Reply.el("FeedBackDate", f.FeedBackDate)).append(Reply.el("AttachNames", String.join(";", f.AttachNames)))
					.append("</FeedBackInfo>");
		return Reply.ok(sb.append("</FeedBackList>").toString());
	}

	private static void read(Info i, String user) {
		if (!i.Readers.contains(user))
			i.Readers.add(user);
	}

	/** Stores a feedback (with its Base64 attachments) from the user, who has now read the item. */
	static synchronized String addFeedBack(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		Info i = find(StubServer.text(p, "InfoGuid"));
		String user = StubServer.text(p, "UserGuid");
		FeedBack f = new FeedBack();
		f.UserName = MailService.userName(user);
		f.FeedBackContent = StubServer.text(p, "FeedBackContent");
		if (i == null || f.UserName.isEmpty())
			return Reply.fail("信息不存在或未登录！");
		if (f.FeedBackContent.trim().isEmpty())
			return Reply.fail("回复内容不能为空！");
		NodeList attaches = p.getElementsByTagName("ATTACHInfo");
		for (int n = 0; n < attaches.getLength(); n++) {
			Element a = (Element) attaches.item(n);
			Base64.getMimeDecoder().decode(StubServer.text(a, "FileContent"));
			f.AttachNames.add(StubServer.text(a, "AttachName"));
		}
		f.FeedBackDate = MailService.now();
		i.FeedBacks.add(f);
		read(i, user);
		return Reply.ok("");
	}
}
