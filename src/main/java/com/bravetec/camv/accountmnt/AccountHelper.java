/*
 * Wraps the shared ClientCore singleton in static methods for login, registration, verification
 * codes, passwords, device nodes, sharing, push and alarm settings, cloud order and file queries,
 * and a log-writer thread. Each request method hands the client an anonymous Handler. When the
 * reply arrives, that Handler casts msg.obj to the expected response type and turns its status
 * into an integer posted to the caller's Handler, often with a toast. Account and device replies
 * are judged by h.e, while cloud replies are judged by a code field and only report success. State
 * shared across calls lives in static fields: loginAccount stores the user id that
 * queryAlarmRecords later sends, getUserFullName caches a name, and startLogWriting must come
 * before stopLogWriting.
 */
package com.bravetec.camv.accountmnt;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.prefs.PreferenceStore;

import app.camera.CameraInfo;

import com.Player.Core.Utils.WriteAllLogThread;
import com.Player.Source.TAlarmSetInfor;
import com.Player.Source.TDevNodeInfor;
import com.Player.web.request.P2pConnectInfo;
import com.Player.web.response.ResponseAddNode;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevShareInfo;
import com.Player.web.response.ResponseLoginThirdParty;
import com.Player.web.response.ResponseNewBaseDictionary;
import com.Player.web.response.ResponseQueryAlarm;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.response.ResponseServer;
import com.Player.web.websocket.ClientCore;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravetec.camv.R;
import com.bravetec.camv.ui.activity.NewMultiViewActivity;
import com.bravetec.camv.utils.ToastUtils;
import com.bravetec.camv.utils.TimeUtils;

import java.util.List;

/**
 * 账号服务函数均为异步函数，通过 Handler 回调返回结果
 */
public class AccountHelper {

    /**
     * Set only by loginAccount, from its aUserId argument, and read only by queryAlarmRecords.
     * Alarm record queries therefore use the account of the most recent loginAccount call, and the
     * field stays null until one is made. Parameters named userName in other methods shadow this
     * field and never change it.
     */
    private static String userName;
    private static String pendingValue;

    /**
     * Cache filled by getUserFullName. When the client is null that method returns this field as
     * it stands: the last name it read, or null if it has never read one.
     */
    private static String fullName;

    /**
     * Country code sent with the last loginAccount request. It is empty when the user id is not a
     * phone number; otherwise it is the caller's code.
     */
    private static String countryCode;


    /**
     * Fetched once when the class initialises. Each method here that talks to the server first
     * checks it for null; if it is null the method returns at once, sending no request, posting no
     * message and showing no toast.
     */
    private static ClientCore client = ClientCore.getInstance();

    /**
     * The one log writer shared by startLogWriting and stopLogWriting. While it is non-null a
     * writer has been started and not yet stopped, and further start calls are ignored.
     */
    private static WriteAllLogThread logThread = null;

    /**
     * 用户名密码登录
     *
     * @param context              Android上下文
     * @param aPWUserId          国家代码
     * @param aUserId              用户名
     * @param aPassWord            密码
     * @param callbackHandler      回调
     */
    public static void loginAccount(final Context context, final String aPWUserId, final String aUserId,
                                    final String aPassWord, final Handler callbackHandler) {

        // A user id that TimeUtils.isPhoneNumber rejects logs in with an empty country code, and
        // NewMultiViewActivity.countryCode is cleared as well. A phone id sets only this class's
        // field to aPWUserId and leaves the activity's static field as it was. For example, id
        // "cam_user" with code "1" sends "", while a phone id with code "1" sends "1".
        if (!TimeUtils.isPhoneNumber(aUserId)) {
            countryCode = "";
            NewMultiViewActivity.countryCode = "";
        } else {
            countryCode = aPWUserId;
        }
        // Stored before the request goes out, so queryAlarmRecords uses this id from now on, even
        // if the login that follows fails.
        userName = aUserId;
        System.out.println("LoginUserHY mUser:" + userName + ",password: ***" + ",countrycode: " + aPWUserId);
        if (client != null) {
            // The local-list flag is switched off on the shared client before every login attempt,
            // whatever the outcome of the login.
            client.setLocalList(false);
            // The reply Handler is built with Handler's no-argument constructor, which binds it to
            // the calling thread's Looper. This method, like every method here that builds one,
            // must therefore run on a thread that has a Looper, such as the main thread; otherwise
            // constructing the Handler throws a RuntimeException.
            client.loginServerAtUserId(countryCode, aUserId, aPassWord, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // With no callbackHandler the reply is dropped entirely and no toast appears.
                    // The same guard opens every reply handler in this class.
                    if (callbackHandler == null) {

                        return;
                    }

                    // The client must deliver a ResponseCommon or null in msg.obj. Any other type
                    // would throw ClassCastException on the Looper thread before any message is
                    // posted.
                    ResponseCommon responseLogin = (ResponseCommon) msg.obj;
                    if (responseLogin != null && responseLogin.h != null) {

                        System.out.println("sendSMS loginServerAtUserId code：" + responseLogin.h.e + ",boby: " + responseLogin.toJsonString());

                        // Status mapping: 200 posts 0, 406 posts 31, 512 posts 2 and -10000 posts
                        // -10000, each but 200 with its own toast. Any unlisted value posts 99 and
                        // appends the number to the Unknown_error text; a 503 reply, for example,
                        // shows that text followed by ":503". For 451, 401 and 405 nothing is
                        // posted and nothing is shown, so a caller waiting on this login hears
                        // nothing back.
                        switch (responseLogin.h.e) {
                            case 200:
                                callbackHandler.sendEmptyMessage(0);
                                break;
                            case 406:
                                callbackHandler.sendEmptyMessage(31);
                                ToastUtils.show(context, R.string.Account_is_not_registered);
                                break;
                            case 512:
                                callbackHandler.sendEmptyMessage(2);
                                ToastUtils.show(context, R.string.wrong_user_name_or_password);
                                break;
                            case -10000:
                                callbackHandler.sendEmptyMessage(-10000);
                                ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                                break;
                            case 451:
                            case 401:
                                break;
                            case 405:
                                break;
                            default:
                                callbackHandler.sendEmptyMessage(99);
                                // The default branch calls context.getString, so context must be
                                // non-null whenever an unlisted status can arrive. Only the 200
                                // path never touches context.
                                ToastUtils.show(context, context.getString(R.string.Unknown_error) + ":"
                                        + responseLogin.h.e);
                                break;
                        }
                    } else {
                        // A null reply, or one whose h is null, posts 6 with a Request_failed
                        // toast, a value kept apart from the server-status results above.
                        callbackHandler.sendEmptyMessage(6);
                        ToastUtils.show(context, R.string.Request_failed);
                    }
                    // Handler's base handleMessage does nothing, so this call changes no result;
                    // the reply has already been dispatched by the time it runs.
                    super.handleMessage(msg);
                }
            });
        }
    }

    /**
     * 通过第三方帐号登录
     */
    public static void loginByThirdParty(final Context context, final String aOpenId, final String aOpenName, final int aOpenType, final String aOpenUser,
                                         final Handler callbackHandler) {
        // The open id, name, type and user are logged, then sent unchanged. Unlike loginAccount,
        // this path leaves userName and countryCode untouched, so queryAlarmRecords keeps using
        // the id of the last password login.
        System.out.println("tf open_id: " + aOpenId + ", open_name：" + aOpenName + ", open_type: " + aOpenType + ", open_user:" + aOpenUser);

        if (client != null) {
            client.loginServerAtUserIdByThirdParty(aOpenId, aOpenName, aOpenType, aOpenUser, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseLoginThirdParty responseLoginThirdParty = (ResponseLoginThirdParty) msg.obj;
                    if (responseLoginThirdParty != null) {
                        if (responseLoginThirdParty.h != null) {
                            switch (responseLoginThirdParty.h.e) {
                                case 200:
                                    // Success posts 56 first. The full name is then read back from
                                    // client.getUserInfo() and stored under the "thrUserid"
                                    // preference key, so it reflects the client's state when the
                                    // reply arrived.
                                    callbackHandler.sendEmptyMessage(56);

                                    PreferenceStore.getInstance().putString("thrUserid", client.getUserInfo().getFullName());

                                    break;
                                case -10000:
                                    callbackHandler.sendEmptyMessage(-10000);
                                    ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                                    break;
                                case 451:
                                case 401:
                                    break;
                                case 405:
                                    break;
                                default:
                                    callbackHandler.sendEmptyMessage(99);
                                    // This path has no 406 or 512 branches, so those statuses fall
                                    // through to 99 with the code appended to the toast.
                                    ToastUtils.show(context, context.getString(R.string.Unknown_error) + ":"
                                            + responseLoginThirdParty.h.e);
                                    break;
                            }
                        } else {
                            // A reply without h and a null reply both post 57 with Request_failed,
                            // so the caller cannot tell them apart by the what value.
                            callbackHandler.sendEmptyMessage(57);
                            ToastUtils.show(context, R.string.Request_failed);
                        }
                    } else {
                        callbackHandler.sendEmptyMessage(57);
                        ToastUtils.show(context, R.string.Request_failed);
                    }
                    super.handleMessage(msg);
                }
            });
        }
    }

    /**
     * 查询订单状态
     *
     * @param context             Android上下文
     * @param content             请求内容(JSON)
     * @param callbackHandler     回调
     */
    public static void queryOrderState(final Context context, final int type, final String content, final Handler callbackHandler) {

        if (client != null) {
            // The content is parsed with fastjson before sending, so malformed JSON makes
            // parseObject throw here and the request is never sent. The raw content string, not
            // the parsed object, is what sendCloudJsonStr receives.
            JSONObject json = new JSONObject();
            json = JSON.parseObject(content);

            // Cloud calls take an API version string and a path. This one uses version 1.0.2 on
            // the mall order-state path.
            client.sendCloudJsonStr("1.0.2", "/mall/oss/order/state/query", content, new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    if (callbackHandler == null) {
                        return;
                    }

                    // Cloud replies arrive as ResponseNewBaseDictionary and are judged by its code
                    // field, not by h.e as the account calls are.
                    ResponseNewBaseDictionary responseBaseDictionary = (ResponseNewBaseDictionary) msg.obj;
                    if (responseBaseDictionary != null) {
                        System.out.println("responseQueryAlarm responseBaseDictionary into: " + responseBaseDictionary.code);
                        // Only code 200 reaches the caller, as what 64 with the whole dictionary
                        // in obj. Any other code, and a null reply, produce no message and no
                        // toast, so the caller hears nothing on failure.
                        if (responseBaseDictionary.code == 200) {
                            callbackHandler.sendMessage(Message.obtain(
                                    callbackHandler, 64,
                                    responseBaseDictionary));
                        }
                    }
                }
            });
        }

    }

    // 获取订单列表
    public static void queryOrder(final Context context, final int type, final String datacontent, final Handler callbackHandler) {

        if (client != null) {
            JSONObject json = new JSONObject();
            // Same parse-before-send rule as queryOrderState: malformed datacontent throws in
            // parseObject before the order query is sent.
            json = JSON.parseObject(datacontent);

            client.sendCloudJsonStr("1.0.2", "/oss/order/query", datacontent, new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseNewBaseDictionary responseBaseDictionary = (ResponseNewBaseDictionary) msg.obj;
                    if (responseBaseDictionary != null) {
                        System.out.println("responseQueryAlarm responseBaseDictionary into: " + responseBaseDictionary.code);
                        // A 200 reply posts what 70 with the dictionary. Failures stay silent, as
                        // in the other cloud queries.
                        if (responseBaseDictionary.code == 200) {
                            callbackHandler.sendMessage(Message.obtain(
                                    callbackHandler, 70,
                                    responseBaseDictionary));
                        }
                    }

                }
            });
        }

    }

    // 获取设备列表
    public static void getDeviceList(final Context context, String userName, String aParentNodeID,
                                     final Handler callbackHandler) {
        if (client != null) {
            // Asks the client for the children of aParentNodeID, passing the two zero arguments as
            // they stand.
            client.getNodeList(aParentNodeID, 0, 0, new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    if (callbackHandler == null) {

                        return;
                    }

                    ResponseDevList responseGetNodeList = (ResponseDevList) msg.obj;

                    if (responseGetNodeList != null) {
                        if (responseGetNodeList.h != null) {
                            // On 200, what 18 carries the ResponseDevList in obj, and the caller
                            // reads the list from it. Unlisted codes post 99 with the
                            // get_devlist_failed text plus the code, so a 500 reply shows that
                            // text followed by ":500".
                            switch (responseGetNodeList.h.e) {
                                case 200:

                                    callbackHandler.sendMessage(Message
                                                    .obtain(callbackHandler,
                                                            18,
                                                            responseGetNodeList));
                                    break;
                                case -10000:
                                    callbackHandler.sendEmptyMessage(-10000);
                                    ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                                    break;
                                case 451:
                                case 401:
                                    break;
                                case 405:
                                    break;
                                default:
                                    callbackHandler.sendEmptyMessage(99);
                                    ToastUtils.show(context, context.getString(R.string.get_devlist_failed) + ":"
                                            + responseGetNodeList.h.e);
                                    break;
                            }
                        } else {
                            // A reply without h, or a null reply, posts 19 with the same
                            // get_devlist_failed text but no code.
                            callbackHandler.sendEmptyMessage(19);
                            ToastUtils.show(context, R.string.get_devlist_failed);
                        }
                    } else {
                        callbackHandler.sendEmptyMessage(19);
                        ToastUtils.show(context, R.string.get_devlist_failed);
                    }

                    super.handleMessage(msg);
                }
            });
        }

    }

    // 删除摄像机
    public static void deleteDevices(final Context context, String userName, String[] aDevNodeIDs,
                                     int aOPCode, int aNodeType, int aBackupFlag,
                                     String aShareSource, String aShareTo, final Handler callbackHandler) {
        System.out.println("删除设备  cameraData.id_type: " + aNodeType);
        // Node type 2 takes the extended delete, which also sends the backup flag and the share
        // source and target. Every other type uses deleteNodeInfos with only the ids, op code and
        // type, so aBackupFlag, aShareSource and aShareTo take effect only for type 2.
        if (aNodeType == 2) {
            System.out.println("删除设备  share_sou: " + aShareSource + ",share_to: " + aShareTo);
            if (client != null) {
                client.deleteNodeInfoExs(aDevNodeIDs, aOPCode, aNodeType, aBackupFlag, aShareSource, aShareTo,
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {

                                if (callbackHandler == null) {

                                    return;
                                }

                                ResponseCommon responseNodeEditInfo = (ResponseCommon) msg.obj;

                                if (responseNodeEditInfo != null) {
                                    if (responseNodeEditInfo.h != null) {
                                        // On 200, what 20 is posted with the tips_remove_camera_ok
                                        // toast. Unlisted codes post 99 with the code appended to
                                        // the toast.
                                        switch (responseNodeEditInfo.h.e) {
                                            case 200:

                                                callbackHandler.sendEmptyMessage(20);
                                                ToastUtils.show(context, R.string.tips_remove_camera_ok);
                                                break;
                                            case -10000:
                                                callbackHandler.sendEmptyMessage(-10000);
                                                ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                                                break;
                                            case 451:
                                            case 401:
                                                break;
                                            case 405:
                                                break;
                                            default:
                                                callbackHandler.sendEmptyMessage(99);
                                                ToastUtils.show(context, context.getString(R.string.Unknown_error) + ":"
                                                        + responseNodeEditInfo.h.e);
                                                break;
                                        }
                                    } else {
                                        // A reply without h, or a null reply, posts 21 with
                                        // Request_failed.
                                        callbackHandler.sendEmptyMessage(21);
                                        ToastUtils.show(context, R.string.Request_failed);
                                    }
                                } else {
                                    callbackHandler.sendEmptyMessage(21);
                                    ToastUtils.show(context, R.string.Request_failed);
                                }
                                super.handleMessage(msg);
                            }
                        });
            }
        } else {
            if (client != null) {
                // This branch maps replies exactly as the type-2 branch does, with 20, 21 and 99,
                // so the caller cannot tell from the what value which delete call ran.
                client.deleteNodeInfos(aDevNodeIDs, aOPCode, aNodeType, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        if (callbackHandler == null) {

                            return;
                        }

                        ResponseCommon responseNodeEditInfo = (ResponseCommon) msg.obj;

                        if (responseNodeEditInfo != null) {
                            if (responseNodeEditInfo.h != null) {
                                switch (responseNodeEditInfo.h.e) {
                                    case 200:

                                        callbackHandler.sendEmptyMessage(20);
                                        ToastUtils.show(context, R.string.tips_remove_camera_ok);
                                        break;
                                    case -10000:
                                        callbackHandler.sendEmptyMessage(-10000);
                                        ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                                        break;
                                    case 451:
                                    case 401:
                                        break;
                                    case 405:
                                        break;
                                    default:
                                        callbackHandler.sendEmptyMessage(99);
                                        ToastUtils.show(context, context.getString(R.string.Unknown_error) + ":"
                                                + responseNodeEditInfo.h.e);
                                        break;
                                }
                            } else {
                                callbackHandler.sendEmptyMessage(21);
                                ToastUtils.show(context, R.string.Request_failed);
                            }
                        } else {
                            callbackHandler.sendEmptyMessage(21);
                            ToastUtils.show(context, R.string.Request_failed);
                        }
                        super.handleMessage(msg);
                    }
                });
            }
        }
    }

    // 添加设备
    public static void addDeviceNode(final Context context, String userName, String aDevID, String nodeName,
                                     String m_productType, String parentNodeId, int iDevType, final Handler callbackHandler) {
        System.out.println("addNodeInfoHY m_productType: " + m_productType + ",dev_ch_no:" + iDevType + ",parentNodeId:" + parentNodeId);

        // The extra parameter is a one-key JSON object. A product type "X" serialises to
        // {"ProductType":"X"}.
        JSONObject json2 = new JSONObject();
        json2.put("ProductType", m_productType);

        if (client != null) {
            System.out.println("productType:" + m_productType + ",dev_ch_no:" + iDevType);
            // The 2, 2, 3001, empty-string, 0, "admin" and trailing zero arguments are the same
            // for every added device. Only userName, parentNodeId, aDevID, nodeName, iDevType and
            // the ProductType JSON vary per call.
            client.addNodeInfo(userName, parentNodeId, 2, 2, 3001, aDevID, "", 0, "admin", nodeName, 0, iDevType, 0,
                    0, 0, json2.toJSONString(), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {

                            if (callbackHandler == null) {

                                return;
                            }

                            ResponseAddNode responseAddDevInfo = (ResponseAddNode) msg.obj;

                            if (responseAddDevInfo != null) {
                                if (responseAddDevInfo.h != null) {
                                    switch (responseAddDevInfo.h.e) {
                                        case 200:

                                            // Success posts the bare what 16 with no obj and no
                                            // toast; the caller learns only that the add
                                            // succeeded.
                                            callbackHandler.sendEmptyMessage(16);
                                            break;
                                        case -10000:
                                            callbackHandler.sendEmptyMessage(-10000);
                                            ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                                            break;
                                        case 409:
                                            // Of all statuses, only 409 forwards the
                                            // ResponseAddNode itself as obj, under what 409, so
                                            // the caller can inspect the reply body in that case.
                                            callbackHandler.sendMessage(Message.obtain(callbackHandler, 409, responseAddDevInfo));
                                            break;
                                        case 451:
                                        case 401:
                                            break;
                                        case 405:
                                            break;
                                        default:
                                            callbackHandler.sendEmptyMessage(99);
                                            ToastUtils.show(context, context.getString(R.string.Unknown_error) + ":"
                                                    + responseAddDevInfo.h.e);
                                            break;
                                    }
                                } else {
                                    // A reply without h, or a null reply, posts 17 with
                                    // Request_failed.
                                    callbackHandler.sendEmptyMessage(17);
                                    ToastUtils.show(context, R.string.Request_failed);
                                }
                            } else {
                                callbackHandler.sendEmptyMessage(17);
                                ToastUtils.show(context, R.string.Request_failed);
                            }
                            super.handleMessage(msg);
                        }
                    });
        }
    }

    // 重置设备密码
    public static void restoreDevicePassword(final Context context, String userName, CameraInfo cameraData,
                                             final Handler callbackHandler) {
        // cameraData must be non-null, since its fields are read for this log line before any
        // other check.
        System.out.println("mRestoreNewPwd cameraData.custom_param:" + cameraData.customParam
                + ",cameraData.did:" + cameraData.did + ",cameraData.name:" + cameraData.name
                + ",cameraData.pw:***" + ",user_name:" + userName + ",cameraData.node_id:"
                + cameraData.nodeId + ",cameraData.dev_ch_no:" + cameraData.devChNo + ",cameraData.dev_stream_no:"
                + cameraData.devStreamNo);

        // Same one-key ProductType object as addDeviceNode, built from cameraData.productType.
        JSONObject json2 = new JSONObject();
        json2.put("ProductType", cameraData.productType);
        if (client != null) {
            // The node is rewritten with the fields cameraData currently holds, the userName
            // parameter as user, the new ProductType JSON, an empty string and a trailing fixed 1.
            // Any field the caller changed on cameraData beforehand goes out with it.
            client.modifyNodeInfo(cameraData.nodeId, cameraData.name, cameraData.vendorId,
                    cameraData.chNum, cameraData.groupFlag, cameraData.uid, "", cameraData.extra, userName,
                    cameraData.password, cameraData.channelNo, cameraData.streamNo, json2.toJSONString(), 1, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {

                            if (callbackHandler == null) {
                                return;
                            }

                            ResponseCommon responseNodeEditInfo = (ResponseCommon) msg.obj;
                            if (responseNodeEditInfo != null) {
                                if (responseNodeEditInfo.h != null) {
                                    switch (responseNodeEditInfo.h.e) {
                                        case 200:

                                            // Success posts 22; a reply without h, or a null
                                            // reply, posts 23.
                                            callbackHandler.sendEmptyMessage(22);

                                            break;
                                        case -10000:
                                            callbackHandler.sendEmptyMessage(-10000);
                                            ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                                            break;
                                        case 451:
                                        case 401:
                                            break;
                                        case 405:
                                            break;
                                        default:
                                            callbackHandler.sendEmptyMessage(99);
                                            ToastUtils.show(context, context.getString(R.string.Unknown_error) + ":"
                                                    + responseNodeEditInfo.h.e);
                                            break;
                                    }
                                } else {
                                    callbackHandler.sendEmptyMessage(23);
                                    ToastUtils.show(context, R.string.Request_failed);
                                }
                            } else {
                                callbackHandler.sendEmptyMessage(23);
                                ToastUtils.show(context, R.string.Request_failed);
                            }

                            super.handleMessage(msg);
                        }
                    });
        }
    }

    // 获取当前最佳服务器
    public static void getBestServer(final Context context, final Handler callbackHandler) {

        if (client != null) {
            // Asks the client for its current best server. Only a 200 reply carries data back.
            client.getCurrentBestServer(new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    if (callbackHandler == null) {

                        return;
                    }

                    ResponseServer responseServer = (ResponseServer) msg.obj;
                    if (responseServer != null) {
                        if (responseServer.h != null) {
                            switch (responseServer.h.e) {
                                case 200:

                                    // On 200, what 62 carries the ResponseServer in obj for the
                                    // caller to read.
                                    callbackHandler.sendMessage(Message.obtain(callbackHandler,
                                            62,
                                            responseServer));

                                    break;
                                case -10000:
                                    callbackHandler.sendEmptyMessage(-10000);
                                    ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                                    break;
                                case 451:
                                case 401:
                                    break;
                                case 405:
                                    break;
                                default:
                                    callbackHandler.sendEmptyMessage(99);
                                    ToastUtils.show(context, context.getString(R.string.Unknown_error) + ":"
                                            + responseServer.h.e);
                                    break;
                            }
                        } else {
                            // A reply without h, or a null reply, posts 63 with Request_failed.
                            callbackHandler.sendEmptyMessage(63);
                            ToastUtils.show(context, R.string.Request_failed);
                        }
                    } else {
                        callbackHandler.sendEmptyMessage(63);
                        ToastUtils.show(context, R.string.Request_failed);
                    }

                    super.handleMessage(msg);
                }
            });
        }

    }

    /**
     * Lists cloud files through the getall path on API version 1.0.1, the only cloud call here on
     * that version. queryOssFileAll and queryOssFileByType hit the same path on 1.0.2 and differ
     * from each other only in the what value they post.
     */
    public static void queryOssFileList(final Context context, final int type, final String datacontent,
                                        final Handler callbackHandler) {
        if (client != null) {
            JSONObject json = new JSONObject();
            json = JSON.parseObject(datacontent);
            // The parsed object is printed, so datacontent must parse as a JSON object: malformed
            // text throws in parseObject before the request is sent.
            System.out.println("tf currentLine error:" + json.toJSONString());
            client.sendCloudJsonStr("1.0.1", "/oss/file/getall", datacontent, new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseNewBaseDictionary responseBaseDictionary = (ResponseNewBaseDictionary) msg.obj;
                    if (responseBaseDictionary != null) {
                        System.out.println("responseQueryAlarm responseBaseDictionary into: " + responseBaseDictionary.code);
                        // Code 200 posts what 74 with the dictionary. Any other code, or a null
                        // reply, stays silent.
                        if (responseBaseDictionary.code == 200) {
                            callbackHandler.sendMessage(Message.obtain(
                                    callbackHandler,
                                    74,
                                    responseBaseDictionary));
                        }
                    }
                }
            });
        }
    }

    /**
     * Event query on the event get path, with the same parse-first rule. A 200 reply posts what
     * 75.
     */
    public static void queryOssEvent(final Context context, final int type, final String datacontent,
                                     final Handler callbackHandler) {
        if (client != null) {
            JSONObject json = new JSONObject();
            json = JSON.parseObject(datacontent);
            System.out.println("tf currentLine error:" + json.toJSONString());

            client.sendCloudJsonStr("1.0.2", "/oss/event/get", datacontent, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseNewBaseDictionary responseBaseDictionary = (ResponseNewBaseDictionary) msg.obj;
                    if (responseBaseDictionary != null) {
                        System.out.println("responseQueryAlarm responseBaseDictionary into: " + responseBaseDictionary.code);
                        if (responseBaseDictionary.code == 200) {
                            callbackHandler.sendMessage(Message.obtain(
                                    callbackHandler,
                                    75,
                                    responseBaseDictionary));
                        }
                    }
                }
            });
        }
    }


    /**
     * Same path, version, parse step and what value 75 as queryOssEvent, so a handler receiving 75
     * cannot tell which of the two methods sent the request.
     */
    public static void queryOssEventRecord(final Context context, final int type, final String datacontent,
                                           final Handler callbackHandler) {
        if (client != null) {
            JSONObject json = new JSONObject();
            json = JSON.parseObject(datacontent);
            System.out.println("tf currentLine error:" + json.toJSONString());

            client.sendCloudJsonStr("1.0.2", "/oss/event/get", datacontent, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseNewBaseDictionary responseBaseDictionary = (ResponseNewBaseDictionary) msg.obj;
                    if (responseBaseDictionary != null) {
                        System.out.println("responseQueryAlarm responseBaseDictionary into: " + responseBaseDictionary.code);
                        if (responseBaseDictionary.code == 200) {
                            callbackHandler.sendMessage(Message.obtain(
                                    callbackHandler,
                                    75,
                                    responseBaseDictionary));
                        }
                    }
                }
            });
        }

    }

    /**
     * Getall path on version 1.0.2. A 200 reply posts what 59.
     */
    public static void queryOssFileAll(final Context context, final int type, final String datacontent,
                                       final Handler callbackHandler) {
        if (client != null) {
            JSONObject json = new JSONObject();
            json = JSON.parseObject(datacontent);
            System.out.println("tf currentLine error:" + json.toJSONString());

            client.sendCloudJsonStr("1.0.2", "/oss/file/getall", datacontent, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseNewBaseDictionary responseBaseDictionary = (ResponseNewBaseDictionary) msg.obj;
                    if (responseBaseDictionary != null) {
                        System.out.println("responseQueryAlarm responseBaseDictionary into: " + responseBaseDictionary.code);
                        if (responseBaseDictionary.code == 200) {
                            callbackHandler.sendMessage(Message.obtain(
                                    callbackHandler,
                                    59,
                                    responseBaseDictionary));
                        }
                    }
                }
            });
        }

    }

    /**
     * Same path and version as queryOssFileAll, but a 200 reply posts what 72, so the caller's
     * handler can tell the two replies apart.
     */
    public static void queryOssFileByType(final Context context, final int type, final String datacontent,
                                          final Handler callbackHandler) {
        if (client != null) {
            JSONObject json = new JSONObject();
            json = JSON.parseObject(datacontent);
            System.out.println("tf currentLine error:" + json.toJSONString());

            client.sendCloudJsonStr("1.0.2", "/oss/file/getall", datacontent, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseNewBaseDictionary responseBaseDictionary = (ResponseNewBaseDictionary) msg.obj;
                    if (responseBaseDictionary != null) {
                        System.out.println("responseQueryAlarm responseBaseDictionary into: " + responseBaseDictionary.code);
                        if (responseBaseDictionary.code == 200) {
                            callbackHandler.sendMessage(Message.obtain(
                                    callbackHandler,
                                    72,
                                    responseBaseDictionary));
                        }
                    }
                }
            });
        }

    }

    /**
     * Event get path again. A 200 reply posts what 77, which is distinct from 75 and 78 even
     * though the path is the same.
     */
    public static void queryOssEventByType(final Context context, final int type, final String datacontent,
                                           final Handler callbackHandler) {
        if (client != null) {
            JSONObject json = new JSONObject();
            json = JSON.parseObject(datacontent);
            System.out.println("tf currentLine error:" + json.toJSONString());

            client.sendCloudJsonStr("1.0.2", "/oss/event/get", datacontent, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseNewBaseDictionary responseBaseDictionary = (ResponseNewBaseDictionary) msg.obj;
                    if (responseBaseDictionary != null) {
                        System.out.println("responseQueryAlarm responseBaseDictionary into: " + responseBaseDictionary.code);
                        if (responseBaseDictionary.code == 200) {
                            callbackHandler.sendMessage(Message.obtain(
                                    callbackHandler,
                                    77,
                                    responseBaseDictionary));
                        }
                    }
                }
            });
        }

    }

    /**
     * Event get path. A 200 reply posts what 78, the value that separates this by-day query from
     * the other event queries on the same path.
     */
    public static void queryOssEventByDay(final Context context, final int type, final String datacontent,
                                          final Handler callbackHandler) {
        if (client != null) {
            JSONObject json = new JSONObject();
            json = JSON.parseObject(datacontent);
            System.out.println("tf currentLine error:" + json.toJSONString());

            client.sendCloudJsonStr("1.0.2", "/oss/event/get", datacontent, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseNewBaseDictionary responseBaseDictionary = (ResponseNewBaseDictionary) msg.obj;
                    if (responseBaseDictionary != null) {
						System.out.println("responseQueryAlarm responseBaseDictionary into: " + responseBaseDictionary.code);
						if (responseBaseDictionary.code == 200) {
							callbackHandler.sendMessage(Message.obtain(
												 	callbackHandler,
													78,
													responseBaseDictionary));
						}
                    }
                }
            });
        }

    }

    /**
     * Uses the getdate path rather than get. Both log lines printed before sending are fixed text,
     * and a 200 reply posts what 61.
     */
    public static void queryOssEventByDate(final Context context, final int type, final String datacontent,
                                           final Handler callbackHandler) {
        System.out.println("responseQueryAlarm responseBaseDictionary getdata into 0: ");
        if (client != null) {
            JSONObject json = new JSONObject();
            json = JSON.parseObject(datacontent);
            System.out.println("responseQueryAlarm responseBaseDictionary getdata into: ");
            client.sendCloudJsonStr("1.0.2", "/oss/event/getdate", datacontent, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseNewBaseDictionary responseBaseDictionary = (ResponseNewBaseDictionary) msg.obj;
                    if (responseBaseDictionary != null) {
					System.out.println("responseQueryAlarm responseBaseDictionary getdata into: " + responseBaseDictionary.code);
					if (responseBaseDictionary.code == 200) {
						callbackHandler.sendMessage(Message.obtain(
												 	callbackHandler,
													61,
													responseBaseDictionary));
					}
                    }
                }
            });
        }

    }

    /**
     * This query does not parse datacontent first, so the text is sent without any local JSON
     * check.
     */
    public static void queryOssFileEvent(final Context context, final int type, final String datacontent,
                                         final Handler callbackHandler) {
        if (client != null) {
            JSONObject json = new JSONObject();

            client.sendCloudJsonStr("1.0.2", "/oss/file/getevent", datacontent, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseNewBaseDictionary responseBaseDictionary = (ResponseNewBaseDictionary) msg.obj;
                    if (responseBaseDictionary != null) {
					System.out.println("responseQueryAlarm responseBaseDictionary into: " + responseBaseDictionary.code);
					// The code is read once into a local. A 200 reply posts what 76 with the
					// dictionary.
					int code = responseBaseDictionary.code;
					if (code == 200) {
                        callbackHandler.sendMessage(Message.obtain(
                                        callbackHandler,
                                        76,
                                        responseBaseDictionary));
                    } else if (code != 451 && code != 401 && code != 405) {
                        if (code == -10000) {
                            return;
                        }
                        if (code == 401) {
                            callbackHandler.sendMessage(Message.obtain(
                                            callbackHandler,
                                            79,
                                            responseBaseDictionary));
                        }
                    }
                    }
                }
            });
        }

    }

    /**
     * Single-file get path, parsed first. A 200 reply posts what 69.
     */
    public static void queryOssFile(final Context context, final int type, final String datacontent,
                                    final Handler callbackHandler) {
        if (client != null) {
            JSONObject json = new JSONObject();
            json = JSON.parseObject(datacontent);

            client.sendCloudJsonStr("1.0.2", "/oss/file/get", datacontent, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseNewBaseDictionary responseBaseDictionary = (ResponseNewBaseDictionary) msg.obj;
                    if (responseBaseDictionary != null) {
					System.out.println("responseQueryAlarm responseBaseDictionary into: " + responseBaseDictionary.code);
					if (responseBaseDictionary.code == 200) {
						callbackHandler.sendMessage(Message.obtain(
												 	callbackHandler,
													69,
													responseBaseDictionary));
					}
                    }
                }
            });
        }

    }

    /**
     * The orderno string is the whole JSON body of the request. It is parsed and printed first, so
     * malformed text throws before anything is sent.
     */
    public static void bindOrder(final Context context, final String orderno, final Handler callbackHandler) {
        if (client != null) {
            JSONObject json = new JSONObject();
            json = JSON.parseObject(orderno);
            System.out.println("responseQueryAlarm tf currentLine error:" + json.toJSONString());
            client.sendCloudJsonStr("1.0.2", "/mall/order/bind/set", orderno, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseNewBaseDictionary responseBaseDictionary = (ResponseNewBaseDictionary) msg.obj;
                    if (responseBaseDictionary != null) {
                        System.out.println("responseQueryAlarm sendUnBindHY responseBaseDictionary into: " + responseBaseDictionary.code);
                        // Codes 200 and 406 both post 66 with the dictionary in obj, so the
                        // handler must read code from obj to tell them apart. A -10000 code or any
                        // other code posts nothing.
                        switch (responseBaseDictionary.code) {
                            case 200:
                            case 406:
                                callbackHandler.sendMessage(Message.obtain(callbackHandler, 66,
                                        responseBaseDictionary));
                                break;
                            case 451:
                            case 401:
                                break;
                            case 405:
                                break;
                            case -10000:
                                return;
                            default:
                                break;
                        }
                    } else {
                        // A null reply posts 67, and its obj is the null reply itself.
                        callbackHandler.sendMessage(Message.obtain(callbackHandler, 67,
                                responseBaseDictionary));
                    }


                }

            });
        }

    }

    public static void queryOssFileInfo(final Context context, final int iCurPage, final String data,
                                        final Handler callbackHandler) {
        if (client != null) {
            JSONObject json = new JSONObject();
            json = JSON.parseObject(data);

            // Same file get path and version as queryOssFile, but a 200 reply posts what 60 rather
            // than 69.
            client.sendCloudJsonStr("1.0.2", "/oss/file/get", data, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseNewBaseDictionary responseBaseDictionary = (ResponseNewBaseDictionary) msg.obj;
                    if (responseBaseDictionary != null) {
                        System.out.println("responseQueryAlarm responseBaseDictionary into: " + responseBaseDictionary.code);
                        if (responseBaseDictionary.code == 200) {
                            callbackHandler.sendMessage(Message.obtain(
                                    callbackHandler,
                                    60,
                                    responseBaseDictionary));
                        }
                    }
                }
            });
        }

    }

    /**
     * 发送短信验证码
     *
     * @param context             Android上下文
     * @param aType               类别
     * @param phoneNumber         手机号
     * @param areaCode            手机区号
     * @param callbackHandler     回调
     */
    public static void sendSmsCode(final Context context, int aType, String phoneNumber, String areaCode,
                                   final Handler callbackHandler) {
        System.out.println("sendSMSHY type:" + aType + ",phone_num: " + phoneNumber + ",phone_areacode:" + areaCode);
        if (client != null) {
            // The type, number and area code are forwarded unchanged and in that order.
            client.sendSMS(aType, phoneNumber, areaCode, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseCommon responseCommon = (ResponseCommon) msg.obj;

                    if (responseCommon != null) {
                        if (responseCommon.h != null) {
                            // A status of 0 posts 8 with no toast, which is separate from 200. A
                            // 200 reply posts 0 with a success toast.
                            switch (responseCommon.h.e) {
                                case 0:
                                    callbackHandler.sendEmptyMessage(8);
                                    break;
                                case 200:
                                    // Success reuses what 0, the same value loginAccount posts on
                                    // success, so a handler shared by both must track which
                                    // request it made.
                                    callbackHandler.sendEmptyMessage(0);
                                    ToastUtils.show(context, R.string.Verification_code_sent_successfully);
                                    break;
                                // A 429 reply posts 7 with the too-many-requests toast.
                                case 429:
                                    callbackHandler.sendEmptyMessage(7);
                                    ToastUtils.show(context, R.string.Too_many_requests_in_a_short_time);
                                    break;
                                // A 406 reply posts 53, the same value sendEmailCode uses for 406.
                                case 406:
                                    callbackHandler.sendEmptyMessage(53);
                                    ToastUtils.show(context, R.string.Unregistered_account_or_wrong_account);
                                    break;
                                case -10000:
                                    callbackHandler.sendEmptyMessage(-10000);
                                    ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                                    break;
                                case 451:
                                case 401:
                                    break;
                                case 405:
                                    break;
                                default:
                                    callbackHandler.sendEmptyMessage(99);
                                    ToastUtils.show(context, context.getString(R.string.Unknown_error) + ":"
                                            + responseCommon.h.e);
                                    break;
                            }
                        } else {
                            // A reply without h, or a null reply, also posts 7, the value used for
                            // 429. The what alone does not separate rate limiting from a failed
                            // request; only the toast text differs.
                            callbackHandler.sendEmptyMessage(7);
                            ToastUtils.show(context, R.string.Request_failed);
                        }
                    } else {
                        callbackHandler.sendEmptyMessage(7);
                        ToastUtils.show(context, R.string.Request_failed);
                    }
                    super.handleMessage(msg);
                }
            });
        }
    }

    /**
     * 发送邮箱验证码
     *
     * @param context             Android上下文
     * @param aUserId             Email地址
     * @param aType               类别
     * @param callbackHandler     回调
     */
    public static void sendEmailCode(final Context context, String aUserId, int aType,
                                     final Handler callbackHandler) {
        System.out.println("sendEmailCodeHY email: " + aUserId);
        if (client != null) {
            // The second argument is a fixed 2 for every email code request, and aType follows it.
            client.sendEmailCode(aUserId, 2, aType, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Here the cast comes before the callback check, but with a null
                    // callbackHandler the reply is still dropped without a toast.
                    ResponseCommon responseCommon = (ResponseCommon) msg.obj;
                    if (callbackHandler == null) {
                        return;
                    }

                    if (responseCommon != null) {
                        if (responseCommon.h != null) {
                            // A 200 reply posts 41 with a success toast, and 406 posts 53 with the
                            // unregistered-account toast.
                            switch (responseCommon.h.e) {
                                case 200:
                                    callbackHandler.sendEmptyMessage(41);
                                    ToastUtils.show(context, R.string.Verification_code_sent_successfully);
                                    break;
                                case 406:
                                    callbackHandler.sendEmptyMessage(53);
                                    ToastUtils.show(context, R.string.Unregistered_account_or_wrong_account);
                                    break;
                                case -10000:
                                    callbackHandler.sendEmptyMessage(-10000);
                                    ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                                    break;
                                case 451:
                                case 401:
                                    break;
                                case 405:
                                    break;
                                default:
                                    callbackHandler.sendEmptyMessage(99);
                                    ToastUtils.show(context, context.getString(R.string.Unknown_error) + ":"
                                            + responseCommon.h.e);
                                    break;
                            }
                        } else {
                            // A reply without h, or a null reply, posts 42 with Request_failed.
                            callbackHandler.sendEmptyMessage(42);
                            ToastUtils.show(context, R.string.Request_failed);
                        }
                    } else {
                        callbackHandler.sendEmptyMessage(42);
                        ToastUtils.show(context, R.string.Request_failed);
                    }
                    super.handleMessage(msg);
                }
            });
        }
    }

    // 按设备清除用户
    public static void clearUserByDeviceId(final Context context, String userName, String password, String phoneNumber,
                                           String areaCode, String aExtra, String aAuthCode, final Handler callbackHandler) {
        if (client != null) {
            // All six inputs are forwarded in their parameter order, followed by the reply
            // handler.
            client.clearUserByDeviceId(userName, password, phoneNumber, areaCode, aExtra, aAuthCode, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseCommon responseCommon = (ResponseCommon) msg.obj;

                    if (responseCommon != null) {
                        if (responseCommon.h != null) {
                            // A 200 reply posts 54 with no toast. Unlisted codes post 99.
                            switch (responseCommon.h.e) {
                                case 200:
                                    callbackHandler.sendEmptyMessage(54);
                                    break;
                                case -10000:
                                    callbackHandler.sendEmptyMessage(-10000);
                                    ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                                    break;
                                case 451:
                                case 401:
                                    break;
                                case 405:
                                    break;
                                default:
                                    callbackHandler.sendEmptyMessage(99);
                                    ToastUtils.show(context, context.getString(R.string.Unknown_error) + ":"
                                            + responseCommon.h.e);
                                    break;
                            }
                        } else {
                            // A reply without h, or a null reply, posts 55 with Request_failed.
                            callbackHandler.sendEmptyMessage(55);
                            ToastUtils.show(context, R.string.Request_failed);
                        }
                    } else {
                        callbackHandler.sendEmptyMessage(55);
                        ToastUtils.show(context, R.string.Request_failed);
                    }

                    super.handleMessage(msg);
                }
            });
        }
    }

    // 手机注册
    public static void registerByPhone(final Context context, String aUserId, String aPassword, String aBindType,
                                       String aAreaCode, String aAuthCode, final Handler callbackHandler) {
        if (client != null) {
            // The auth code goes first, then aUserId and aBindType, three empty strings, and
            // aAreaCode last.
            client.registeredPhone(aAuthCode, aUserId, aBindType, "", "", "", aAreaCode, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseCommon responseCommon = (ResponseCommon) msg.obj;

                    if (responseCommon != null) {
                        if (responseCommon.h != null) {
                            // A 200 reply posts 9 with Registration_success. Then 400 posts 10,
                            // 409 posts 3, 429 posts 4, 500 posts 13 and 514 posts 12, each with
                            // its own toast.
                            switch (responseCommon.h.e) {
                                case 200:
                                    callbackHandler.sendEmptyMessage(9);
                                    ToastUtils.show(context, R.string.Registration_success);
                                    break;
                                case 400:
                                    callbackHandler.sendEmptyMessage(10);
                                    ToastUtils.show(context, R.string.Invalid_request);
                                    break;
                                case 409:
                                    callbackHandler.sendEmptyMessage(3);
                                    ToastUtils.show(context, R.string.Account_has_been_registered);
                                    break;
                                case 429:
                                    callbackHandler.sendEmptyMessage(4);
                                    ToastUtils.show(context, R.string.Too_many_requests_in_a_short_time);
                                    break;
                                case 500:
                                    callbackHandler.sendEmptyMessage(13);
                                    ToastUtils.show(context, R.string.The_server_is_malfunctioning);
                                    break;
                                case 514:
                                    callbackHandler.sendEmptyMessage(12);
                                    ToastUtils.show(context, R.string.Checksum_error);
                                    break;
                                case -10000:
                                    callbackHandler.sendEmptyMessage(-10000);
                                    ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                                    break;
                                case 451:
                                case 401:
                                    break;
                                case 405:
                                    break;
                                default:
                                    callbackHandler.sendEmptyMessage(99);
                                    ToastUtils.show(context, context.getString(R.string.Unknown_error) + ":"
                                            + responseCommon.h.e);
                                    break;
                            }
                        } else {
                            // A failed request also posts 10, the value used for a 400 reply, but
                            // with Request_failed instead of Invalid_request.
                            callbackHandler.sendEmptyMessage(10);
                            ToastUtils.show(context, R.string.Request_failed);
                        }
                    } else {
                        callbackHandler.sendEmptyMessage(10);
                        ToastUtils.show(context, R.string.Request_failed);
                    }
                    super.handleMessage(msg);
                }
            });
        }
    }

    // 注册邮箱
    public static void registerByEmail(final Context context, String aUserId, String aEmail, String aPassword,
                                       String aAuthCode, final Handler callbackHandler) {
        System.out.println("registeredEmail aUserId:" + aUserId + ",aPassword : ***" + ",code: " + aAuthCode);
        if (client != null) {
            // Sends aUserId, aPassword, three empty strings and aAuthCode. The log line above
            // masks the password.
            client.registeredEmail(aUserId, aPassword, "", "", "", aAuthCode, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseCommon responseCommon = (ResponseCommon) msg.obj;

                    if (responseCommon != null) {
                        if (responseCommon.h != null) {
                            // 409, 429, 500 and 514 give 3, 4, 13 and 12, the same values as
                            // registerByPhone. Success here is 43 and failure 44, not 9 and 10.
                            switch (responseCommon.h.e) {
                                case 200:
                                    callbackHandler.sendEmptyMessage(43);
                                    ToastUtils.show(context, R.string.Registration_success);
                                    break;
                                case 409:
                                    callbackHandler.sendEmptyMessage(3);
                                    ToastUtils.show(context, R.string.Account_has_been_registered);
                                    break;
                                case 429:
                                    callbackHandler.sendEmptyMessage(4);
                                    ToastUtils.show(context, R.string.Too_many_requests_in_a_short_time);
                                    break;
                                case 500:
                                    callbackHandler.sendEmptyMessage(13);
                                    ToastUtils.show(context, R.string.The_server_is_malfunctioning);
                                    break;
                                case 514:
                                    callbackHandler.sendEmptyMessage(12);
                                    ToastUtils.show(context, R.string.Checksum_error);
                                    break;
                                case -10000:
                                    callbackHandler.sendEmptyMessage(-10000);
                                    ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                                    break;
                                case 451:
                                case 401:
                                    break;
                                case 405:
                                    break;
                                default:
                                    callbackHandler.sendEmptyMessage(99);
                                    ToastUtils.show(context, context.getString(R.string.Unknown_error) + ":"
                                            + responseCommon.h.e);
                                    break;
                            }
                        } else {
                            // A reply without h, or a null reply, posts 44 with Request_failed.
                            callbackHandler.sendEmptyMessage(44);
                            ToastUtils.show(context, R.string.Request_failed);
                        }
                    } else {
                        callbackHandler.sendEmptyMessage(44);
                        ToastUtils.show(context, R.string.Request_failed);
                    }
                    super.handleMessage(msg);
                }
            });
        }
    }

    /**
     * 用户登出
     *
     * @param context             Android上下文
     * @param callbackHandler     回调
     */
    public static void logoutAccount(final Context context, final Handler callbackHandler) {

        if (client != null) {
            // Asks the client to log the user out.
            client.logoutUserAccount(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseCommon responseCommon = (ResponseCommon) msg.obj;

                    if (responseCommon != null) {
                        if (responseCommon.h != null) {
                            // A 200 reply posts 32 with the Successful_account_cancellation toast.
                            // Unlisted codes post 99.
                            switch (responseCommon.h.e) {
                                case 200:
                                    callbackHandler.sendEmptyMessage(32);
                                    ToastUtils.show(context, R.string.Successful_account_cancellation);
                                    break;
                                case -10000:
                                    callbackHandler.sendEmptyMessage(-10000);
                                    ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                                    break;
                                case 451:
                                case 401:
                                    break;
                                case 405:
                                    break;
                                default:
                                    callbackHandler.sendEmptyMessage(99);
                                    ToastUtils.show(context, context.getString(R.string.Unknown_error) + ":"
                                            + responseCommon.h.e);
                                    break;
                            }
                        } else {
                            // A reply without h, or a null reply, posts 33 with Request_failed.
                            callbackHandler.sendEmptyMessage(33);
                            ToastUtils.show(context, R.string.Request_failed);
                        }
                    } else {
                        callbackHandler.sendEmptyMessage(33);
                        ToastUtils.show(context, R.string.Request_failed);
                    }

                    super.handleMessage(msg);
                }
            });
        }

    }

    /**
     * 获取当前用户的 fullName
     */
    public static String getUserFullName() {
        // client.getUserInfo() is read twice: once to refresh the cache and once for the log line.
        if(client != null) {
            fullName = client.getUserInfo().getFullName();
            System.out.println("getUserInfoHY:" + client.getUserInfo().getFullName());
        }
        // When client is null the cached value is returned unchanged, which is null if no earlier
        // call has read a name.
        return  fullName;
    }

    /**
     * 重置密码
     *
     * @param context             Android上下文
     * @param userName            用户名
     * @param type                类别，为1时在用户名前加上 prefix
     * @param prefix              用户名前缀
     * @param callbackHandler     回调
     */
    public static void resetPasswordWithType(final Context context, String userName, String newPwd, String oldPwd,
                                             String aAuthCode, String phoneNumber, final int type, int prefix, final Handler callbackHandler) {
        // Only type 1 prefixes the name, by string concatenation with the int: prefix 7 and
        // userName "abc" give "7abc". Any other type sends userName unchanged.
        String sUserName = type == 1 ? prefix + userName : userName;
        System.out.println("userName_tmp:" + sUserName);
        if (client != null) {
            // The same type value also goes to modifyUserPassword, together with the new and old
            // passwords and the auth code.
            client.modifyUserPassword(sUserName, newPwd, oldPwd, aAuthCode, type, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseCommon responseCommon = (ResponseCommon) msg.obj;

                    if (responseCommon != null) {
                        if (responseCommon.h != null) {
                            // A 200 reply posts 14, 514 posts 12, and 406 posts 31 with
                            // Account_is_not_registered, the same value loginAccount uses for 406.
                            switch (responseCommon.h.e) {
                                case 200:
                                    callbackHandler.sendEmptyMessage(14);
                                    ToastUtils.show(context, R.string.Password_reset_succeeded);
                                    break;
                                case 514:
                                    callbackHandler.sendEmptyMessage(12);
                                    ToastUtils.show(context, R.string.Checksum_error);
                                    break;
                                case 406:
                                    callbackHandler.sendEmptyMessage(31);
                                    ToastUtils.show(context, R.string.Account_is_not_registered);
                                    break;
                                case -10000:
                                    callbackHandler.sendEmptyMessage(-10000);
                                    ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                                    break;
                                case 451:
                                case 401:
                                    break;
                                case 405:
                                    break;
                                default:
                                    callbackHandler.sendEmptyMessage(99);
                                    ToastUtils.show(context, context.getString(R.string.Unknown_error) + ":"
                                            + responseCommon.h.e);
                                    break;
                            }
                        } else {
                            // A reply without h, or a null reply, posts 15 with Request_failed.
                            callbackHandler.sendEmptyMessage(15);
                            ToastUtils.show(context, R.string.Request_failed);
                        }
                    } else {
                        callbackHandler.sendEmptyMessage(15);
                        ToastUtils.show(context, R.string.Request_failed);
                    }
                    super.handleMessage(msg);
                }
            });
        }
    }

    // 用户修改密码
    public static void resetPassword(final Context context, String aUserId, String password,
                                     final Handler callbackHandler) {

        if (client != null) {
            // Calls the two-argument modifyUserPassword with only the user id and the new
            // password.
            client.modifyUserPassword(aUserId, password, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseCommon responseCommon = (ResponseCommon) msg.obj;

                    if (responseCommon != null) {
                        if (responseCommon.h != null) {
                            // A 200 reply posts 24 with Password_reset_complete, and 406 posts 26
                            // with the tips_old_password_is_wrong toast.
                            switch (responseCommon.h.e) {
                                case 200:
                                    callbackHandler.sendEmptyMessage(24);
                                    ToastUtils.show(context, R.string.Password_reset_complete);
                                    break;
                                case 406:
                                    callbackHandler.sendEmptyMessage(26);
                                    ToastUtils.show(context, R.string.tips_old_password_is_wrong);
                                    break;
                                case -10000:
                                    callbackHandler.sendEmptyMessage(-10000);
                                    ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                                    break;
                                case 451:
                                case 401:
                                    break;
                                case 405:
                                    break;
                                default:
                                    callbackHandler.sendEmptyMessage(99);
                                    ToastUtils.show(context, context.getString(R.string.Unknown_error) + ":"
                                            + responseCommon.h.e);
                                    break;
                            }
                        } else {
                            // A reply without h, or a null reply, posts 25 with Request_failed.
                            callbackHandler.sendEmptyMessage(25);
                            ToastUtils.show(context, R.string.Request_failed);
                        }
                    } else {
                        callbackHandler.sendEmptyMessage(25);
                        ToastUtils.show(context, R.string.Request_failed);
                    }
                    super.handleMessage(msg);
                }
            });
        }

    }

    // 退出 server
    public static void logoutServer(final Context context, final Handler callbackHandler) {

        if (client != null) {
            // Passes a fixed 1 to the client's logoutServer together with the reply handler.
            client.logoutServer(1, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseCommon responseLoginOut = (ResponseCommon) msg.obj;

                    if (responseLoginOut != null) {
                        if (responseLoginOut.h != null) {
                            // A 200 reply posts 27 with no toast. This is the only account handler
                            // here that posts -10000 without also showing the network toast.
                            switch (responseLoginOut.h.e) {
                                case 200:
                                    callbackHandler.sendEmptyMessage(27);
                                    break;
                                case -10000:
                                    callbackHandler.sendEmptyMessage(-10000);
                                    break;
                                case 451:
                                case 401:
                                    break;
                                case 405:
                                    break;
                                default:
                                    callbackHandler.sendEmptyMessage(99);
                                    ToastUtils.show(context, context.getString(R.string.Unknown_error) + ":"
                                            + responseLoginOut.h.e);
                                    break;
                            }
                        } else {
                            // A reply without h, or a null reply, posts 28 with Request_failed.
                            callbackHandler.sendEmptyMessage(28);
                            ToastUtils.show(context, R.string.Request_failed);
                        }
                    } else {
                        callbackHandler.sendEmptyMessage(28);
                        ToastUtils.show(context, R.string.Request_failed);
                    }
                    super.handleMessage(msg);
                }
            });
        }

    }

    // 分享设备，opCode 为1时表示分享，其他值表示取消分享
    public static void addShareDevice(final Context context, final int opCode, int isForce, List<String> devIdList, String toUser, List<Integer> authList, final Handler callbackHandler) {
        System.out.println("addShareDeviceHY opcode: " + opCode + ",to_userid:" + toUser);
        if (client != null) {
            // Here the reply handler is the first argument, and opCode, isForce, devIdList, toUser
            // and authList follow it.
            client.addShareDevice(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseCommon responseLoginOut = (ResponseCommon) msg.obj;

                    if (responseLoginOut != null && responseLoginOut.h != null) {
                        int iStatus = responseLoginOut.h.e;
                        // The result depends on opCode. A 200 reply posts 47 when opCode is 1 and
                        // 49 otherwise, each with the response in obj. A 409 reply posts 51 only
                        // when opCode is 1 and nothing otherwise.
                        switch (iStatus) {
                            case 200:
                                if (opCode == 1) {
                                    callbackHandler.sendMessage(Message.obtain(callbackHandler,
                                            47, responseLoginOut));
                                } else {
                                    callbackHandler.sendMessage(Message.obtain(callbackHandler,
                                            49, responseLoginOut));
                                }
                                break;
                            case 409:
                                if (opCode == 1) {
                                    callbackHandler.sendMessage(Message.obtain(callbackHandler,
                                            51, responseLoginOut));
                                }
                                break;
                            case -10000:
                                callbackHandler.sendEmptyMessage(-10000);
                                ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                                break;
                            case 451:
                            case 401:
                                break;
                            case 405:
                                break;
                            default:

                                // Both opCode branches post 99. When opCode is 1, two toasts
                                // appear in a row: the bare Unknown_error text, then the same text
                                // with the code.
                                if (opCode == 1) {
                                    callbackHandler.sendEmptyMessage(99);
                                    ToastUtils.show(context, R.string.Unknown_error);
                                    ToastUtils.show(context, context.getString(R.string.Unknown_error) + ":"
                                            + responseLoginOut.h.e);
                                } else {
                                    callbackHandler.sendEmptyMessage(99);
                                    ToastUtils.show(context, context.getString(R.string.Unknown_error) + ":"
                                            + responseLoginOut.h.e);
                                }
                                break;
                        }
                    } else {
                        // A null reply, or one without h, posts 48 when opCode is 1 and 50
                        // otherwise.
                        if (opCode == 1) {
                            callbackHandler.sendEmptyMessage(48);
                            ToastUtils.show(context, R.string.Request_failed);
                        } else {
                            callbackHandler.sendEmptyMessage(50);
                            ToastUtils.show(context, R.string.Request_failed);
                        }
                    }

                    super.handleMessage(msg);
                }
            }, opCode, isForce, devIdList, toUser, authList);
        }

    }

    //获得分享设备信息
    public static void getDeviceShareInfo(final Context context, String aUserId, final Handler callbackHandler) {

        if (client != null) {
            // Asks the client for share information about aUserId.
            client.getDevShareInfo(aUserId, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseDevShareInfo responseGetDevShareInfo = (ResponseDevShareInfo) msg.obj;
                    if (responseGetDevShareInfo != null) {
                        if (responseGetDevShareInfo.h != null) {
                            switch (responseGetDevShareInfo.h.e) {
                                // A 200 reply posts what 45 with the ResponseDevShareInfo in obj.
                                case 200:
                                    callbackHandler.sendMessage(Message.obtain(callbackHandler,
                                            45, responseGetDevShareInfo));

                                    break;
                                case -10000:
                                    callbackHandler.sendEmptyMessage(-10000);
                                    ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                                    break;
                                case 451:
                                case 401:
                                    break;
                                case 405:
                                    break;
                                default:
                                    callbackHandler.sendEmptyMessage(99);
                                    ToastUtils.show(context, context.getString(R.string.Unknown_error) + ":"
                                            + responseGetDevShareInfo.h.e);
                                    break;
                            }
                        } else {
                            // A reply without h, or a null reply, posts 46 with Request_failed.
                            callbackHandler.sendEmptyMessage(46);
                            ToastUtils.show(context, R.string.Request_failed);
                        }
                    } else {
                        callbackHandler.sendEmptyMessage(46);
                        ToastUtils.show(context, R.string.Request_failed);
                    }
                    super.handleMessage(msg);
                }
            });
        }

    }

    /**
     * Registers push delivery. It builds an Intent aimed at the app's start activity, turns it
     * into a URI string, and sends that string with the client token and the caller's ids.
     */
    public static void setUserPushIntent(final Context context, int aSourceID, int aFlag, String clientToken,
                                         int aLangaugeID, int aThemeID, final Handler callbackHandler) {

        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.bravetec.camv",
                "com.bravetec.camv.Start_Activity"));
        intent.setPackage("com.bravetec.camv");
        // These extras hold literal brace-wrapped strings such as "{DevChNo}" rather than device
        // values, and they appear in the URI text exactly as written.
        intent.putExtra("DevChNo", "{DevChNo}");
        intent.putExtra("DevUmid", "{DevUmid}");
        intent.putExtra("AlarmEvent", "{AlarmEvent}");
        // alarmBar is stored as the string "true", not as a boolean extra.
        intent.putExtra("alarmBar", "true");
        intent.putExtra("AlarmTime", "{AlarmTime}");
        intent.setAction("android.intent.action.oppopush");

        // URI_INTENT_SCHEME yields an "intent:" string that carries the component, package, action
        // and all five extras, and Intent.parseUri can rebuild the Intent from it.
        String param_content = intent.toUri(Intent.URI_INTENT_SCHEME);
        System.out.println("setUserPushHY param_content: " + param_content + "intent: " + intent.toString()
                + ",client_token: " + clientToken + ",Constant.APP_PUSH_TYPE: " + "getui");
        // A null clientToken skips the request and posts nothing. Only the null check is made, so
        // an empty token is still sent.
        if (client != null && clientToken != null) {
            // Besides the caller's source, flag, token, language and theme values, the call passes
            // the "intent" type string, the URI, a fixed push type string and 0.
            client.setUserPush(aSourceID, aFlag, clientToken, aLangaugeID, aThemeID, "intent", param_content,
                    "getui", 0, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (callbackHandler == null) {
                                return;
                            }

                            ResponseCommon setUserPush = (ResponseCommon) msg.obj;

                            // Only an h.e of 200 counts as success, posting 29.
                            if (setUserPush != null && setUserPush.h != null
                                    && setUserPush.h.e == 200) {
                                callbackHandler.sendEmptyMessage(29);
                            } else {
                                // A null reply, or one without h, posts 99 with Request_failed;
                                // there is no separate failure value for this request.
                                if (setUserPush == null || setUserPush.h == null) {
                                    callbackHandler.sendEmptyMessage(99);
                                    ToastUtils.show(context, R.string.Request_failed);
                                } else if (setUserPush.h.e == -10000) {
                                    callbackHandler.sendEmptyMessage(-10000);
                                    ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                                } else if (setUserPush.h.e == 451 || setUserPush.h.e == 401) {

                                } else if (setUserPush.h.e == 405) {

                                } else {
                                    callbackHandler.sendEmptyMessage(99);
                                    ToastUtils.show(context,
                                            context.getString(R.string.Unknown_error) + ":" + setUserPush.h.e);
                                }
                            }
                        }
                    });
        }

    }

    /**
     * 设置设备报警
     *
     * @param context 上下文
     * @param cam 需要管理的设备
     * @param opCode 操作码
     * @param notifyType 通知类型
     * @param aClientToken 客户端标识
     * @param callbackHandler     回调
     */
    public static void setDeviceAlarm(final Context context, CameraInfo cam, final int opCode, int notifyType,
                                      String aClientToken, final Handler callbackHandler) {
        // cam.playNode.node is read here before any other check, so cam and its node info must be
        // non-null even when the method goes on to do nothing.
        System.out.println("opCode: " + opCode + ",client_token: " + aClientToken + ",cam.node.node.sDevId: "
                + cam.playNode.node.sDevId);
        // With a null aClientToken nothing is sent and nothing is posted. The log line above has
        // already read cam.playNode.node.
        if (client != null && aClientToken != null) {
            P2pConnectInfo[] p2pConnectInfos = new P2pConnectInfo[1];
            // buildP2pConnectInfo builds a connection entry for this one camera, and alarmSettings
            // receives it before alarmSettingsEx. Only alarmSettingsEx has a reply handler.
            p2pConnectInfos[0] = buildP2pConnectInfo(client, cam);

            client.alarmSettings(p2pConnectInfos);

            // These nine fixed notify type values go out with every call, in this order and
            // whatever the caller passes; the caller's notifyType travels as a separate argument.
            int[] aNotifyType = new int[9];
            aNotifyType[0] = 1;
            aNotifyType[1] = 2;
            aNotifyType[2] = 3;
            aNotifyType[3] = 4;
            aNotifyType[4] = 5;
            aNotifyType[5] = 6;
            aNotifyType[6] = 26;
            aNotifyType[7] = 32;
            aNotifyType[8] = 37;


            client.alarmSettingsEx(opCode, aClientToken, aNotifyType, notifyType, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseCommon setDeviceAlarmResponse = (ResponseCommon) msg.obj;

                    if (setDeviceAlarmResponse != null && setDeviceAlarmResponse.h != null
                            && setDeviceAlarmResponse.h.e == 200) {
                        // Only opCodes 1 and 2 produce messages: 1 posts 34 on success and 35 on
                        // failure, and 2 posts 36 and 37. Any other opCode gets no message for
                        // success or generic failure, though -10000 still posts -10000.
                        if (opCode == 1) {
                            callbackHandler.sendEmptyMessage(34);
                        } else if (opCode == 2) {
                            callbackHandler.sendEmptyMessage(36);
                        }
                    } else {
                        // hasHeader guards the h.e reads that follow. A null reply, or one without
                        // h, falls to the final branch and posts the opCode's failure value.
                        boolean hasHeader = setDeviceAlarmResponse != null && setDeviceAlarmResponse.h != null;
                        if (hasHeader && setDeviceAlarmResponse.h.e == -10000) {
                            callbackHandler.sendEmptyMessage(-10000);
                            ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                        } else if (hasHeader && (setDeviceAlarmResponse.h.e == 451 || setDeviceAlarmResponse.h.e == 401)) {

                        } else if (hasHeader && setDeviceAlarmResponse.h.e == 405) {

                        } else {
                            if (opCode == 1) {
                                callbackHandler.sendEmptyMessage(35);
                                ToastUtils.show(context, R.string.Request_failed);
                            } else if (opCode == 2) {
                                callbackHandler.sendEmptyMessage(37);
                                ToastUtils.show(context, R.string.Request_failed);
                            }
                        }
                    }
                }
            }, cam.playNode.node.sDevId);
        }
    }

    /**
     * Returns an unfilled, freshly constructed P2pConnectInfo when cam is null or when
     * changeToTDevNodeInfor returns null. Otherwise it fills in cam's did, user, password, name
     * and node id. The converted node only decides whether to fill; none of its fields are copied.
     */
    public static P2pConnectInfo buildP2pConnectInfo(ClientCore client, CameraInfo cam) {
        P2pConnectInfo p2pConnectInfo = new P2pConnectInfo();

        if (cam != null) {
            // Once cam is non-null, cam.playNode and its node must be non-null too, because the
            // conversion reads the node info and iConnMode here.
            TDevNodeInfor dev = TDevNodeInfor.changeToTDevNodeInfor(cam.playNode.getNodeInfo(),
                    cam.playNode.node.iConnMode);
            if (dev != null) {
                p2pConnectInfo = new P2pConnectInfo();
                p2pConnectInfo.umid = cam.did;
                p2pConnectInfo.user = cam.user;
                p2pConnectInfo.passwd = cam.password;
                p2pConnectInfo.dev_name = cam.name;
                p2pConnectInfo.dev_id = cam.nodeId;
                // channel is always 0, whatever channel fields cam holds.
                p2pConnectInfo.channel = 0;
            }
        }
        return p2pConnectInfo;
    }

    /**
     * 获取设备报警
     *
     * @param context 上下文
     * @param cam 查询的设备
     * @param aClientToken 要匹配的通知参数
     * @param callbackHandler     回调
     */
    public static void queryDeviceAlarm(final Context context, final CameraInfo cam, final String aClientToken,
                                        final Handler callbackHandler) {
        // A null token means no query and no callback. cam and cam.playNode.node must be non-null.
        if (client != null && aClientToken != null) {
            // The query is keyed by cam.playNode.node.sDevId, read before the request goes out.
            client.queryAlarmSettings(cam.playNode.node.sDevId, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseQueryAlarmSettings responseQueryAlarmSettings = (ResponseQueryAlarmSettings) msg.obj;

                    if (responseQueryAlarmSettings != null && responseQueryAlarmSettings.h != null) {
                        // Only the first entry of b.devs is examined. A 200 reply with null b,
                        // null devs or an empty array falls to the else branch, where its status
                        // of 200 posts 99 and shows the Unknown_error text followed by ":200".
                        if (responseQueryAlarmSettings.h.e == 200 && responseQueryAlarmSettings.b != null
                                && responseQueryAlarmSettings.b.devs != null
                                && responseQueryAlarmSettings.b.devs.length > 0) {
                            TAlarmSetInfor tAlarmSetInfor = TAlarmSetInfor
                                    .toTAlarmSetInfor(responseQueryAlarmSettings.b.devs[0]);
                            // 判断报警已开启且通知列表中含有该标识
                            boolean isReceiveAlarm = false;
                            if (tAlarmSetInfor.bIfSetAlarm == 1 && tAlarmSetInfor != null) {
                                if (tAlarmSetInfor != null && tAlarmSetInfor.notifies != null) {
                                    // Matching requires an entry with notify_type 1 and
                                    // notify_param equal to aClientToken. For entries (2, tok)
                                    // then (1, tok) the second matches and the loop stops; (1,
                                    // other) alone never matches. All of this applies only when
                                    // bIfSetAlarm is 1.
                                    for (int i = 0; i < tAlarmSetInfor.notifies.length; i++) {
                                        String notify = tAlarmSetInfor.notifies[i].notify_type + ","
                                                + tAlarmSetInfor.notifies[i].notify_param;
                                        if (tAlarmSetInfor.notifies[i].notify_type == 1
                                                && aClientToken.equals(tAlarmSetInfor.notifies[i].notify_param)) {
                                            isReceiveAlarm = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // The message is queued before cam.alarmEnabled is written, and the
                            // two stay paired: 38 goes with 1, and 39 goes with 0.
                            if (isReceiveAlarm) {
                                callbackHandler.sendEmptyMessage(38);
                                cam.alarmEnabled = 1;
                            } else {
                                callbackHandler.sendEmptyMessage(39);
                                cam.alarmEnabled = 0;
                            }

                        } else {
                            // In this else branch h is known to be non-null, so h.e is safe to
                            // read. -10000 posts -10000 with a toast, unlisted codes post 99, and
                            // 451, 401 and 405 stay silent.
                            if (responseQueryAlarmSettings.h.e == -10000) {
                                callbackHandler.sendEmptyMessage(-10000);
                                ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                            } else if (responseQueryAlarmSettings.h.e == 451 || responseQueryAlarmSettings.h.e == 401) {
                            } else if (responseQueryAlarmSettings.h.e == 405) {
                            } else {
                                callbackHandler.sendEmptyMessage(99);
                                ToastUtils.show(context, context.getString(R.string.Unknown_error) + ":"
                                        + responseQueryAlarmSettings.h.e);
                            }
                        }
                    } else {
                        // A null reply, or one without h, posts 40 with Request_failed.
                        callbackHandler.sendEmptyMessage(40);
                        ToastUtils.show(context, R.string.Request_failed);
                    }
                    super.handleMessage(msg);
                }
            });
        }

    }

    /**
     * 请求告警记录
     *
     * @param context             Android上下文
     * @param startTime           开始时间
     * @param devChNo             设备ID
     * @param callbackHandler     回调
     */
    public static void queryAlarmRecords(final Context context, int timeZone, int index, String startTime,
                                         String devChNo, String extraParam, final Handler callbackHandler) {
        if (client != null) {
            System.out.println("responseQueryAlarm QueryAlarmHY11: ");
            // Sends the static userName from the last loginAccount, not a parameter, with the
            // fixed type array {2, 6}. Before any loginAccount call that name is null.
            client.queryAlarm(timeZone, index, userName, startTime,
                    new int[]{2, 6}, devChNo, extraParam, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (callbackHandler == null) {
                                return;
                            }

                            ResponseQueryAlarm responseGetNodeList = (ResponseQueryAlarm) msg.obj;

                            if (responseGetNodeList != null) {
                                if (responseGetNodeList.h != null) {
                                    // Only 200 reaches the callback, as what 58 with the
                                    // ResponseQueryAlarm in obj. Every failure, including -10000
                                    // and a null reply, only shows a toast, so the handler is
                                    // never told about it.
                                    switch (responseGetNodeList.h.e) {
                                        case 200:
                                            System.out.println("responseQueryAlarm QueryAlarmHY22: ");
                                            callbackHandler.sendMessage(Message.obtain(callbackHandler,
                                                    58, responseGetNodeList));
                                            break;
                                        case -10000:
                                            ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                                            break;
                                        case 451:
                                        case 401:
                                            break;
                                        case 405:
                                            break;
                                        default:
                                            // Unlisted codes show two toasts in a row: the bare
                                            // Unknown_error text, then the same text with the
                                            // code.
                                            ToastUtils.show(context, R.string.Unknown_error);
                                            ToastUtils.show(context, context.getString(R.string.Unknown_error) + ":"
                                                    + responseGetNodeList.h.e);
                                            break;
                                    }
                                } else {
                                    ToastUtils.show(context, R.string.Request_failed);
                                }
                            } else {
                                ToastUtils.show(context, R.string.Request_failed);
                            }

                            super.handleMessage(msg);
                        }
                    });

        }

    }

    /**
     * 查询存储的告警截图
     *
     * @param context             Android上下文
     * @param callbackHandler     回调
     */
    public static void queryAlarmList(final Context context, String umid, final Handler callbackHandler) {
        if (client != null) {

            // Queries by umid. A 200 reply posts the same what 58 as queryAlarmRecords, so one
            // handler can receive either reply as a ResponseQueryAlarm.
            client.queryAlarmList(umid, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (callbackHandler == null) {
                        return;
                    }

                    ResponseQueryAlarm responseGetNodeList = (ResponseQueryAlarm) msg.obj;

                    if (responseGetNodeList != null) {
                        if (responseGetNodeList.h != null) {
                            switch (responseGetNodeList.h.e) {
                                case 200:
                                    callbackHandler.sendMessage(Message.obtain(callbackHandler,
                                            58, responseGetNodeList));

                                    break;
                                case -10000:
                                    // As in queryAlarmRecords, every failure path here only shows
                                    // a toast and posts nothing.
                                    ToastUtils.show(context, R.string.Other_unknown_errors_or_network_anomalies);
                                    break;
                                case 451:
                                case 401:
                                    break;
                                case 405:
                                    break;
                                default:
                                    ToastUtils.show(context, R.string.Unknown_error);
                                    ToastUtils.show(context, context.getString(R.string.Unknown_error) + ":"
                                            + responseGetNodeList.h.e);
                                    break;
                            }
                        } else {
                            ToastUtils.show(context, R.string.Request_failed);
                        }
                    } else {
                        ToastUtils.show(context, R.string.Request_failed);
                    }

                    super.handleMessage(msg);
                }
            });
        }

    }

    //启动日志写入线程
    public static void startLogWriting(final Context context, String snapFileName) {
        // Only the first call, or the first after stopLogWriting, creates a writer. Later calls
        // are ignored, even with a different snapFileName.
        if (logThread == null) {
            logThread = new WriteAllLogThread(context, snapFileName, true);

            // The writer's run() is called directly inside a new plain Thread, so it executes on
            // that thread. logThread is read only when that thread runs, and any exception thrown
            // there is printed and ends the thread.
            Thread sendHYThreadQueue = new Thread(new Runnable() {
                public void run() {
                    try {
                        logThread.run();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            sendHYThreadQueue.start();
            // isRun is read right after start(), so this line can print before the writer thread
            // has begun.
            System.out.println("StartWriteLogHY 22 isRun: " + logThread.isRun() + ",snapFileName: " + snapFileName);
        }
    }

    //停止日志写入线程
    public static void stopLogWriting(final Context context) {
        if (logThread != null) {
            // setRun(false) is the only signal sent to the running writer. The field is cleared
            // next, so the following startLogWriting builds a new writer without waiting for the
            // old one to finish.
            logThread.setRun(false);
            System.out.println("StopWriteLog : " + logThread.isRun());
            logThread = null;
        }

    }


}
