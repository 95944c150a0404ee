package stubserver;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the server replacement: each user's schedule entries (data/schedules.json) and the
 * schedule web methods (list by date range, add, update).
 */
public class ScheduleService {

	static class Schedule {
		String ActivityID, UserGuid, Subject, Location, Importance, ActivityDescription, FromDateTime, ToDateTime,
				SendTime, IFNotice;
	}

	static final String[] FIELDS = { "Subject", "Location", "Importance", "ActivityDescription", "FromDateTime",
			"ToDateTime", "SendTime", "IFNotice" };

	static List<Schedule> schedules;

	static void seed() throws Exception {
		schedules = StubServer.load("schedules.json", Schedule[].class);
		StubServer.register("Schedule_GetList", ScheduleService::getList);
		StubServer.register("Schedule_Add", ScheduleService::add);
		StubServer.register("Schedule_Update", ScheduleService::update);
	}

	/** The user's entries starting between FromDateTime and ToDateTime (days, inclusive), by start time. */
	static synchronized String getList(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		String user = StubServer.text(p, "UserGuid"), from = StubServer.text(p, "FromDateTime"),
				to = StubServer.text(p, "ToDateTime"), key = StubServer.text(p, "KeyWord");
		List<Schedule> found = new ArrayList<Schedule>();
		for (Schedule s : schedules) {
			String day = s.FromDateTime.substring(0, 10);
			if (s.UserGuid.equals(user) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0 && s.Subject.contains(key))
				found.add(s);
		}
		found.sort(Comparator.comparing((Schedule s) -> s.FromDateTime));
		StringBuilder sb = new StringBuilder("<ScheduleList>");
		for (Schedule s : found) {
			sb.append("<ScheduleInfo>").append(Reply.el("ActivityID", s.ActivityID));
			for (String f : FIELDS)
				sb.append(Reply.el(f, (String) Schedule.class.getDeclaredField(f).get(s)));
			sb.append("</ScheduleInfo>");
		}
		return Reply.ok(sb.append("</ScheduleList>").toString());
	}

	static synchronized String add(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		Schedule s = new Schedule();
		s.ActivityID = UUID.randomUUID().toString();
		s.UserGuid = StubServer.text(p, "UserGuid");
		String err = fill(s, p);
		if (err != null)
			return Reply.fail(err);
		schedules.add(s);
		return Reply.ok("");
	}

	static synchronized String update(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		for (Schedule s : schedules)
			if (s.ActivityID.equals(StubServer.text(p, "ActivityID")) && s.UserGuid.equals(StubServer.text(p, "UserGuid"))) {
				String err = fill(s, p);
				return err == null ? Reply.ok("") : Reply.fail(err);
			}
		return Reply.fail("日程不存在！");
	}

	/** Copies the fields from ParasXml; returns the reason when they are not acceptable. */
	private static String fill(Schedule s, Element p) throws Exception {
		if (s.UserGuid.isEmpty())
			return "请先登录！";
		if (StubServer.text(p, "Subject").isEmpty())
			return "主题不能为空！";
		if (!StubServer.text(p, "FromDateTime").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"))
			return "开始时间格式不对！";
		for (String f : FIELDS)
			Schedule.class.getDeclaredField(f).set(s, StubServer.text(p, f));
		return null;
	}
}
