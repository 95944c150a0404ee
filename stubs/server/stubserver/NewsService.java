package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Element;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the server replacement: the portal's news (data/news.json, images under data/www), the
 * shortcut category URLs (data/categoryurls.json), the affairs-hall categories
 * (data/subcategories.json) and the news web methods, JSON (GetInfoList, GetMobileCategoryUrl) or
 * XML as the app's tasks read them.
 */
public class NewsService {

	static class Image {
		String AttGuid, AttFileName, AttUrl, Content;
	}

	static class News {
		String InfoID, CateNum, IsHeadNews, Title, InfoDate, InfoWebUrl, infotype, HeadNewsAttachGuid, HeadNewsAttachUrl,
				content, videourl;
		List<Image> images = new ArrayList<Image>();
		List<Image> attachfiles = new ArrayList<Image>();
	}

	static class Cate {
		String CateName, CateUrl, CateNum, ParentNum, IsLeaf;
	}

	static List<News> news;
	static List<Cate> categoryUrls;
	static List<Cate> subCategories;

	static void seed() throws Exception {
		news = StubServer.load("news.json", News[].class);
		categoryUrls = StubServer.load("categoryurls.json", Cate[].class);
		subCategories = StubServer.load("subcategories.json", Cate[].class);
		StubServer.register("GetInfoList", NewsService::getInfoList);
		StubServer.register("GetMobileCategoryUrl", NewsService::getMobileCategoryUrl);
		StubServer.register("GetInfoDetail", NewsService::getInfoDetail);
		StubServer.register("GetInfoListWithImageGuid", NewsService::getInfoListWithImageGuid);
		StubServer.register("GetInfoImageWithContent", NewsService::getInfoImageWithContent);
		StubServer.register("GetInfoHeadPic", NewsService::getInfoHeadPic);
		StubServer.register("GetSubCategory", NewsService::getSubCategory);
	}

	/** The items of a category, newest first, optionally headlines only or filtered by title; one 0-based page. */
	static synchronized List<News> page(String cateNum, String isHeadNews, String title, int pageIndex, int pageSize) {
		List<News> list = new ArrayList<News>();
		for (News n : news)
			if (n.CateNum.equals(cateNum) && (!"1".equals(isHeadNews) || "1".equals(n.IsHeadNews))
					&& n.Title.contains(title))
				list.add(n);
		list.sort(Comparator.comparing((News n) -> n.InfoDate).reversed());
		int from = Math.min(list.size(), pageIndex * pageSize);
		return list.subList(from, Math.min(list.size(), from + pageSize));
	}

	static synchronized News find(String infoId) {
		for (News n : news)
			if (n.InfoID.equals(infoId))
				return n;
		return null;
	}

	static String getInfoList(Map<String, String> props) {
		JsonObject p = JsonParser.parseString(props.get("ParasXml")).getAsJsonObject();
		JsonArray info = new JsonArray();
		for (News n : page(p.get("catenum").getAsString(), p.get("isheadnews").getAsString(), p.get("title").getAsString(),
				p.get("currentpageindex").getAsInt(), p.get("pagesize").getAsInt())) {
			JsonObject o = new JsonObject();
			o.addProperty("InfoID", n.InfoID);
			o.addProperty("InfoDate", n.InfoDate);
			o.addProperty("Title", n.Title);
			o.addProperty("InfoWebUrl", n.InfoWebUrl);
			o.addProperty("infotype", n.infotype);
			o.addProperty("HeadNewsAttachGuid", n.HeadNewsAttachGuid);
			o.addProperty("HeadNewsAttachUrl", n.HeadNewsAttachUrl);
			info.add(o);
		}
		JsonObject infoList = new JsonObject();
		infoList.add("Info", info);
		JsonObject userArea = new JsonObject();
		userArea.add("InfoList", infoList);
		return Reply.json(true, "", userArea);
	}

	static synchronized String getMobileCategoryUrl(Map<String, String> props) {
		JsonArray cates = new JsonArray();
		for (Cate c : categoryUrls) {
			JsonObject o = new JsonObject();
			o.addProperty("CateName", c.CateName);
			o.addProperty("CateUrl", c.CateUrl);
			cates.add(o);
		}
		JsonObject cateList = new JsonObject();
		cateList.add("Cate", cates);
		JsonObject userArea = new JsonObject();
		userArea.add("CateList", cateList);
		return Reply.json(true, "", userArea);
	}

	static String getInfoDetail(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		News n = find(StubServer.text(p, "InfoID"));
		if (n == null)
			return Reply.fail("信息不存在！");
		StringBuilder sb = new StringBuilder();
		if ("1".equals(StubServer.text(p, "IsNeedUrl")))
			sb.append(Reply.el("url", n.InfoWebUrl));
		sb.append(Reply.el("title", n.Title)).append(Reply.el("infodate", n.InfoDate)).append(Reply.el("weburl", n.InfoWebUrl))
				.append(Reply.el("videourl", n.videourl)).append("<infocontent><![CDATA[").append(n.content)
				.append("]]></infocontent>");
		if (!n.attachfiles.isEmpty()) {
			sb.append("<attachfiles>");
			for (Image a : n.attachfiles)
				sb.append("<file>").append(Reply.el("AttFileName", a.AttFileName)).append(Reply.el("url", a.AttUrl))
						.append("</file>");
			sb.append("</attachfiles>");
		}
		return Reply.ok(sb.toString());
	}

	static String getInfoListWithImageGuid(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		StringBuilder sb = new StringBuilder("<InfoList>");
		for (News n : page(StubServer.text(p, "catenum"), StubServer.text(p, "isheadnews"), StubServer.text(p, "title"),
				Integer.parseInt(StubServer.text(p, "currentpageindex")), Integer.parseInt(StubServer.text(p, "pagesize")))) {
			sb.append("<Info>").append(Reply.el("InfoID", n.InfoID)).append(Reply.el("Title", n.Title))
					.append(Reply.el("InfoDate", n.InfoDate)).append(Reply.el("HeadNewsAttachGuid", n.HeadNewsAttachGuid));
			String[] tags = { "BigImgUrl", "SmallImgUrl1", "SmallImgUrl2" };
			for (int i = 0; i < tags.length; i++)
				sb.append(Reply.el(tags[i], i < n.images.size() ? n.images.get(i).AttUrl : ""));
			sb.append("</Info>");
		}
		return Reply.ok(sb.append("</InfoList>").toString());
	}

	static String getInfoImageWithContent(Map<String, String> props) throws Exception {
		News n = find(StubServer.text(StubServer.parse(props.get("ParasXml")), "InfoID"));
		if (n == null)
			return Reply.fail("信息不存在！");
		StringBuilder sb = new StringBuilder();
		for (Image i : n.images)
			sb.append("<Pic>").append(Reply.el("AttFileName", i.AttFileName)).append(Reply.el("AttGuid", i.AttGuid))
					.append(Reply.el("AttUrl", i.AttUrl)).append(Reply.el("Content", i.Content)).append("</Pic>");
		return Reply.ok(sb.toString());
	}

	/** The headline image of an attachment guid, as Base64 of the file the image URL names. */
	static synchronized String getInfoHeadPic(Map<String, String> props) throws Exception {
		String guid = StubServer.text(StubServer.parse(props.get("ParasXml")), "HeadNewsAttachGuid");
		for (News n : news)
			for (Image i : n.images)
				if (i.AttGuid.equals(guid)) {
					File f = new File(StubServer.DATA, "www/" + i.AttUrl.substring("http://".length()));
					return Reply.ok("<Pic>" + Reply.el("AttID", guid) + Reply.el("AttFileName", i.AttFileName)
							+ Reply.el("AttContent", Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath())))
							+ "</Pic>");
				}
		return Reply.fail("图片不存在！");
	}

	static synchronized String getSubCategory(Map<String, String> props) throws Exception {
		String parent = StubServer.text(StubServer.parse(props.get("ParasXml")), "parentcategory");
		StringBuilder sb = new StringBuilder("<CateList>");
		for (Cate c : subCategories)
			if (c.ParentNum.equals(parent))
				sb.append("<Cate>").append(Reply.el("CateName", c.CateName)).append(Reply.el("CateNum", c.CateNum))
						.append(Reply.el("IsLeaf", c.IsLeaf)).append("</Cate>");
		return Reply.ok(sb.append("</CateList>").toString());
	}
}
