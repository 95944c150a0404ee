package stubserver;

import org.w3c.dom.Element;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the server replacement: the portal's user accounts (data/users.json; passwords are kept
 * as the MD5 hashes the app sends) and the account web methods.
 */
public class UserService {

	static class User {
		String loginid, name, password, phone, email, address, userguid;
	}

	static List<User> users;

	static void seed() throws Exception {
		users = StubServer.load("users.json", User[].class);
		StubServer.register("LoginCheck", UserService::loginCheck);
		StubServer.register("UserRegister", UserService::userRegister);
		StubServer.register("ModityRegister", UserService::modityRegister);
		StubServer.register("changePwb", UserService::changePwb);
		StubServer.register("GetUserInfo", UserService::getUserInfo);
	}

	static synchronized User find(String loginid) {
		for (User u : users)
			if (u.loginid.equals(loginid))
				return u;
		return null;
	}

	static String userInfo(User u) {
		return "<UserInfo>" + Reply.el("loginid", u.loginid) + Reply.el("name", u.name) + Reply.el("phone", u.phone)
				+ Reply.el("email", u.email) + Reply.el("address", u.address) + Reply.el("userguid", u.userguid)
				+ "</UserInfo>";
	}

	static synchronized String loginCheck(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		User u = find(StubServer.text(p, "loginid"));
		if (u == null || !u.password.equals(StubServer.text(p, "password")))
			return Reply.fail("用户名或密码错误！");
		return Reply.ok(userInfo(u));
	}

	static synchronized String getUserInfo(Map<String, String> props) throws Exception {
		String guid = StubServer.text(StubServer.parse(props.get("ParasXml")), "UserGuid");
		for (User u : users)
			if (u.userguid.equals(guid))
				return Reply.ok(userInfo(u));
		return Reply.fail("用户不存在！");
	}

	static synchronized String userRegister(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		if (find(StubServer.text(p, "loginid")) != null)
			return Reply.fail("该帐号已被注册！");
		User u = new User();
		u.loginid = StubServer.text(p, "loginid");
		u.password = StubServer.text(p, "password");
		u.userguid = UUID.randomUUID().toString();
		fill(u, p);
		users.add(u);
		return Reply.ok("");
	}

	static synchronized String modityRegister(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		User u = find(StubServer.text(p, "loginid"));
		if (u == null || !u.password.equals(StubServer.text(p, "password")))
			return Reply.fail("原密码错误！");
		fill(u, p);
		return Reply.ok("");
	}

	static synchronized String changePwb(Map<String, String> props) throws Exception {
		Element p = StubServer.parse(props.get("ParasXml"));
		User u = find(StubServer.text(p, "loginid"));
		if (u == null || !u.password.equals(StubServer.text(p, "oldpassword")))
			return Reply.fail("原密码错误！");
		u.password = StubServer.text(p, "newpassword");
		return Reply.ok("");
	}

	private static void fill(User u, Element p) {
		u.name = StubServer.text(p, "name");
		u.phone = StubServer.text(p, "phone");
		u.email = StubServer.text(p, "email");
		u.address = StubServer.text(p, "address");
	}
}
