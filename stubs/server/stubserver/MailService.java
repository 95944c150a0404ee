package stubserver;

import org.w3c.dom.Element;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the server replacement: internal mail (data/mails.json). Each mail keeps its sender and,
 * per reader, the sign (read) date; the inbox and outbox, paging, search, detail (which signs it),
 * sign list, delete, recall and send are computed from that store.
 */
public class MailService {

	static class Reader {
		String UserGuid, DispName, SignDate = "";
		boolean Deleted;
	}

	static class Attach {
		String AttachName, AttachUrl;
	}

	static class Mail {
		String MailGuid, Subject, Content, FromGuid, FromName, SendTime;
		List<Reader> Receivers = new ArrayList<Reader>();
		List<Attach> Attaches = new ArrayList<Attach>();
	}

	static final String INBOX = "100000";

	static List<Mail> mails;

	static void seed() throws Exception {
		mails = StubServer.load("mails.json", Mail[].class);
		StubServer.register("Mail_GetList", MailService::getList);
		StubServer.register("Mail_GetDetail", MailService::getDetail);
		StubServer.register("Mail_Delete", MailService::delete);
		StubServer.register("Mail_SignLst", MailService::signList);
		StubServer.register("Mail_Shouhui", MailService::recall);
		StubServer.register("Mail_Send", MailService::send);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** Display name of a portal user, "" when unknown. */
	static String userName(String guid) {
		for (UserService.User u : UserService.users)
			if (u.userguid.equals(guid))
				return u.name;
		return "";
	}

	static Reader reader(Mail m, String user) {
		for (Reader r : m.Receivers)
			if (r.UserGuid.equals(user) && !r.Deleted)
				return r;
		return null;
	}

	static Mail find(String guid) {
		for (Mail m : mails)
			if (m.MailGuid.equals(guid))
				return m;
		return null;
	}

	/** One page of the user's inbox or outbox, newest first (later sent first within a minute), by subject or sender. */
	static synchronized String getList(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		String user = StubServer.text(p, "UserGuid"), key = StubServer.text(p, "KeyWord");
		boolean inbox = INBOX.equals(StubServer.text(p, "boxType"));
		List<Mail> box = new ArrayList<Mail>();
		for (int i = mails.size() - 1; i >= 0; i--) {
			Mail m = mails.get(i);
			if ((inbox ? reader(m, user) != null : m.FromGuid.equals(user))
					&& (m.Subject.contains(key) || m.FromName.contains(key)))
				box.add(m);
		}
		box.sort((a, b) -> b.SendTime.compareTo(a.SendTime));
		int size = Integer.parseInt(StubServer.text(p, "PageSize"));
		int from = (Integer.parseInt(StubServer.text(p, "CurrentPageIndex")) - 1) * size;
		StringBuilder sb = new StringBuilder("<MailList>");
		for (Mail m : box.subList(Math.min(from, box.size()), Math.min(from + size, box.size()))) {
			boolean allSigned = true;
			for (Reader r : m.Receivers)
				allSigned &= r.SignDate.length() > 0;
			sb.append("<MailInfo>").append(Reply.el("MAILGUID", m.MailGuid)).append(Reply.el("Subject", m.Subject))
					.append(Reply.el("FROMDISPNAME", m.FromName)).append(Reply.el("SENDTIME", m.SendTime))
					.append(Reply.el("haveread", inbox && reader(m, user).SignDate.isEmpty() ? "0" : "1"))
					.append(Reply.el("IsAllSign", allSigned ? "1" : "0"))
					.append(Reply.el("HasAttach", m.Attaches.isEmpty() ? "0" : "1")).append("</MailInfo>");
		}
		return Reply.ok(sb.append("</MailList>").toString());
	}

	/** The mail for its sender or a reader; a reader who opens it signs it. */
	static synchronized String getDetail(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		String user = StubServer.text(p, "UserGuid");
		Mail m = find(StubServer.text(p, "MailGuid"));
		Reader r = m == null ? null : reader(m, user);
		if (m == null || (r == null && !m.FromGuid.equals(user)))
			return Reply.fail("邮件不存在或已被收回！");
		if (r != null && r.SignDate.isEmpty())
			r.SignDate = now();
		StringBuilder to = new StringBuilder();
		for (Reader x : m.Receivers)
			to.append(x.DispName).append(';');
		StringBuilder sb = new StringBuilder("<MailDetail>").append(Reply.el("MailGuid", m.MailGuid))
				.append(Reply.el("Subject", m.Subject)).append(Reply.el("FromDispName", m.FromName))
				.append(Reply.el("SendTime", m.SendTime)).append(Reply.el("ReceiverDispNames", to.toString()))
				.append(Reply.el("Content", m.Content)).append("</MailDetail><ATTACHList>");
		for (Attach a : m.Attaches)
			sb.append("<ATTACHInfo>").append(Reply.el("AttachName", a.AttachName)).append(Reply.el("AttachUrl", a.AttachUrl))
					.append("</ATTACHInfo>");
		return Reply.ok(sb.append("</ATTACHList>").toString());
	}

	/** Removes the mail from the user's inbox. */
	static synchronized String delete(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		Mail m = find(StubServer.text(p, "MailGuid"));
		Reader r = m == null ? null : reader(m, StubServer.text(p, "UserGuid"));
		if (r == null)
			return Reply.fail("邮件不存在！");
		r.Deleted = true;
		return Reply.ok("");
	}

	/** Who the sender's mail went to and when each signed ("" when not yet). */
	static synchronized String signList(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		Mail m = find(StubServer.text(p, "MailGuid"));
		if (m == null || !m.FromGuid.equals(StubServer.text(p, "UserGuid")))
			return Reply.fail("邮件不存在！");
		StringBuilder sb = new StringBuilder("<SignList>");
		for (Reader r : m.Receivers)
			sb.append("<SignInfo>").append(Reply.el("SignUserGuid", r.UserGuid)).append(Reply.el("SignUserDispName", r.DispName))
					.append(Reply.el("SignDate", r.SignDate)).append("</SignInfo>");
		return Reply.ok(sb.append("</SignList>").toString());
	}

	/** The sender takes the mail back from a reader who has not signed it. */
	static synchronized String recall(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		Mail m = find(StubServer.text(p, "MailGuid"));
		if (m == null || !m.FromGuid.equals(StubServer.text(p, "UserGuid")))
			return Reply.fail("邮件不存在！");
		for (Reader r : m.Receivers)
			if (r.UserGuid.equals(StubServer.text(p, "SignUserGuid"))) {
				if (!r.SignDate.isEmpty())
					return Reply.fail("对方已签收，不能收回！");
				m.Receivers.remove(r);
				return Reply.ok("");
			}
		return Reply.fail("收件人不存在！");
	}

	/** A new mail from the user to each guid of "g1;g2;" (names in the same order). */
	static synchronized String send(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		String[] guids = StubServer.text(p, "ReceiverGuids").split(";");
		String[] names = StubServer.text(p, "ReceiverNames").split(";");
		Mail m = new Mail();
		m.FromGuid = StubServer.text(p, "UserGuid");
		m.FromName = userName(m.FromGuid);
		m.Subject = StubServer.text(p, "Subject");
		m.Content = StubServer.text(p, "Content");
		if (m.FromName.isEmpty())
			return Reply.fail("请先登录！");
		if (guids[0].isEmpty() || guids.length != names.length)
			return Reply.fail("请选择收件人！");
		if (m.Subject.isEmpty())
			return Reply.fail("主题不能为空！");
		for (int i = 0; i < guids.length; i++) {
			Reader r = new Reader();
			r.UserGuid = guids[i];
			r.DispName = names[i];
			m.Receivers.add(r);
		}
		m.MailGuid = UUID.randomUUID().toString();
		m.SendTime = now();
		mails.add(m);
		return Reply.ok("");
	}
}
