package stubserver;

import com.google.gson.Gson;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the server replacement: office todos (data/todo.json). A document (form page, materials,
 * optional PDF) moves through activities; each user's todo is an item: the document at an activity
 * for that user, pending or done. Dealing an item marks it done with the opinion, urgency, SMS flag
 * and chosen targets (the flow step), and creates a pending item for each chosen handler. Also the
 * opinion templates and the upload of a signed PDF.
 */
public class TodoService {

	/** Address of the web service's folder, where its forms, materials and PDFs are served. */
	static final String BASE = "http://mobile.example/MobileService/";

	static class Store {
		List<Activity> activities;
		List<Doc> documents;
		List<Item> items;
		List<String> commonOpinions;
		Map<String, List<String>> userOpinions;
	}

	static class Activity {
		String guid, name, dispName, splitType, note;
		List<Operation> operations;
	}

	static class Operation {
		String guid, name, showPage, requireOpinion;
		List<Target> targets;
	}

	static class Target {
		String activity, editable, maxCount;
		List<String> defaults, filter;
	}

	static class Doc {
		String guid, title, archiveNo, fileType, from, form, pdf;
		List<Material> materials;
		transient byte[] signedPdf;
	}

	static class Material {
		String name, url, big;
	}

	static class Item {
		String guid, doc, user, activity, received, handled, operation, opinion, urgency, sms;
		boolean done;
		List<Sent> sent;
	}

	/** Where a dealt item was sent: a target activity and its handlers. */
	static class Sent {
		String activity;
		List<String> users = new ArrayList<String>();
	}

	static Store store;

	static void seed() throws Exception {
		store = new Gson().fromJson(new String(Files.readAllBytes(new File(StubServer.DATA, "todo.json").toPath()), "UTF-8"),
				Store.class);
		StubServer.register("Handle_GetWaitHandleList", TodoService::getList);
		StubServer.register("Handle_GetWaitHandleDetail", p -> detail(p, false));
		StubServer.register("Handle_GetWaitHandleDetail_Done", p -> detail(p, true));
		StubServer.register("Handle_DealWaitHandle", TodoService::deal);
		StubServer.register("Opinion_GetComm", p -> opinions(store.commonOpinions));
		StubServer.register("Opinion_GetUserOpinion", p -> opinions(
				store.userOpinions.get(StubServer.text(StubServer.parse(p.get("ParasXml")), "UserGuid"))));
		StubServer.register("UploadPDF", TodoService::uploadPdf);
	}

	static Activity activity(String guid) {
		for (Activity a : store.activities)
			if (a.guid.equals(guid))
				return a;
		return null;
	}

	static Doc doc(String guid) {
		for (Doc d : store.documents)
			if (d.guid.equals(guid))
				return d;
		return null;
	}

	/** The user's item with that guid, pending or done as asked; null when there is none. */
	static Item item(String user, String guid, boolean done) {
		for (Item i : store.items)
			if (i.guid.equals(guid) && i.user.equals(user) && i.done == done)
				return i;
		return null;
	}

	static String name(String userguid) {
		OrgService.Staff s = OrgService.find(userguid);
		return s == null ? "" : s.name;
	}

	/** ParasXml: UserGuid, IsDone ("0" pending, "1" done). Newest first. */
	static synchronized String getList(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		String user = StubServer.text(p, "UserGuid");
		boolean done = "1".equals(StubServer.text(p, "IsDone"));
		List<Item> list = new ArrayList<Item>();
		for (Item i : store.items)
			if (i.user.equals(user) && i.done == done)
				list.add(i);
		list.sort(Comparator.comparing((Item i) -> done ? i.handled : i.received).reversed());
		StringBuilder sb = new StringBuilder("<HandleList>");
		for (Item i : list) {
			Doc d = doc(i.doc);
			sb.append("<Handle>").append(Reply.el("Title", d.title))
					.append(Reply.el("CanHanle", activity(i.activity).operations.isEmpty() ? "0" : "1"))
					.append(Reply.el("GenerateDate", i.received)).append(Reply.el("FileType", d.fileType))
					.append(Reply.el("FromDispName", d.from)).append(Reply.el("ClientIdentifier", ""))
					.append(Reply.el("MessageItemGuid", i.guid)).append(Reply.el("ArchiveNo", d.archiveNo)).append("</Handle>");
		}
		return Reply.ok(sb.append("</HandleList>").toString());
	}

	/** ParasXml: UserGuid, MessageItemGuid. The activity's own tags come before the flow and operations. */
	static synchronized String detail(Map<String, String> props, boolean done) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		Item item = item(StubServer.text(p, "UserGuid"), StubServer.text(p, "MessageItemGuid"), done);
		if (item == null)
			return Reply.fail(done ? "该已办不存在！" : "该待办不存在或已处理！");
		Doc d = doc(item.doc);
		Activity a = activity(item.activity);
		StringBuilder sb = new StringBuilder();
		sb.append(Reply.el("CanPDFSign", d.pdf.isEmpty() ? "0" : "1")).append(Reply.el("PDFDownloadUrl", d.pdf))
				.append(Reply.el("FormShowUrl", BASE + d.form)).append(Reply.el("ActivityGuid", a.guid))
				.append(Reply.el("ActivityName", a.name)).append(Reply.el("ActivityDispName", a.dispName))
				.append(Reply.el("SplitType", a.splitType)).append(Reply.el("ApplicationConfig", ""))
				.append(Reply.el("Note", a.note));
		sb.append("<MaterialList>");
		for (Material m : d.materials)
			sb.append("<MaterialInfo>").append(Reply.el("MaterialInstanceName", m.name)).append(Reply.el("DownLoadUrl", m.url))
					.append(Reply.el("isBigFile", m.big)).append("</MaterialInfo>");
		sb.append("</MaterialList><FlowInfoLst>");
		List<Item> steps = new ArrayList<Item>();
		for (Item i : store.items)
			if (i.doc.equals(d.guid) && i.done)
				steps.add(i);
		steps.sort(Comparator.comparing((Item i) -> i.handled));
		for (Item i : steps) {
			StringBuilder to = new StringBuilder();
			for (Sent s : i.sent)
				for (String u : s.users)
					to.append(name(u)).append(";");
			sb.append("<FlowInfo>").append(Reply.el("ActivityName", activity(i.activity).name))
					.append(Reply.el("ReceiveDateTime", i.received)).append(Reply.el("HandleDateTime", i.handled))
					.append(Reply.el("HandleUserName", name(i.user))).append(Reply.el("TransactorName", to.toString()))
					.append(Reply.el("Opinion", i.opinion)).append("</FlowInfo>");
		}
		sb.append("</FlowInfoLst><OperationList>");
		for (Operation o : a.operations) {
			sb.append("<OperationInfo>").append(Reply.el("OperationGuid", o.guid)).append(Reply.el("OperationName", o.name))
					.append(Reply.el("Is_ShowOperationPage", o.showPage)).append(Reply.el("IsSongPY", "0"))
					.append(Reply.el("PYNeedUsers", "0")).append(Reply.el("Is_RequireOpinion", o.requireOpinion))
					.append("<TargetActivityList>");
			for (Target t : o.targets)
				sb.append("<TargetActivityInfo>").append(Reply.el("ActivityGuid", t.activity))
						.append(Reply.el("ActivityName", activity(t.activity).name))
						.append(Reply.el("Is_TargetTransactor_Editable", t.editable))
						.append(Reply.el("TransactorAllowMaxCount", t.maxCount))
						.append(transactors("DefaultTransactorList", t.defaults))
						.append(transactors("TransactorFilterList", t.filter)).append("</TargetActivityInfo>");
			sb.append("</TargetActivityList></OperationInfo>");
		}
		return Reply.ok(sb.append("</OperationList>").toString());
	}

	static String transactors(String tag, List<String> users) {
		StringBuilder sb = new StringBuilder("<" + tag + ">");
		for (String u : users)
			sb.append("<Transactor>").append(Reply.el("UserGuid", u)).append(Reply.el("DisplayName", name(u))).append("</Transactor>");
		return sb.append("</" + tag + ">").toString();
	}

	/**
	 * ParasXml: UserGuid, MessageItemGuid, OperationGuid, Opinion, SendSms, SendSms_JJCD, TargetActivityList of
	 * TargetActivityInfo (ActivityGuid, HandlePersonList/HandlePerson "g1;g2;"), PiBanUserGuidLst,
	 * YueDuUserGuidLst, PDFContent, PdfOrNodes.
	 */
	static synchronized String deal(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		String user = StubServer.text(p, "UserGuid");
		Item item = item(user, StubServer.text(p, "MessageItemGuid"), false);
		if (item == null)
			return Reply.fail("该待办不存在或已处理！");
		Activity a = activity(item.activity);
		Operation op = null;
		for (Operation o : a.operations)
			if (o.guid.equals(StubServer.text(p, "OperationGuid")))
				op = o;
		if (op == null)
			return Reply.fail("操作不存在！");
		String opinion = StubServer.text(p, "Opinion");
		if ("10".equals(op.requireOpinion) && opinion.trim().isEmpty())
			return Reply.fail("必须填写意见！");
		List<Sent> sent = new ArrayList<Sent>();
		NodeList targets = p.getElementsByTagName("TargetActivityInfo");
		for (int i = 0; i < targets.getLength(); i++) {
			Element t = (Element) targets.item(i);
			Sent s = new Sent();
			s.activity = StubServer.text(t, "ActivityGuid");
			boolean known = false;
			for (Target target : op.targets)
				known |= target.activity.equals(s.activity);
			if (!known)
				return Reply.fail("步骤不存在！");
			for (String u : StubServer.text(t, "HandlePerson").split(";")) {
				if (u.isEmpty())
					continue;
				if (OrgService.find(u) == null)
					return Reply.fail("处理人不存在！");
				s.users.add(u);
			}
			if (s.users.isEmpty())
				return Reply.fail("请选择处理人！");
			sent.add(s);
		}
		if (!op.targets.isEmpty() && sent.isEmpty())
			return Reply.fail("请选择处理步骤！");
		if ("30".equals(a.splitType) && sent.size() > 1)
			return Reply.fail("只能选择一个分支！");

		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		item.done = true;
		item.handled = now;
		item.operation = op.guid;
		item.opinion = opinion;
		item.urgency = StubServer.text(p, "SendSms_JJCD");
		item.sms = StubServer.text(p, "SendSms");
		item.sent = sent;
		for (Sent s : sent)
			for (String u : s.users) {
				Item next = new Item();
				next.guid = UUID.randomUUID().toString();
				next.doc = item.doc;
				next.user = u;
				next.activity = s.activity;
				next.received = now;
				store.items.add(next);
			}
		return Reply.ok("");
	}

	static String opinions(List<String> texts) {
		StringBuilder sb = new StringBuilder("<OpinionList>");
		if (texts != null)
			for (String t : texts)
				sb.append("<OpinionInfo>").append(Reply.el("OpinionText", t)).append("</OpinionInfo>");
		return Reply.ok(sb.append("</OpinionList>").toString());
	}

	/** ParasXml: UserGuid, MessageItemGuid, FileContent (the PDF, base64). Kept with the item's document. */
	static synchronized String uploadPdf(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		Item item = item(StubServer.text(p, "UserGuid"), StubServer.text(p, "MessageItemGuid"), false);
		if (item == null)
			return Reply.fail("该待办不存在或已处理！");
		byte[] pdf = Base64.getDecoder().decode(StubServer.text(p, "FileContent"));
		if (!new String(pdf, 0, Math.min(5, pdf.length), "ISO-8859-1").equals("%PDF-"))
			return Reply.fail("上传的文件不是PDF！");
		doc(item.doc).signedPdf = pdf;
		return Reply.ok("");
	}
}
