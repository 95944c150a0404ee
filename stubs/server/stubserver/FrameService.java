package stubserver;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the server replacement: the office frame's web methods: the data sync (the client
 * settings of data/sync.json and the information categories), the users' problem reports and the
 * error logs the app uploads.
 */
public class FrameService {

	static class Setting {
		String key, value;
	}

	/** A problem report as stored (public: tests check it, as no screen shows it). */
	public static class Report {
		public String UserGuid, UserName, Content, Time;
	}

	static List<Setting> settings;
	public static List<Report> reports;
	/** Uploaded error logs, kept as reports (UserName unused). */
	public static List<Report> errLogs;

	static void seed() throws Exception {
		settings = StubServer.load("sync.json", Setting[].class);
		reports = new ArrayList<Report>();
		errLogs = new ArrayList<Report>();
		StubServer.register("Syn", FrameService::syn);
		StubServer.register("QuestionFeedback", FrameService::questionFeedback);
		StubServer.register("UploadErrLog", FrameService::uploadErrLog);
	}

	static synchronized String syn(Map<String, String> props) throws Exception {
		StringBuilder sb = new StringBuilder("<Config>");
		for (Setting s : settings)
			sb.append(Reply.el(s.key, s.value));
		return Reply.ok(sb.append("</Config>").append(InfoService.categoryXml()).toString());
	}

	static synchronized String questionFeedback(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		Report r = new Report();
		r.UserGuid = StubServer.text(p, "UserGuid");
		r.UserName = MailService.userName(r.UserGuid);
		r.Content = StubServer.text(p, "FeedbackContent");
		if (r.Content.isEmpty())
			return Reply.fail("反馈内容不能为空!");
		r.Time = MailService.now();
		reports.add(r);
		return Reply.ok("");
	}

	static synchronized String uploadErrLog(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		Report r = new Report();
		r.UserGuid = StubServer.text(p, "UserGuid");
		r.Content = StubServer.text(p, "ErrLog");
		if (r.Content.isEmpty())
			return Reply.fail("日志内容不能为空!");
		r.Time = MailService.now();
		errLogs.add(r);
		return Reply.ok("");
	}
}
