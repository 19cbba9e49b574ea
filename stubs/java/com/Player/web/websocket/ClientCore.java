/*
 * Stand-in for the vendor's cloud account client (the account and device-list service it talks to
 * cannot be had). This is a small local cloud: it keeps the accounts, their device nodes, the
 * shares between accounts, alarm-push settings and push tokens in files/cloud.json of the app, so
 * they survive a restart. Each call answers with one Message on the caller's Handler, obj being the
 * reply and reply.h.e its status: 200 done, 401 no session, 404 no such node, 406 no such account,
 * 409 already there, 512 wrong password, 514 wrong verification code. Verification codes are
 * written to the log (tag ClientCore). Nothing goes on the network: setupHost only records the
 * host that getCurrentBestServer names back. Cloud storage and its orders are a paid service that
 * is not rebuilt: the account has none.
 */
package com.Player.web.websocket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Player.web.request.P2pConnectInfo;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.DevShareInfo;
import com.Player.web.response.ResponseAddNode;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevShareInfo;
import com.Player.web.response.ResponseLoginThirdParty;
import com.Player.web.response.ResponseNewBaseDictionary;
import com.Player.web.response.ResponseQueryAlarm;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.response.ResponseServer;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ClientCore {
    private static final String TAG = "ClientCore";
    private static final ClientCore instance = new ClientCore();

    public static boolean isKeDaDev;
    public static String ver_api;

    private Context context;
    private File file;
    private Store store = new Store();
    private String host = "127.0.0.1";
    private int port;
    private IoTTokenInvalidListener tokenInvalidListener;
    private final SecureRandom random = new SecureRandom();

    /** Everything the cloud keeps. */
    public static class Store {
        public Map<String, Account> users = new HashMap<>();
        public List<DevItemInfo> nodes = new ArrayList<>();
        /** node id → owning account. */
        public Map<String, String> owners = new HashMap<>();
        public List<DevShareInfo> shares = new ArrayList<>();
        /** device id → push client tokens that get its alarms. */
        public Map<String, List<String>> alarms = new HashMap<>();
        /** account → last verification code issued for it. */
        public Map<String, String> codes = new HashMap<>();
        /** The signed-in account, null when none. */
        public String session;
        public int lastNodeId;
    }

    public static class Account {
        public String password;
        /** The calling code of a phone account, without leading zeros. */
        public String area = "";
        public String pushToken;
    }

    public static class UserInfo {
        private final String fullName;

        UserInfo(String fullName) {
            this.fullName = fullName;
        }

        public String getFullName() {
            return fullName;
        }
    }

    public static ClientCore getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File f = new File(this.context.getFilesDir(), "cloud.json");
        if (f.equals(file)) {
            return;
        }
        file = f;
        store = new Store();
        if (f.exists()) {
            try {
                store = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), Store.class);
            } catch (IOException e) {
                Log.e(TAG, "cannot read " + f, e);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public synchronized boolean IsLogin() {
        return store.session != null;
    }

    public void setIotTokenInvalidListener(IoTTokenInvalidListener listener) {
        tokenInvalidListener = listener;
    }

    public void setupHost(String server, int port, String mac, int netType, String a, String appVersion, String b,
                          String c) {
        this.host = server;
        this.port = port;
    }

    public void setLocalList(boolean local) {
    }

    public synchronized UserInfo getUserInfo() {
        return new UserInfo(store.session);
    }

    /** The local cloud names a device by its P2P uid. */
    public String encryptDevId(String key, String umid, int channel) {
        return umid;
    }

    public void getCurrentBestServer(Handler handler) {
        ResponseServer r = status(new ResponseServer(), 200);
        r.b = new ResponseServer.Body();
        r.b.pay_ip = host;
        r.b.pay_port = String.valueOf(port);
        reply(handler, r);
    }

    // ---- accounts ----

    public synchronized void loginServerAtUserId(String countryCode, String user, String password, Handler handler) {
        String name = find(user);
        int code = name == null ? 406 : store.users.get(name).password.equals(password) ? 200 : 512;
        if (code == 200) {
            store.session = name;
            save();
        }
        reply(handler, status(new ResponseCommon(), code));
    }

    /** The third-party open id is the account; the first login creates it. */
    public synchronized void loginServerAtUserIdByThirdParty(String openId, String openName, int openType,
                                                             String openUser, Handler handler) {
        if (openId == null || openId.isEmpty()) {
            reply(handler, status(new ResponseLoginThirdParty(), 400));
            return;
        }
        if (!store.users.containsKey(openId)) {
            Account a = new Account();
            a.password = "";
            store.users.put(openId, a);
        }
        store.session = openId;
        save();
        reply(handler, status(new ResponseLoginThirdParty(), 200));
    }

    public synchronized void logoutServer(int flag, Handler handler) {
        store.session = null;
        save();
        reply(handler, status(new ResponseCommon(), 200));
    }

    /** Cancels the signed-in account with its nodes and shares. */
    public synchronized void logoutUserAccount(Handler handler) {
        String user = session(handler, new ResponseCommon());
        if (user == null) {
            return;
        }
        List<String> own = new ArrayList<>();
        for (Map.Entry<String, String> e : store.owners.entrySet()) {
            if (e.getValue().equals(user)) {
                own.add(e.getKey());
            }
        }
        removeNodes(own);
        for (Iterator<DevShareInfo> it = store.shares.iterator(); it.hasNext(); ) {
            if (user.equals(it.next().to_userid)) {
                it.remove();
            }
        }
        store.users.remove(user);
        store.codes.remove(user);
        store.session = null;
        save();
        reply(handler, status(new ResponseCommon(), 200));
    }

    public void sendSMS(int type, String phone, String areaCode, Handler handler) {
        issueCode(phone, handler);
    }

    public void sendEmailCode(String email, int kind, int type, Handler handler) {
        issueCode(email, handler);
    }

    public synchronized void registeredPhone(String areaCode, String user, String password, String a, String b,
                                             String c, String authCode, Handler handler) {
        register(user, password, areaCode, authCode, handler);
    }

    public synchronized void registeredEmail(String user, String password, String a, String b, String c,
                                             String authCode, Handler handler) {
        register(user, password, "", authCode, handler);
    }

    /** Sets a new password for an account proven by a verification code (a forgotten password). */
    public synchronized void modifyUserPassword(String user, String newPassword, String oldPassword, String authCode,
                                                int type, Handler handler) {
        String name = find(user);
        int code = name == null ? 406 : !checkCode(name, authCode) ? 514 : 200;
        if (code == 200) {
            store.users.get(name).password = newPassword;
            save();
        }
        reply(handler, status(new ResponseCommon(), code));
    }

    /** Changes the signed-in account's password; 406 when the old one is wrong. */
    public synchronized void modifyUserPassword(String oldPassword, String newPassword, Handler handler) {
        String user = session(handler, new ResponseCommon());
        if (user == null) {
            return;
        }
        Account a = store.users.get(user);
        int code = a.password.equals(oldPassword) ? 200 : 406;
        if (code == 200) {
            a.password = newPassword;
            save();
        }
        reply(handler, status(new ResponseCommon(), code));
    }

    /** Frees a device from an account proven by its password and a verification code. */
    public synchronized void clearUserByDeviceId(String user, String password, String phone, String areaCode,
                                                 String umid, String authCode, Handler handler) {
        String name = find(user);
        int code = name == null ? 406 : !store.users.get(name).password.equals(password) ? 512
                : !checkCode(name, authCode) ? 514 : 200;
        if (code == 200) {
            List<String> ids = new ArrayList<>();
            for (DevItemInfo n : store.nodes) {
                if (name.equals(store.owners.get(n.node_id)) && n.umid.equals(umid)) {
                    ids.add(n.node_id);
                }
            }
            removeNodes(ids);
            save();
        }
        reply(handler, status(new ResponseCommon(), code));
    }

    // ---- device nodes ----

    /** All nodes of the account (its own and those shared with it), or only the children of a parent node. */
    public synchronized void getNodeList(String parentNodeId, int page, int count, Handler handler) {
        String user = session(handler, new ResponseDevList());
        if (user == null) {
            return;
        }
        List<DevItemInfo> list = new ArrayList<>();
        for (DevItemInfo n : store.nodes) {
            boolean inTree = parentNodeId == null || parentNodeId.isEmpty() || parentNodeId.equals(n.parent_node_id);
            if (!inTree) {
                continue;
            }
            if (user.equals(store.owners.get(n.node_id))) {
                list.add(n);
            }
            for (DevShareInfo s : store.shares) {
                if (s.node_id.equals(n.node_id) && user.equals(s.to_userid)) {
                    DevItemInfo shared = JSON.parseObject(JSON.toJSONString(n), DevItemInfo.class);
                    shared.id_type = 2;
                    shared.share_type = 1;
                    shared.share_sou = s.from_userid;
                    shared.share_to = user;
                    list.add(shared);
                }
            }
        }
        ResponseDevList r = status(new ResponseDevList(), 200);
        r.b = new ResponseDevList.Body();
        r.b.nodes = list;
        reply(handler, r);
    }

    public synchronized void addNodeInfo(String nodeName, String parentNodeId, int nodeType, int connMode,
                                         int vendorId, String umid, String ip, int port, String devUser,
                                         String devPassword, int chNum, int devChNo, int devStreamNo, int shareType,
                                         int devType, String customParam, Handler handler) {
        String user = session(handler, new ResponseAddNode());
        if (user == null) {
            return;
        }
        for (DevItemInfo n : store.nodes) {
            if (n.umid.equals(umid) && user.equals(store.owners.get(n.node_id))) {
                reply(handler, status(new ResponseAddNode(), 409));
                return;
            }
        }
        DevItemInfo n = new DevItemInfo();
        n.node_id = String.valueOf(++store.lastNodeId);
        n.parent_node_id = parentNodeId == null || parentNodeId.isEmpty() ? "0" : parentNodeId;
        n.node_name = nodeName;
        n.node_type = nodeType;
        n.conn_mode = connMode;
        n.vendor_id = vendorId;
        n.umid = umid;
        n.dev_id = encryptDevId("", umid, 0);
        n.ip = ip;
        n.port = port;
        n.dev_user = devUser;
        n.dev_passaword = devPassword;
        n.dev_ch_num = chNum;
        n.dev_ch_no = devChNo;
        n.dev_stream_no = devStreamNo;
        n.dev_type = devType;
        n.custom_param = customParam;
        store.nodes.add(n);
        store.owners.put(n.node_id, user);
        save();
        reply(handler, status(new ResponseAddNode(), 200));
    }

    public synchronized void modifyNodeInfo(String nodeId, String name, int vendorId, int chNum, int groupFlag,
                                            String umid, String ip, String extra, String devUser, String devPassword,
                                            int devChNo, int devStreamNo, String customParam, int op, Handler handler) {
        String user = session(handler, new ResponseCommon());
        if (user == null) {
            return;
        }
        DevItemInfo n = ownNode(user, nodeId);
        if (n != null) {
            n.node_name = name;
            n.dev_user = devUser;
            n.dev_passaword = devPassword;
            n.dev_ch_no = devChNo;
            n.dev_stream_no = devStreamNo;
            n.custom_param = customParam;
            save();
        }
        reply(handler, status(new ResponseCommon(), n == null ? 404 : 200));
    }

    /** Deletes own nodes, with the nodes under them and their shares. */
    public synchronized void deleteNodeInfos(String[] nodeIds, int opCode, int nodeType, Handler handler) {
        String user = session(handler, new ResponseCommon());
        if (user == null) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (String id : nodeIds) {
            if (ownNode(user, id) != null) {
                ids.add(id);
            }
        }
        removeNodes(ids);
        save();
        reply(handler, status(new ResponseCommon(), ids.isEmpty() ? 404 : 200));
    }

    /** Ends shares: the nodes that shareSource shares with shareTo. */
    public synchronized void deleteNodeInfoExs(String[] nodeIds, int opCode, int nodeType, int backupFlag,
                                               String shareSource, String shareTo, Handler handler) {
        String user = session(handler, new ResponseCommon());
        if (user == null) {
            return;
        }
        List<String> ids = Arrays.asList(nodeIds);
        boolean removed = false;
        for (Iterator<DevShareInfo> it = store.shares.iterator(); it.hasNext(); ) {
            DevShareInfo s = it.next();
            if (ids.contains(s.node_id) && s.from_userid.equals(shareSource) && s.to_userid.equals(shareTo)
                    && (user.equals(shareSource) || user.equals(shareTo))) {
                it.remove();
                removed = true;
            }
        }
        save();
        reply(handler, status(new ResponseCommon(), removed ? 200 : 404));
    }

    // ---- shares ----

    /** opCode 1 shares the own nodes with toUser, any other value ends those shares. */
    public synchronized void addShareDevice(Handler handler, int opCode, int isForce, List<String> nodeIds,
                                            String toUser, List<Integer> auth) {
        String user = session(handler, new ResponseCommon());
        if (user == null) {
            return;
        }
        int code = 200;
        String to = find(toUser);
        for (String id : nodeIds) {
            if (ownNode(user, id) == null) {
                code = 404;
            }
        }
        if (code == 200 && opCode == 1) {
            if (to == null || to.equals(user)) {
                code = 406;
            } else {
                for (String id : nodeIds) {
                    if (share(id, user, to) != null) {
                        code = 409;
                    }
                }
            }
            if (code == 200) {
                for (String id : nodeIds) {
                    DevShareInfo s = new DevShareInfo();
                    s.node_id = id;
                    s.from_userid = user;
                    s.to_userid = to;
                    s.share_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                    store.shares.add(s);
                }
            }
        } else if (code == 200) {
            code = 404;
            for (String id : nodeIds) {
                DevShareInfo s = share(id, user, to);
                if (s != null) {
                    store.shares.remove(s);
                    code = 200;
                }
            }
        }
        save();
        reply(handler, status(new ResponseCommon(), code));
    }

    /** The shares the signed-in account made; a node id, device id or uid as the argument keeps that device's. */
    public synchronized void getDevShareInfo(String id, Handler handler) {
        String user = session(handler, new ResponseDevShareInfo());
        if (user == null) {
            return;
        }
        List<DevShareInfo> list = new ArrayList<>();
        for (DevShareInfo s : store.shares) {
            DevItemInfo n = ownNode(user, s.node_id);
            if (n != null && (id == null || id.isEmpty() || id.equals(user) || id.equals(n.node_id)
                    || id.equals(n.dev_id) || id.equals(n.umid))) {
                list.add(s);
            }
        }
        ResponseDevShareInfo r = status(new ResponseDevShareInfo(), 200);
        r.b = new ResponseDevShareInfo.Body();
        r.b.share_list = list;
        reply(handler, r);
    }

    // ---- push and alarms ----

    public synchronized void setUserPush(int sourceId, int flag, String clientToken, int language, int theme,
                                         String paramType, String param, String pushType, int unread, Handler handler) {
        String user = session(handler, new ResponseCommon());
        if (user == null) {
            return;
        }
        store.users.get(user).pushToken = clientToken;
        save();
        reply(handler, status(new ResponseCommon(), 200));
    }

    /** The devices named here are the ones the next alarmSettingsEx call is about; it names its device again. */
    public void alarmSettings(P2pConnectInfo[] devices) {
    }

    /**
     * opCode 1 sends the device's alarms to clientToken (notifyFlag 0 or 2), opCode 1 with flag 1
     * stops that, and opCode 2 removes the token from the device.
     */
    public synchronized void alarmSettingsEx(int opCode, String clientToken, int[] notifyTypes, int notifyFlag,
                                             Handler handler, String devId) {
        String user = session(handler, new ResponseCommon());
        if (user == null) {
            return;
        }
        List<String> tokens = store.alarms.get(devId);
        if (tokens == null) {
            tokens = new ArrayList<>();
            store.alarms.put(devId, tokens);
        }
        tokens.remove(clientToken);
        if (opCode == 1 && notifyFlag != 1) {
            tokens.add(clientToken);
        }
        save();
        reply(handler, status(new ResponseCommon(), 200));
    }

    public synchronized void queryAlarmSettings(String devId, Handler handler) {
        String user = session(handler, new ResponseQueryAlarmSettings());
        if (user == null) {
            return;
        }
        List<String> tokens = store.alarms.get(devId);
        ResponseQueryAlarmSettings.DevAlarm dev = new ResponseQueryAlarmSettings.DevAlarm();
        dev.dev_id = devId;
        dev.notifies = new ResponseQueryAlarmSettings.Notify[tokens == null ? 0 : tokens.size()];
        for (int i = 0; i < dev.notifies.length; i++) {
            dev.notifies[i] = new ResponseQueryAlarmSettings.Notify();
            dev.notifies[i].notify_type = 1;
            dev.notifies[i].notify_param = tokens.get(i);
        }
        dev.alarm_flag = dev.notifies.length > 0 ? 1 : 0;
        ResponseQueryAlarmSettings r = status(new ResponseQueryAlarmSettings(), 200);
        r.b = new ResponseQueryAlarmSettings.Body();
        r.b.devs = new ResponseQueryAlarmSettings.DevAlarm[]{dev};
        reply(handler, r);
    }

    /** No camera reports alarms to this cloud, so the records are empty. */
    public void queryAlarm(int timeZone, int index, String user, String startTime, int[] types, String devChNo,
                           String extra, Handler handler) {
        queryAlarmList(devChNo, handler);
    }

    public synchronized void queryAlarmList(String umid, Handler handler) {
        if (session(handler, new ResponseQueryAlarm()) == null) {
            return;
        }
        ResponseQueryAlarm r = status(new ResponseQueryAlarm(), 200);
        r.b = new ResponseQueryAlarm.Body();
        r.b.alarms = new ResponseQueryAlarm.Alarm[0];
        reply(handler, r);
    }

    /** The cloud-storage service: the account holds no files, events or orders, and binds none. */
    public synchronized void sendCloudJsonStr(String version, String path, String json, Handler handler) {
        ResponseNewBaseDictionary r = new ResponseNewBaseDictionary();
        if (session(handler, r) == null) {
            return;
        }
        r.code = path.equals("/mall/order/bind/set") ? 406 : path.startsWith("/oss/") || path.startsWith("/mall/") ? 200 : 404;
        r.data = new JSONArray();
        reply(handler, status(r, r.code));
    }

    // ---- helpers ----

    private void issueCode(String account, Handler handler) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        synchronized (this) {
            String name = find(account);
            store.codes.put(name != null ? name : account, code);
            save();
        }
        Log.i(TAG, "verification code for " + account + ": " + code);
        reply(handler, status(new ResponseCommon(), 200));
    }

    private boolean checkCode(String account, String code) {
        return code != null && code.equals(store.codes.remove(account));
    }

    private void register(String user, String password, String areaCode, String authCode, Handler handler) {
        int code = user == null || user.isEmpty() || password == null || password.isEmpty() ? 400
                : find(user) != null ? 409 : !checkCode(user, authCode) ? 514 : 200;
        if (code == 200) {
            Account a = new Account();
            a.password = password;
            a.area = areaCode.replaceFirst("^[+0]+", "");
            store.users.put(user, a);
            save();
        }
        reply(handler, status(new ResponseCommon(), code));
    }

    /** The account an id names: its own name, or area code and phone number together. */
    private String find(String id) {
        if (id == null) {
            return null;
        }
        if (store.users.containsKey(id)) {
            return id;
        }
        for (Map.Entry<String, Account> e : store.users.entrySet()) {
            if (!e.getValue().area.isEmpty() && id.equals(e.getValue().area + e.getKey())) {
                return e.getKey();
            }
        }
        return null;
    }

    /** The signed-in account; without one, answers 401 and tells the token listener. */
    private String session(Handler handler, ResponseCommon refusal) {
        if (store.session == null) {
            reply(handler, status(refusal, 401));
            if (tokenInvalidListener != null) {
                tokenInvalidListener.onIoTTokenInvalid(401);
            }
        }
        return store.session;
    }

    private DevItemInfo ownNode(String user, String nodeId) {
        for (DevItemInfo n : store.nodes) {
            if (n.node_id.equals(nodeId) && user.equals(store.owners.get(n.node_id))) {
                return n;
            }
        }
        return null;
    }

    private DevShareInfo share(String nodeId, String from, String to) {
        for (DevShareInfo s : store.shares) {
            if (s.node_id.equals(nodeId) && s.from_userid.equals(from) && s.to_userid.equals(to)) {
                return s;
            }
        }
        return null;
    }

    private void removeNodes(List<String> ids) {
        List<String> gone = new ArrayList<>(ids);
        for (int i = 0; i < gone.size(); i++) {
            for (DevItemInfo n : store.nodes) {
                if (gone.get(i).equals(n.parent_node_id) && !gone.contains(n.node_id)) {
                    gone.add(n.node_id);
                }
            }
        }
        for (Iterator<DevItemInfo> it = store.nodes.iterator(); it.hasNext(); ) {
            if (gone.contains(it.next().node_id)) {
                it.remove();
            }
        }
        for (Iterator<DevShareInfo> it = store.shares.iterator(); it.hasNext(); ) {
            if (gone.contains(it.next().node_id)) {
                it.remove();
            }
        }
        store.owners.keySet().removeAll(gone);
    }

    private void save() {
        if (file == null) {
            return;
        }
        try {
            Files.write(file.toPath(), JSON.toJSONString(store).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
        }
    }

    private static <T extends ResponseCommon> T status(T reply, int code) {
        reply.h = new Header();
        reply.h.e = code;
        return reply;
    }

    private static void reply(Handler handler, Object reply) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, 0, reply));
        }
    }
}
