// Stands in for the portal platform behind .../tuip/portalAgent and .../imw/portalAgent: it keeps
// users, ECs, columns/apps, messages, message sources, filters, SMS settings, dynamic passwords,
// message keys, feedback and monitor records, and answers each "ecity" envelope from that state.
package com.seldenia.portalstub;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class PortalState {

    static final String HOST = "http://203.0.113.10:8087";
    static final String ICON_URL = HOST + "/ecm/ewp_icon/";
    static final String CLIENT_URL = HOST + "/download/MobileEc_for_android_v1.3.02.apk";
    static final long SESSION_IDLE_MS = 2 * 3600 * 1000L, DYN_PW_MS = 10 * 60 * 1000L;

    // mobile|name|password|imsi|status (1 active, 0 deregistered)|ecid:userid,...
    static final String[] USERS = {
        "13800000001|张伟|pass1234|460001234567801|1|35000010:u1001,35000020:u2001",
        "13800000002|李娜|pass5678|460001234567802|1|35000010:u1002",
        "13800000003|王芳|pass0000|460001234567803|0|35000010:u1003" };
    // code|name|root node id|column version
    static final String[] ECS = { "35000010|示例科技有限公司|1000|3", "35000020|示例物流集团|2000|1" };
    // parent|id|name|nodetype (0 group)|style|hot|logo|siappid|ecserpid|functionid|msgtype|url|package
    static final String[] COLUMNS = {
        "1000|1100|办公应用|0|||||||||",
        "1100|1101|通知公告|1|54|0|notice.png|Notice001|ECHW|notice|050||",
        "1100|1102|会议管理|1|50|0|conf.png|Conf001|ECHW||||",
        "1102|11021|会议通知|1||||||confnotice|025||",
        "1102|11022|我的会议|1||||||confmine|025||",
        "1100|1103|公文处理|1|54|1|doc.png|workdoc001|ECHW|doclist|103||",
        "1100|1104|企业邮箱|1|54|1|mail.png|emal001|ECHW|maillist|106||",
        "1000|1200|常用工具|0|||||||||",
        "1200|1201|通讯录|1|54|2|phonebook.png|phonebook002|35000010|phonebook|050||",
        "1200|1202|企业门户|9||3|portal.png|||||" + HOST + "/ecm/portal.html|",
        "1200|1203|移动助手|11||4|tool.png|||||" + HOST + "/download/mobiletool.apk|com.example.mobiletool",
        "2000|2100|物流应用|0|||||||||",
        "2100|2101|车辆管理|1|51|0|car.png|CarMana001|ECHW|carlist|050||",
        "2100|2102|通知公告|1|54|0|notice.png|Notice001|ECHW|notice|050||",
        "2100|2103|车队服务|0|52|0|||||||", // no logo: the icon store has none for it
        "2103|21031|调度中心|0|||||||||",
        "21031|210311|今日排班|9||||||||" + HOST + "/ecm/portal.html|" };
    // mobile|ecid|siappid|title|memo|received
    static final String[] MESSAGES = {
        "13800000001|35000010|Notice001|关于五一放假安排的通知|请各部门提前做好工作安排|2024/04/28 09:00:00",
        "13800000001|35000010|Conf001|季度经营分析会|周五15:00 三楼会议室|2024/04/29 10:30:00",
        "13800000001|35000010|workdoc001|关于印发年度预算的通知|请于本周内审阅|2024/04/29 14:00:00",
        "13800000001|35000010|emal001|项目周报|第17周项目进度|2024/04/30 08:45:00",
        "13800000001|35000020|CarMana001|车辆年检提醒|粤A12345 下月到期|2024/04/30 11:00:00",
        "13800000002|35000010|Notice001|关于五一放假安排的通知|请各部门提前做好工作安排|2024/04/28 09:00:00",
        "13800000002|35000010|Notice001|关于清明节值班的通知|值班表已发至各部门|2024/04/02 09:00:00",
        "13800000002|35000010|Conf001|部门例会|周一09:00 二楼会议室|2024/04/26 16:00:00" };
    // ecid|name|mobile|department (EC members are listed too)
    static final String[] CONTACTS = { "35000010|王强|13900000011|销售部", "35000010|赵敏|13900000012|财务部",
        "35000020|陈刚|13900000021|调度中心" };
    // siappid|code|name|value of the parameter that subscribing to the source must carry
    static final String[] SOURCE_PARAMS = { "Conf001|room|会议室|三楼会议室" };
    // cfgid|name|description|default value
    static final String[] SETTINGS = { "100060|消息提醒总开关|系统保留项|Y", "100061|新消息短信提醒|有新消息时发送短信提醒|Y",
        "100062|系统保留|系统保留项|Y", "100063|夜间免打扰|22:00至次日7:00不发送短信|N", "100064|公文短信提醒|收到新公文时短信提醒|Y" };

    static class User {
        String mobile, name, pwd, imsi, status, wcityId, wcityPwd;
        Map<String, String> ecUserIds = new LinkedHashMap<String, String>();
        Map<String, String> cfg = new LinkedHashMap<String, String>();
        Set<String> unsubscribed = new HashSet<String>();
        Map<String, String[]> filters = new LinkedHashMap<String, String[]>();
    }

    static class Col {
        String[] f;
        List<Col> kids = new ArrayList<Col>();
    }

    static class Reply {
        String code = "0", desc = "成功";
        X sv = new X();
    }

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, String[]> ecs = new LinkedHashMap<String, String[]>();
    final Map<String, Col> cols = new LinkedHashMap<String, Col>();
    final List<String[]> messages = new ArrayList<String[]>();
    final Map<String, String[]> sessions = new HashMap<String, String[]>(); // token -> mobile, last use
    final Map<String, String[]> dynPws = new HashMap<String, String[]>(); // mobile -> code, issued
    final Map<String, String> msgKeys = new HashMap<String, String>(); // ecid|mobile|siappid -> key
    final Set<String> confirmedKeys = new HashSet<String>();
    final Set<String> processedDocs = new HashSet<String>();
    final List<String> feedback = new ArrayList<String>(), monitors = new ArrayList<String>(),
            submissions = new ArrayList<String>();
    final Random random = new Random();
    String clientVersion = "1.3.02";

    PortalState() {
        for (String s : ECS) {
            String[] e = s.split("\\|");
            ecs.put(e[0], e);
            Col root = new Col();
            root.f = new String[] { "", e[2], e[1], "0", "", "", "", "", "", "", "", "", "" };
            cols.put(e[2], root);
        }
        for (String s : COLUMNS) {
            Col c = new Col();
            c.f = s.split("\\|", -1);
            cols.put(c.f[1], c);
            cols.get(c.f[0]).kids.add(c);
        }
        for (String s : USERS) {
            String[] u = s.split("\\|");
            User user = new User();
            user.mobile = u[0];
            user.name = u[1];
            user.pwd = md5(u[2]);
            user.imsi = u[3];
            user.status = u[4];
            for (String m : u[5].split(",")) {
                user.ecUserIds.put(m.split(":")[0], m.split(":")[1]);
            }
            for (String c : SETTINGS) {
                user.cfg.put(c.split("\\|")[0], c.split("\\|")[3]);
            }
            users.put(user.mobile, user);
        }
        users.get("13800000001").filters.put("Notice001|F001",
                new String[] { "35000010", "Notice001", "F001", "默认过滤", "", "" });
        for (int i = 0; i < MESSAGES.length; i++) {
            messages.add((String.valueOf(i + 1) + "|" + MESSAGES[i]).split("\\|"));
        }
    }

    // ---------------------------------------------------------------- envelope dispatch

    synchronized byte[] envelope(byte[] body) throws Exception {
        Element req = parse(body);
        String name = g(req, "msgname");
        Reply r = new Reply();
        if (name == null) {
            fail(r, "3310", "缺少报文名称");
        } else if ("ecusrloginreq".equals(name)) {
            ecLogin(req, r);
        } else if ("userregisterreq".equals(name)) {
            register(req, r);
        } else if ("userloginreq".equals(name)) {
            wcityLogin(req, r);
        } else if ("getdynamicpwreq".equals(name)) {
            dynamicPassword(req, r);
        } else if ("setpasswdreq".equals(name)) {
            setPassword(req, r);
        } else if ("senderrorlogreq".equals(name)) {
            feedback.add(g(req, "svccont.mobnum") + "|" + g(req, "svccont.eccode") + "|" + g(req, "svccont.correlationid")
                    + "|" + g(req, "svccont.satisfaction") + "|" + g(req, "svccont.pknumber") + "/" + g(req, "svccont.totalpk")
                    + "|" + g(req, "svccont.suggestinfo") + "|log " + len(g(req, "svccont.loginfo")));
            r.sv.e("correlationid", g(req, "svccont.correlationid"));
        } else if ("ewpmonitormsgreq".equals(name)) {
            Element m = child(child(child(req, "svccont"), "monitorlists"), "monitormsg");
            monitors.add(g(req, "monitorstatus") + "|" + g(m, "msgtype") + "|" + g(m, "msgstatus") + "|" + g(m, "desc")
                    + "|" + g(m, "msgbase.siappid") + "|" + g(m, "msgbase.transid") + "|" + g(m, "msgbase.mobnum"));
        } else {
            String mobile = session(req);
            User u = mobile == null ? null : users.get(mobile);
            if (u == null) {
                fail(r, "geteccolumninfreq".equals(name) ? "3308" : "3208", "会话已过期，请重新登录");
            } else if (u.ecUserIds.isEmpty()) {
                fail(r, "3206", "该号码不是企业用户");
            } else if ("geteccolumninfreq".equals(name)) {
                loginReply(u, r);
            } else {
                serve(name, req, u, r);
            }
        }
        System.out.println("[portal] " + name + " -> " + r.code);
        X x = new X();
        x.o("ecity").e("msgname", name == null ? "" : name.replaceAll("req$", "rsp")).e("msgversion", g(req, "msgversion"))
                .e("timestamp", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
                .e("transactionid", g(req, "transactionid")).o("result").e("rspcode", r.code).e("rspdesc", r.desc)
                .c("result").o("svccont").raw(r.sv).c("svccont").c("ecity");
        return x.sb.toString().getBytes("UTF-8");
    }

    private void serve(String name, Element req, User u, Reply r) {
        String ecid = first(g(req, "svccont.eccode"), g(req, "svccont.msginfo.ecid"), g(req, "svccont.ecid"),
                g(req, "svccont.msghead.ecid"), g(req, "svccont.ecserpid"), u.ecUserIds.keySet().iterator().next());
        if ("getcolumnreq".equals(name)) {
            String[] ec = ecs.get(ecid);
            String code = g(req, "svccont.columncode");
            Col c = cols.get(code == null || code.length() == 0 ? (ec == null ? "" : ec[2]) : code);
            if (ec == null || c == null) {
                fail(r, "3310", "栏目不存在");
            } else {
                column(r.sv, c, parseInt(g(req, "svccont.columndepth"), 3));
            }
        } else if ("imclientqueryreq".equals(name)) {
            int batch = parseInt(g(req, "svccont.msginfo.batchuid"), 0), last = batch;
            r.sv.o("msglist");
            for (String[] m : messages) {
                int seq = Integer.parseInt(m[0]);
                if (m[1].equals(u.mobile) && seq > batch && !u.unsubscribed.contains(m[2] + "|" + m[3])) {
                    message(r.sv, m, u);
                    last = Math.max(last, seq);
                }
            }
            r.sv.c("msglist").e("batchuid", String.valueOf(last)).e("lastbsms_id", g(req, "svccont.msginfo.lastbsms_id"));
        } else if ("pulsereq".equals(name) || "pulsecheckreq".equals(name) || "reqpushnotimsg".equals(name)) {
            r.sv.e("token", first(g(req, "svccont.token"), ""));
        } else if ("imsrcsubacctreq".equals(name)) {
            r.sv.o("imsrclist");
            for (String ec : u.ecUserIds.keySet()) {
                for (Col c : apps(ec)) {
                    String[] p = sourceParam(c.f[7]);
                    r.sv.o("imsrc").e("ecid", ec).e("ecname", ecs.get(ec)[1]).e("siappid", c.f[7]).e("siappname", c.f[2])
                            .e("isusersubscribe", u.unsubscribed.contains(ec + "|" + c.f[7]) ? "N" : "Y")
                            .e("imsrcmemo", c.f[2] + "消息").e("imsrclogo", ICON_URL + c.f[6]).e("defaultlogo", c.f[6])
                            .e("imsrcpriority", "1").e("filtercode", "").e("filtername", "").e("isecsrc", "0")
                            .e("isparamreq", p == null ? "0" : "1").e("recmdstar", "3").e("paramgroupid", "").e("imcatalog", "1")
                            .e("areacode", "020").e("regdate", "20240101").e("status", "1");
                    if (p != null) { // each attribute code is followed by its value, as the client reads them
                        r.sv.o("paramdatalist").o("param").o("data").o("extendinfo").o("extattr").e("attrcode", "param.paramcode")
                                .e("attrvalue", p[1]).e("attrcode", "param.paramname").e("attrvalue", p[2]).e("attrcode", "param.paramvalue")
                                .e("attrvalue", p[3]).c("extattr").c("extendinfo").c("data").c("param").c("paramdatalist");
                    }
                    r.sv.c("imsrc");
                }
            }
            r.sv.c("imsrclist");
        } else if ("synimsrcsubacctreq".equals(name)) {
            String sid = g(req, "svccont.siappid"), op = g(req, "svccont.imsrcoptype");
            String[] p = sourceParam(sid);
            if (!hasApp(ecid, sid) || !("1".equals(op) || "2".equals(op))) {
                fail(r, "3310", "消息源不存在");
            } else if (p != null && !first(g(req, "svccont.paramdatalist"), "").contains(p[1])) {
                fail(r, "3311", "订阅参数不完整");
            } else if ("1".equals(op)) {
                u.unsubscribed.remove(ecid + "|" + sid);
            } else {
                u.unsubscribed.add(ecid + "|" + sid);
            }
        } else if ("imsrcsubfilterreq".equals(name)) {
            r.sv.o("filterlist");
            for (String[] f : u.filters.values()) {
                r.sv.o("filter").e("ecserpid", f[0]).e("siappid", f[1]).e("filtercode", f[2]).e("filtername", f[3])
                        .e("whitelist", f[4]).e("blacklist", f[5]).c("filter");
            }
            r.sv.c("filterlist");
        } else if ("synimsrcsubfilterreq".equals(name)) {
            String sid = g(req, "svccont.siappid"), code = g(req, "svccont.filtercode");
            if (sid == null || code == null || sid.length() == 0 || code.length() == 0) {
                fail(r, "3310", "过滤条件不完整");
            } else if ("2".equals(g(req, "svccont.optype"))) {
                u.filters.remove(sid + "|" + code);
            } else {
                u.filters.put(sid + "|" + code, new String[] { ecid, sid, code, first(g(req, "svccont.filtername"), ""),
                        first(g(req, "svccont.whitelist"), ""), first(g(req, "svccont.blacklist"), "") });
            }
        } else if ("usrcfgqueryreq".equals(name)) {
            r.sv.o("usrcfginfo").o("usrdatalist");
            for (String s : SETTINGS) {
                String[] c = s.split("\\|");
                r.sv.o("data").e("cfgid", c[0]).e("cfgcnname", c[1]).e("cfgdisc", c[2]).e("cfgvalue", u.cfg.get(c[0])).c("data");
            }
            r.sv.c("usrdatalist").c("usrcfginfo");
        } else if ("sysnusrcfgreq".equals(name)) {
            String id = g(req, "svccont.usrcfginfo.usrdatalist.data.cfgid"), v = g(req, "svccont.usrcfginfo.usrdatalist.data.cfgvalue");
            if (!u.cfg.containsKey(id) || !("Y".equals(v) || "N".equals(v))) {
                fail(r, "3310", "设置项不存在");
            } else {
                u.cfg.put(id, v);
            }
        } else if ("synkeyreq".equals(name)) {
            String sid = g(req, "svccont.msghead.siappid");
            if (!hasApp(ecid, sid)) {
                fail(r, "3310", "应用不存在");
            } else {
                String key = digits(8);
                msgKeys.put(ecid + "|" + u.mobile + "|" + sid, key);
                confirmedKeys.remove(ecid + "|" + u.mobile + "|" + sid);
                sms(u.mobile, ecid + "#" + u.mobile + "#" + sid + "#" + key);
            }
        } else if ("confirmkeynotireq".equals(name)) {
            String k = ecid + "|" + u.mobile + "|" + g(req, "svccont.appid");
            if (!msgKeys.containsKey(k)) {
                fail(r, "3310", "没有待确认的密钥");
            } else if ("0".equals(g(req, "svccont.updresult"))) {
                confirmedKeys.add(k);
            }
        } else {
            revert(name, req, u, ecid, r);
        }
    }

    // phonesearch, ecservice, emailsearch and any other msgname sent through RevertService
    private void revert(String name, Element req, User u, String ecid, Reply r) {
        String sid = first(g(req, "svccont.msghead.siappid"), ""), data = first(g(req, "svccont.msgcvnt.msgdata"), "");
        StringBuilder page = new StringBuilder();
        if ("phonesearch".equals(name) || sid.startsWith("phonebook")) {
            String key = first(g(req, "svccont.msgcvnt.msgdata.phonesearchreq.condition"), "");
            for (String c : contacts(ecid)) {
                String[] p = c.split("\\|");
                if (p[1].contains(key) || p[2].contains(key)) {
                    page.append("<li>").append(p[1]).append(" ").append(p[2]).append(" ").append(p[3]).append("</li>");
                }
            }
            r.sv.o("msgcvnt").e("bodytype", "0").e("msgdata", html("通讯录", page.length() == 0 ? "<li>没有找到联系人</li>" : page.toString())).c("msgcvnt");
            return;
        }
        if ("025".equals(g(req, "svccont.msginfo.msgtype")) && sid.startsWith("workdoc")
                && !processedDocs.add(u.mobile + "|" + sid + "|" + data)) {
            fail(r, "1101", "该公文已经处理过");
            return;
        }
        String key = null;
        if ("emailsearch".equals(name)) {
            Matcher m = Pattern.compile("<searchcvt>(.*?)</searchcvt>").matcher(data);
            key = m.find() ? decode(m.group(1)) : "";
        } else if (!"ecservice".equals(name)) {
            submissions.add(u.mobile + "|" + name + "|" + sid + "|" + g(req, "svccont.msghead.functionid") + "|" + data);
            r.sv.o("msgcvnt").e("bodytype", "0").e("msgdata", html("提交成功", "<li>" + name + " 已受理</li>")).c("msgcvnt");
            return;
        }
        for (String[] m : messages) {
            if (m[1].equals(u.mobile) && m[2].equals(ecid) && (key != null ? m[3].startsWith("emal") && m[4].contains(key) : m[3].equals(sid))) {
                page.append("<li>").append(m[4]).append(" ").append(m[6]).append("<br/>").append(m[5]).append("</li>");
            }
        }
        r.sv.o("msgcvnt").e("bodytype", "0").e("msgdata", html(key != null ? "邮件搜索" : appName(sid),
                page.length() == 0 ? "<li>暂无内容</li>" : page.toString())).c("msgcvnt");
    }

    // ---------------------------------------------------------------- login, registration, passwords

    private void ecLogin(Element req, Reply r) {
        String model = first(g(req, "svccont.loginmodel"), "0");
        User u = null;
        if ("1".equals(model)) {
            String ecid = g(req, "svccont.ecid"), uid = g(req, "svccont.userid");
            if (!ecs.containsKey(ecid)) {
                fail(r, "3238", "企业不存在");
                return;
            }
            for (User x : users.values()) {
                if (uid != null && uid.equals(x.ecUserIds.get(ecid))) {
                    u = x;
                }
            }
        } else if ("3".equals(model)) {
            for (User x : users.values()) {
                if (x.imsi.equals(g(req, "svccont.imsino"))) {
                    u = x;
                }
            }
            if (u == null) {
                fail(r, "3300", "用户认证失败");
                return;
            }
        } else {
            u = users.get(g(req, "svccont.mobile"));
        }
        if (u == null) {
            fail(r, "3206", "用户名错误或不存在，请重新输入");
        } else if (!"1".equals(u.status)) {
            fail(r, "3237", "用户已注销");
        } else if ("4".equals(model)) {
            if (!takeDynamicPassword(u.mobile, g(req, "svccont.passwd"))) {
                fail(r, "3343", "验证码错误，请重新输入");
            }
        } else if ("5".equals(model)) {
            fail(r, "3300", "用户认证失败"); // the service password is sent DES-encrypted with a key this stub does not have
        } else if (!"3".equals(model) && !u.pwd.equalsIgnoreCase(first(g(req, "svccont.userpwd"), ""))) {
            fail(r, "3209", "密码错误，请重新输入");
        }
        if ("0".equals(r.code)) {
            loginReply(u, r);
        }
    }

    private void loginReply(User u, Reply r) {
        String token = newToken(u.mobile);
        X s = r.sv;
        s.e("mobile", u.mobile).e("usertype", "1").e("token", token)
                .e("defaulteccode", u.ecUserIds.keySet().iterator().next()).o("clientinfo").e("clientversion", clientVersion)
                .e("downloadurl", CLIENT_URL).e("softdesc", "企业工作台客户端").c("clientinfo").o("sysparam").o("param")
                .e("key", "pic_url").e("value", ICON_URL).c("param").c("sysparam").o("eccolumnlist");
        for (Map.Entry<String, String> m : u.ecUserIds.entrySet()) {
            String[] ec = ecs.get(m.getKey());
            X keys = new X();
            boolean anyKey = false;
            for (Col c : apps(ec[0])) {
                if (c.f[7].startsWith("workdoc") || c.f[7].startsWith("emal")) {
                    boolean upd = !confirmedKeys.contains(ec[0] + "|" + u.mobile + "|" + c.f[7]);
                    anyKey |= upd;
                    keys.o("updkey").e("appid", c.f[7]).e("isupdkey", upd ? "1" : "0").c("updkey");
                }
            }
            s.o("eccolumn").e("eccode", ec[0]).e("ecname", ec[1]).e("eclogo", ICON_URL + "ec_" + ec[0] + ".png")
                    .e("userid", m.getValue()).e("isupdkey", anyKey ? "1" : "0").o("columnversion").o("node")
                    .e("nodeid", ec[2]).e("version", ec[3]).c("node").c("columnversion").o("monitorlist").o("monitor")
                    .e("appid", "Notice001").e("monitorstatus", "1").c("monitor").c("monitorlist").o("updkeylist").raw(keys)
                    .c("updkeylist").c("eccolumn");
        }
        s.c("eccolumnlist");
    }

    private void register(Element req, Reply r) {
        String mobile = g(req, "svccont.regid");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            fail(r, "3206", "手机号码无效");
            return;
        }
        User u = users.get(mobile);
        if (u == null) {
            u = new User();
            u.mobile = mobile;
            u.status = "1";
            u.imsi = "";
            users.put(mobile, u);
        }
        if (u.wcityId == null) {
            u.wcityId = "wc" + mobile;
            u.wcityPwd = digits(8);
        }
        r.sv.e("userid", u.wcityId).e("passwd", u.wcityPwd);
    }

    private void wcityLogin(Element req, Reply r) {
        String uid = g(req, "svccont.userid");
        for (User u : users.values()) {
            if (uid != null && uid.equals(u.wcityId)) {
                if (u.wcityPwd.equals(g(req, "svccont.passwd"))) {
                    r.sv.e("userid", uid).e("token", newToken(u.mobile));
                } else {
                    fail(r, "3209", "密码错误，请重新输入");
                }
                return;
            }
        }
        fail(r, "3206", "用户名错误或不存在，请重新输入");
    }

    private void dynamicPassword(Element req, Reply r) {
        String mobile = g(req, "svccont.mobnum");
        User u = users.get(mobile);
        if (u == null || u.ecUserIds.isEmpty()) {
            fail(r, "3206", "用户名错误或不存在，请重新输入");
        } else if (!"1".equals(u.status)) {
            fail(r, "3237", "用户已注销");
        } else {
            String code = digits(6);
            dynPws.put(mobile, new String[] { code, String.valueOf(System.currentTimeMillis()) });
            sms(mobile, "您的动态密码是" + code + "，10分钟内有效。");
        }
    }

    private void setPassword(Element req, Reply r) {
        User u = users.get(g(req, "svccont.mobnum"));
        String vcode = g(req, "svccont.validnum"), old = g(req, "svccont.oldpasswd"), pwd = g(req, "svccont.newpasswd");
        if (u == null) {
            fail(r, "3206", "用户名错误或不存在，请重新输入");
        } else if (pwd == null || pwd.length() != 32) {
            fail(r, "3310", "新密码无效");
        } else if (vcode != null) {
            if (!takeDynamicPassword(u.mobile, vcode)) {
                fail(r, "3343", "验证码错误，请重新输入");
            }
        } else if (old != null) {
            if (!u.pwd.equalsIgnoreCase(old)) {
                fail(r, "3342", "原密码错误，请重新输入");
            }
        } else if (!u.mobile.equals(session(req))) {
            fail(r, "3208", "会话已过期，请重新登录");
        }
        if ("0".equals(r.code)) {
            u.pwd = pwd.toLowerCase();
        }
    }

    private boolean takeDynamicPassword(String mobile, String code) {
        String[] d = dynPws.get(mobile);
        if (d == null || !d[0].equals(code) || System.currentTimeMillis() - Long.parseLong(d[1]) > DYN_PW_MS) {
            return false;
        }
        dynPws.remove(mobile);
        return true;
    }

    // ---------------------------------------------------------------- /register (number look-up by IMSI)

    synchronized byte[] lookupNumber(byte[] body) throws Exception {
        String imsi = g(parse(body), "user");
        for (User u : users.values()) {
            if (u.imsi.length() > 0 && u.imsi.equals(imsi)) {
                return ("<resp><msisdn>" + u.mobile + "</msisdn></resp>").getBytes("UTF-8");
            }
        }
        return "<resp><error>unknown subscriber</error></resp>".getBytes("UTF-8");
    }

    boolean hasIcon(String name) {
        for (Col c : cols.values()) {
            if (name.length() > 0 && name.equals(c.f[6])) {
                return true;
            }
        }
        return name.startsWith("ec_") && ecs.containsKey(name.substring(3).replace(".png", ""));
    }

    // ---------------------------------------------------------------- helpers

    private String session(Element req) {
        String token = first(g(req, "svccont.token"), g(req, "token"), g(req, "svccont.msghead.token"));
        String[] s = token == null ? null : sessions.get(token);
        if (s == null || System.currentTimeMillis() - Long.parseLong(s[1]) > SESSION_IDLE_MS) {
            return null;
        }
        s[1] = String.valueOf(System.currentTimeMillis());
        return s[0];
    }

    private String newToken(String mobile) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        sessions.put(token, new String[] { mobile, String.valueOf(System.currentTimeMillis()) });
        return token;
    }

    private void column(X x, Col c, int depth) {
        String[] f = c.f;
        x.o("column").o("node").e("nodeid", f[1]).e("nodename", f[2]).e("nodetype", f[3]).e("style", f[4]).e("hot", f[5])
                .e("biglogoname", f[6]).e("needvisitparam", f[11].startsWith(HOST + "/ecm/") ? "1" : "0").c("node");
        if (depth > 0) {
            for (Col k : c.kids) {
                column(x, k, depth - 1);
            }
        }
        if (!"0".equals(f[3])) { // the data node goes last: the client reads attributes from the last one found
            x.o("data").o("datainfo").e("url", "9".equals(f[3]) ? f[11] : "").e("clientname", f[2])
                    .e("downloadurl", "11".equals(f[3]) ? f[11] : "");
            if (f[12].length() > 0) {
                x.o("launch").o("param").e("key", "package").e("value", f[12]).c("param").c("launch");
            }
            x.c("datainfo").e("isclientcached", "0").o("extendinfo").o("extattr");
            String[] names = { "siappid", "ecserpid", "functionid", "msgtype" };
            for (int i = 0; i < names.length; i++) {
                if (f[7 + i].length() > 0) {
                    x.e("attrcode", names[i]).e("attrvalue", f[7 + i]);
                }
            }
            x.c("extattr").c("extendinfo").c("data");
        }
        x.c("column");
    }

    private void message(X x, String[] m, User u) {
        String type = m[3].startsWith("workdoc") ? "103" : m[3].startsWith("emal") ? "106" : "101";
        x.o("msg").e("msgid", "M" + m[0]).e("msgtype", type).e("msgproctype", type.equals("103") ? "1" : "0").e("msgtitle", m[4]).e("msgicon", "")
                .e("msgmemo", m[5]).e("msgdata", html(m[4], "<li>" + m[5] + "</li>")).e("ecid", m[2]).e("ecserpid", "ECHW")
                .e("ecserpname", ecs.get(m[2])[1]).e("siappid", m[3]).e("siappname", appName(m[3])).e("fuctionid", "")
                .e("bodytype", "0").e("priority", "1").e("msgsrcpriority", "1").e("correlationid", "").e("rcvtimestamp", m[6].replaceAll("[/ :]", ""))
                .e("msgexptime", "").e("number", u.mobile).e("userid", u.ecUserIds.get(m[2])).e("msgcatolg", "1").c("msg");
    }

    private List<Col> apps(String ecid) {
        List<Col> list = new ArrayList<Col>();
        String[] ec = ecs.get(ecid);
        if (ec != null) {
            for (Col grp : cols.get(ec[2]).kids) {
                for (Col a : grp.kids) {
                    if (a.f[7].length() > 0) {
                        list.add(a);
                    }
                }
            }
        }
        return list;
    }

    private boolean hasApp(String ecid, String siappid) {
        for (Col c : apps(ecid)) {
            if (c.f[7].equals(siappid)) {
                return true;
            }
        }
        return false;
    }

    private String appName(String siappid) {
        for (Col c : cols.values()) {
            if (c.f[7].equals(siappid)) {
                return c.f[2];
            }
        }
        return siappid;
    }

    static String[] sourceParam(String siappid) {
        for (String s : SOURCE_PARAMS) {
            if (s.startsWith(siappid + "|")) {
                return s.split("\\|");
            }
        }
        return null;
    }

    private List<String> contacts(String ecid) {
        List<String> list = new ArrayList<String>();
        for (User u : users.values()) {
            if (u.ecUserIds.containsKey(ecid) && "1".equals(u.status)) {
                list.add(ecid + "|" + u.name + "|" + u.mobile + "|员工");
            }
        }
        for (String c : CONTACTS) {
            if (c.startsWith(ecid + "|")) {
                list.add(c);
            }
        }
        return list;
    }

    private void sms(String mobile, String text) {
        System.out.println("[portal] SMS 1065712081251 -> " + mobile + ": " + text);
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static void fail(Reply r, String code, String desc) {
        r.code = code;
        r.desc = desc;
        r.sv = new X();
    }

    private static String html(String title, String items) {
        return "<html><head><meta charset=\"utf-8\"/><title>" + title + "</title></head><body><h3>" + title
                + "</h3><ul>" + items + "</ul></body></html>";
    }

    private static String first(String... values) {
        for (String v : values) {
            if (v != null && v.length() > 0) {
                return v;
            }
        }
        return values[values.length - 1];
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static int len(String s) {
        return s == null ? 0 : s.length();
    }

    private static String decode(String s) {
        try {
            return java.net.URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // The client writes values unescaped: a bare '&' is made an entity before parsing.
    static Element parse(byte[] body) throws Exception {
        String text = new String(body, "UTF-8").replaceAll("&(?!#?\\w+;)", "&amp;");
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes("UTF-8"))).getDocumentElement();
    }

    static Element child(Element e, String name) {
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    // Dotted path below e, first match at each step; the text, or null when a step is missing.
    static String g(Element e, String path) {
        for (String p : path.split("\\.")) {
            e = child(e, p);
        }
        return e == null ? null : e.getTextContent().trim();
    }

    static class X {
        final StringBuilder sb = new StringBuilder();

        X o(String n) {
            sb.append('<').append(n).append('>');
            return this;
        }

        X c(String n) {
            sb.append("</").append(n).append('>');
            return this;
        }

        X e(String n, String v) {
            o(n);
            String s = v == null ? "" : v;
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                sb.append(ch == '<' ? "&lt;" : ch == '>' ? "&gt;" : ch == '&' ? "&amp;" : String.valueOf(ch));
            }
            return c(n);
        }

        X raw(X other) {
            sb.append(other.sb);
            return this;
        }
    }
}
