package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the server replacement: the organisation, i.e. the users of data/users.json that have a
 * department, and the person chooser's web method Org_GetUserList.
 */
public class OrgService {

	static class Staff {
		String name, userguid, department;
	}

	static List<Staff> staff;

	static void seed() throws Exception {
		staff = new ArrayList<Staff>();
		for (Staff s : StubServer.load("users.json", Staff[].class))
			if (s.department != null && !s.department.isEmpty())
				staff.add(s);
		StubServer.register("Org_GetUserList", OrgService::getUserList);
	}

	/** The staff member with that guid, null when none. */
	static Staff find(String userguid) {
		for (Staff s : staff)
			if (s.userguid.equals(userguid))
				return s;
		return null;
	}

	static String getUserList(Map<String, String> props) {
		StringBuilder sb = new StringBuilder("<UserList>");
		for (Staff s : staff)
			sb.append("<UserInfo>").append(Reply.el("UserGuid", s.userguid)).append(Reply.el("DisplayName", s.name))
					.append(Reply.el("DeptName", s.department)).append("</UserInfo>");
		return Reply.ok(sb.append("</UserList>").toString());
	}
}
